/*
 * Wraps one SharedPreferences instance. Reads go straight to it, while put and remove share one
 * lazily created editor, which commit writes and then discards. Pending changes are not visible to
 * reads until commit.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads from the given preferences; put and remove collect changes until commit writes them.
 */
public class PreferencesHelper {

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PreferencesHelper(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public PreferencesHelper put(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public PreferencesHelper remove(String key) {
        edit().remove(key);
        return this;
    }

    public boolean commit() {
        // With nothing pending there is nothing to write, so success is reported without touching
        // storage.
        if (editor == null) {
            return true;
        }
        // commit writes synchronously and reports whether the changes reached storage.
        boolean committed = editor.commit();
        // The editor is dropped even when the write fails, so the next put starts a fresh batch
        // and the failed changes are not retried.
        editor = null;
        return committed;
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
