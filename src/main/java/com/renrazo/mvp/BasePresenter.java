/*
 * Default presenter that keeps the attached view in a field until detachView clears it.
 */
package com.renrazo.mvp;

/**
 * Presenter 基类
 *
 */
public class BasePresenter<V extends BaseView> implements Presenter<V> {
    protected V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if (view != null) {
            this.view = null;
        }
    }

}
