/*
 * Static slot through which the caller's update listener reaches UpdateActivity.
 */
package com.solvefen.internal;

import com.solvefen.UpdateCallbacks;

/**
 * UpdateListener 保存类
 */
public class UpdateListenerHolder {
	public static UpdateCallbacks.UpdateListener listener;
}
