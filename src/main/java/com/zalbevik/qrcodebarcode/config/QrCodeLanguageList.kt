/*
 * Builds one fixed, shared list of search entries once, when the object is first used.
 */
package com.zalbevik.qrcodebarcode.config

import com.zalbevik.qrcodebarcode.bean.QrCodeLanguage

/**
 * The countries offered for product search. Each link ends where the scanned text is appended;
 * "USA" is the default country.
 */
object QrCodeLanguageList {

    /**
     * These entries are single shared instances and all start unselected; calling setSelected on
     * one changes it for every reader of this list.
     */
    val languages: List<QrCodeLanguage> = listOf(
        QrCodeLanguage("USA", "https://www.google.com/search?tbm=shop&q="),
        QrCodeLanguage("UK", "https://www.google.co.uk/search?tbm=shop&q="),
        QrCodeLanguage("Germany", "https://www.google.de/search?tbm=shop&q="),
        QrCodeLanguage("France", "https://www.google.fr/search?tbm=shop&q="),
        QrCodeLanguage("Japan", "https://www.google.co.jp/search?tbm=shop&q=")
    )
}
