/*
 * Application start-up. onCreate wires the singletons that the rest of the app reaches statically,
 * and logout undoes the login state. Callers reach the running instance through the static field,
 * getInstance or Companion, and all three read the same field onCreate fills.
 */
package com.zenrario.qiming;

import android.app.Application;

import com.zenrario.qiming.beans.UserInfo;

import app.session.AppState;
import app.storage.LocalStore;
import app.wechat.WXManager;
import base.app.AppContext;

/**
 * The application. At start it sets AppContext, registers the app with WeChat and restores the
 * login token that WXEntryActivity stored.
 */
public class NameApplication extends Application {
    public static NameApplication instance;
    /**
     * Lets Java callers write NameApplication.Companion.getInstance().
     */
    public static final Companion Companion = new Companion();

    /**
     * Distribution channel code. Digits only, because NamingApi sends it as a number.
     */
    private final String channel = "001";

    public static NameApplication getInstance() {
        return instance;
    }

    public final String getChannel() {
        return channel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set first, since ToastUtils and other code without its own Context read it.
        AppContext.set(this);
        WXManager.INSTANCE.register(this);
        // The empty default means that with no stored token the app starts logged out, the same
        // state logout writes.
        AppState.setToken(LocalStore.getString("login_token", ""));
    }

    /**
     * Clears what the WeChat login and the profile loading set: the token, in memory and stored,
     * the user info and the share key.
     */
    public final void logout() {
        // Memory and store are both cleared, so the restore on the next start also finds no token.
        AppState.setToken("");
        LocalStore.put("login_token", "");
        AppState.setUserInfo(new UserInfo());
        AppState.setShareUrl("");
    }

    public static final class Companion {
        public NameApplication getInstance() {
            return instance;
        }
    }
}
