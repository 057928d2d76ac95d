/*
 * Presenter that MainActivity creates; it adds nothing to BasePresenter.
 */
package com.zalbevik.qrcodebarcode.function.main

import com.renrazo.mvp.BasePresenter

class MainPresenterImpl : BasePresenter<MainView>(),MainPresenter{

}
