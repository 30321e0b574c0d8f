/*
 * A single instance per process wraps the app's private preferences file and one editor made at
 * init and reused by every setter. Each setter applies at once, so a later read sees the value.
 * The context-free getInstance() borrows AppController's application context, so it needs
 * AppController.onCreate to have run first.
 */
package com.garrorio.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrorio.android.models.User;
import com.google.gson.Gson;

/**
 * The app's stored settings. The signed-in user is kept as JSON under "user". Missing values read
 * as null, 0 or false.
 */
public class AppSharedPreferences {

    private static AppSharedPreferences mInstance;
    private final Context mContext;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    private AppSharedPreferences(Context context) {
        // The application context is kept rather than the caller's, so this long-lived instance
        // holds no activity.
        mContext = context.getApplicationContext();
        init();
    }

    public static synchronized AppSharedPreferences getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (mInstance == null) {
            mInstance = new AppSharedPreferences(context);
        }
        return mInstance;
    }

    public static AppSharedPreferences getInstance() {
        return getInstance(AppController.getInstance().getApplicationContext());
    }

    public void init() {
        mPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void setString(String key, String value) {
        mEditor.putString(key, value).apply();
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        mEditor.putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value).apply();
    }

    /**
     * The setters already apply their changes; this only blocks until they are written to disk.
     */
    public void commit() {
        mEditor.commit();
    }

    public void saveUser(User user) {
        // Storing null for the key removes it, so a later getUser() returns null.
        setString("user", user == null ? null : new Gson().toJson(user));
    }

    public User getUser() {
        // With no stored JSON, Gson gets null and returns null.
        return new Gson().fromJson(getString("user"), User.class);
    }
}
