/*
 * View contract for the main screen, which MainActivity implements.
 */
package com.zalbevik.qrcodebarcode.function.main

import com.renrazo.mvp.BaseView

interface MainView :BaseView{

}
