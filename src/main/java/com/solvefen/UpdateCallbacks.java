package com.solvefen;

/**
 * 回调函数类集合
 */
public final class UpdateCallbacks {

	/**
	 * 更新点击监听接口
	 */
	public interface UpdateListener {

		//弹出框显示时回调
		void onShow();

		//取消按钮(之后更新)点击时回调
		void onCancel();

		//点击更新按钮时回调
		void onUpdate();

		//强制更新-点关闭退出按钮时回调
		void onForceExit();
	}
}
