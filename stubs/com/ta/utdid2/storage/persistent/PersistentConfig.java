/*
 * Uses private SharedPreferences called name and ignores the path, encrypted and shared arguments.
 */
package com.ta.utdid2.storage.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the device-id library's persistent store: the SharedPreferences named {@code name}. */
public class PersistentConfig {
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public PersistentConfig(Context context, String path, String name, boolean encrypted, boolean shared) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    public boolean commit() {
        return editor.commit();
    }
}
