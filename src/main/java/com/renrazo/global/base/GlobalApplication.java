/*
 * Holds the process's application object in a static field so code without a Context can fetch it.
 */
package com.renrazo.global.base;

import com.happylife.base.BaseApplication;

/**
 * 全局Application,保存当前进程的实例
 */
public class GlobalApplication extends BaseApplication {

    private static GlobalApplication instance;

    /**
     * 返回当前进程的Application
     */
    public static synchronized GlobalApplication getInstance() {
        // The field is set only in onCreate, so calls made before that throw instead of returning
        // null.
        if (instance == null) {
            throw new RuntimeException("GlobalApplication is null or dead.");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
