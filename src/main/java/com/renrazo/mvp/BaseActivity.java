/*
 * Base activity for the MVP pattern. onCreate sets the layout, asks the subclass for a presenter
 * and a view, and links them when both exist. It then runs the subclass's initView and initData
 * hooks in that order, and onDestroy unlinks the presenter again.
 */
package com.renrazo.mvp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * mvp Activity 基类
 *
 */
public abstract class BaseActivity<P extends Presenter, V extends BaseView> extends AppCompatActivity implements BaseView {
    //P 一般为对应的Presenter，V为对应的View
    protected P mPresenter;

    protected V mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the presenter is created, so its views already exist when the
        // presenter is attached.
        setContentView(getLayoutId());
        //初始化Presenter
        mPresenter = initPresenter();
        mView = initPresentView();
        //注意：在调用attachView(View)方法前，确保setContentView(contentView)已调用
        if (mPresenter != null && mView != null) {
            //将View对应对mPresenter中
            mPresenter.attachView(mView);
        }

        initView();

        initData();
    }

    @Override
    protected void onDestroy() {
        //销毁Presenter中的View
        if (mPresenter != null) {
            mPresenter.detachView();
            // Nulling the field after detachView drops the activity's hold on the presenter.
            mPresenter = null;
        }
        super.onDestroy();
    }

    //初始化Presenter
    protected abstract P initPresenter();

    //初始化PresenterView
    protected abstract V initPresentView();

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    //弹出加载框
    public void requestLoading() {

    }

    //关闭加载框
    public void hideLoading() {

    }
}
