/*
 * Callback contract for connectivity changes, with the current NetType on connect.
 */
package com.zalbevik.qrcodebarcode.util.network

interface NetStateObserver {
    fun onDisconnected()
    fun onConnected(netType: NetType)
}
