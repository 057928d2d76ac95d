/*
 * Presenter contract for the main screen, bound to MainView.
 */
package com.zalbevik.qrcodebarcode.function.main

import com.renrazo.mvp.Presenter

interface MainPresenter :Presenter<MainView>{

}
