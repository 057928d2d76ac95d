/*
 * Marks the generate screen's view role; adds nothing to BaseView.
 */
package com.zalbevik.qrcodebarcode.function.generate.contract

import com.renrazo.mvp.BaseView

interface GenerateView: BaseView {
}
