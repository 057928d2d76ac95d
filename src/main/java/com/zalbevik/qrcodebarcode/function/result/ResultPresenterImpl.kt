/*
 * Result presenter bound to ResultView, with only BasePresenter's behaviour.
 */
package com.zalbevik.qrcodebarcode.function.result

import com.renrazo.mvp.BasePresenter

class ResultPresenterImpl : BasePresenter<ResultContract.ResultView>(), ResultContract.ResultPresenter
