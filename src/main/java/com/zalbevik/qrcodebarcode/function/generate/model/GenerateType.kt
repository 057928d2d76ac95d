/*
 * Pairs each content type with its display name and its selected and unselected icon resources.
 */
package com.zalbevik.qrcodebarcode.function.generate.model

data class GenerateType (val unselectedIconId: Int, val selectedIconId: Int, val name: String, val type: Type) {

    enum class Type{
        LINK,
        PHONE_NUMBER,
        CONTACT,
        TXT,
        E_MAIL,
    }

}
