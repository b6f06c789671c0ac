/*
 * Thin wrapper over a private SharedPreferences file, named "user" unless another name is given;
 * each getInstance call returns a new wrapper over that file.
 */
package com.syvilix.framework.local_storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装, 默认文件为"user"
 */
public class SP {

    private static final String DEFAULT_NAME = "user";
    private final SharedPreferences sp;

    private SP(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SP getInstance(Context context) {
        return getInstance(DEFAULT_NAME, context);
    }

    public static SP getInstance(String name, Context context) {
        return new SP(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, so put returns before the value is persisted,
        // though later reads in the same process already see it.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    //没有时返回null
    public String getString(String key) {
        return sp.getString(key, null);
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
