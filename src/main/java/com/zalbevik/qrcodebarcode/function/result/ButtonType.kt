/*
 * Names the six kinds of action a scan-result button can stand for.
 */
package com.zalbevik.qrcodebarcode.function.result

enum class ButtonType {
    WebSearch, CommoditySearch, Share, CallUp, AddContact, SendMail
}
