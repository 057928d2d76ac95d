/*
 * Contract for linking a presenter to its view and releasing that view.
 */
package com.renrazo.mvp;

/**
 * Presenter 接口
 *
 */
public interface Presenter<V extends BaseView> {
    void attachView(V view);
    void detachView();
}
