/*
 * Keeps one shared instance that listens for connectivity broadcasts and forwards them to
 * NetStateObserver callbacks. Call register first, because it sets the weakly held context that
 * the receiver, the connection check and the type lookup all read; reading that context before
 * then throws. On each broadcast, the receiver looks up the net type, checks whether any network
 * is connected, and then calls onConnected or onDisconnected on the observers.
 */
package com.zalbevik.qrcodebarcode.util.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import java.lang.ref.WeakReference

class NetWorkStateManager private constructor(){

    companion object {
        private val TAG = "NetWorkStateManager"
        val CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"

        val instance: NetWorkStateManager = InstanceHolder.instance
    }

    private val observers: MutableList<NetStateObserver> = ArrayList()

    private var netStateReceiver: NetStateReceiver? = null
    /**
     * Held weakly. Once the context is collected, registration, unregistration and the queries do
     * nothing or report no network.
     */
    private lateinit var mContext: WeakReference<Context>

    /**
     * Stops unregister from running twice; register clears it again.
     */
    private var unregistered = false

    private object InstanceHolder {
        internal val instance = NetWorkStateManager()
    }

    fun register(context: Context) {
        mContext = WeakReference(context)

        val filter = IntentFilter()
        filter.addAction(CONNECTIVITY_ACTION)


        netStateReceiver = NetStateReceiver()
        mContext.get()?.registerReceiver(netStateReceiver, filter)

        unregistered = false
    }


    fun addObserver(observer: NetStateObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: NetStateObserver) {
        observers.remove(observer)
    }


    fun unregister() {
        if (unregistered) {
            return
        }
        if (netStateReceiver != null) {
            mContext.get()?.unregisterReceiver(netStateReceiver)
        }
        unregistered = true
    }


    /**
     * True when any network the manager reports is CONNECTED, not only the active one. False when
     * there is no context or manager.
     */
    val isNetworkConnected: Boolean
        get() {
            val mConnectivityManager = mContext.get()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (mConnectivityManager != null) {
                val mAllNetworkInfo = mConnectivityManager.allNetworkInfo
                if (mAllNetworkInfo != null) {
                    for (netWorkInfo in mAllNetworkInfo) {
                        if (netWorkInfo.state == NetworkInfo.State.CONNECTED) {
                            return true
                        }
                    }
                }
            }
            return false
        }


    /**
     * Maps the active network as follows: mobile gives CMNET only when its lowercased extra info
     * equals "cmnet", and CMWAP otherwise, null included. Wi-Fi gives WIFI, any other type gives
     * AUTO, and no active network gives NONE.
     */
    fun getCurrentNetType(): NetType {
        val mConnectivityManager = mContext.get()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val mNetworkInfo = mConnectivityManager?.activeNetworkInfo
        return if (mNetworkInfo != null) {
            when (mNetworkInfo.type) {
                ConnectivityManager.TYPE_MOBILE -> {
                    val mApnType = mNetworkInfo.extraInfo?.toLowerCase()
                    if ("cmnet" == mApnType) NetType.CMNET else NetType.CMWAP
                }
                ConnectivityManager.TYPE_WIFI -> NetType.WIFI
                else -> NetType.AUTO
            }
        } else NetType.NONE
    }

    inner class NetStateReceiver : BroadcastReceiver() {

        private var netType: NetType = NetType.NONE

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.action != null) {
                if (intent.action!!.equals(CONNECTIVITY_ACTION, ignoreCase = true)) {
                    Log.e(TAG, "网络状态变化了")
                    // The type is refreshed on every broadcast, but only onConnected receives it.
                    netType = getCurrentNetType()
                    if (isNetworkConnected) {
                        Log.i(TAG, "网络连上了")
                        // A copy is iterated, so an observer may add or remove observers from this
                        // callback.
                        for (observer in observers.toList()) {
                            observer.onConnected(netType)
                        }
                    } else {
                        // Reached when no network reports CONNECTED; observers are not given a
                        // type.
                        Log.i(TAG, "网络断开了")
                        for (observer in observers) {
                            observer.onDisconnected()
                        }
                    }
                }
            } else {
                Log.e(TAG, "广播异常了")
            }
        }
    }
}
