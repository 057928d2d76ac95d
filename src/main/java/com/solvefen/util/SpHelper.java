/*
 * Thin wrapper over SharedPreferences that writes a single boxed value into a named file. It picks
 * the typed put method from the value's runtime class and commits asynchronously.
 */
package com.solvefen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * SharePreference  简化工具类
 */
public class SpHelper {

    /**
     * 存储基本类型值
     */
    public static void putValue(Context c, String name, String key, Object value) {
        // Null values write nothing and leave any stored value untouched.
        if (value == null) {
            return;
        }
        // Values are matched by simple class name, so types other than String, Integer, Boolean,
        // Float and Long, such as Double, store nothing, though the empty edit is still applied.
        String objName = value.getClass().getSimpleName();
        SharedPreferences sp = getPrefs(name, c);

        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(objName)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(objName)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(objName)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(objName)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(objName)) {
            editor.putLong(key, (Long) value);
        }
        applyEditor(editor);
    }

    public static void putCommonValue(Context c, String key, Object value) {
        // All common values share the preference file pref_update_common.
        putValue(c, "pref_update_common", key, value);
    }

    /**
     * 获取sharepreference 类
     */
    public static SharedPreferences getPrefs(String name, Context c) {
        if (c != null) {
            // Returns null when the context is null.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? c.getSharedPreferences(name, Context.MODE_MULTI_PROCESS) : c.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * apply异步修改
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

}
