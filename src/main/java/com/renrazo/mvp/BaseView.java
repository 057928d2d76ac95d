package com.renrazo.mvp;

/**
 * View 接口
 *
 */
public interface BaseView {
}
