/*
 * Fragment counterpart of the MVP base activity. onCreateView inflates the layout into mRootView,
 * creates and links the presenter and view, and runs initView and initData before returning the
 * root. The presenter is unlinked in onDetach, not when the view is destroyed.
 */
package com.renrazo.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * mvp Fragment 基类
 *
 */
public abstract class BaseFragment<P extends Presenter<V>, V extends BaseView> extends Fragment implements BaseView {
    //P 一般为对应的Presenter，V为对应的View
    public P mPresenter;

    public V mView;

    protected View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        //初始化pressenter
        mPresenter = initPresenter();
        mView = initPresentView();
        if (mPresenter != null && mView != null) {
            //将View对应对mPresenter中
            mPresenter.attachView(mView);
        }

        // The root is not yet attached to the fragment at this point, so initView should look up
        // children through mRootView.
        initView();

        initData();
        return mRootView;
    }

    @Override
    public void onDetach() {
        //销毁Presenter中的View
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
        super.onDetach();
    }

    //初始化Presenter
    public abstract P initPresenter();

    //初始化PresenterView
    public abstract V initPresentView();

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    //弹出加载框
    public void requestLoading() {

    }

    //关闭加载框
    public void hideLoading() {

    }


}
