/*
 * Network kinds that getCurrentNetType returns and passes to observers.
 */
package com.zalbevik.qrcodebarcode.util.network

enum class NetType {
    AUTO,
    WIFI,
    CMNET,
    CMWAP,
    NONE
}
