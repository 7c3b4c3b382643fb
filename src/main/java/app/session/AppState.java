/*
 * Process-wide session store held in static fields: config, user info, share link, login token and
 * a logged-in flag. Every getter and setter reads or writes those fields directly.
 * AppStateAccessor instances only forward to them, so accessor and Companion see the same state.
 * isLoggedIn needs both the flag and a non-empty token.
 */
package app.session;

import android.text.TextUtils;

import com.zenrario.qiming.beans.ConfigData;
import com.zenrario.qiming.beans.UserInfo;

public final class AppState {
    /**
     * Assigned in the static block at the end; Companion is built before it, which does no harm
     * because the accessor holds no state of its own.
     */
    public static final AppStateAccessor accessor;
    /**
     * The same accessor for callers that write AppState.Companion.
     */
    public static final AppStateAccessor Companion = new AppStateAccessor();
    public static ConfigData configData;
    public static boolean loggedIn;
    public static String shareUrl;
    public static String token;
    public static UserInfo userInfo;

    public static final ConfigData getConfigData() {
        return configData;
    }

    public static final String getShareUrl() {
        return shareUrl;
    }

    public static final String getToken() {
        return token;
    }

    public static final UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Logged in once the WeChat login has stored a token (logout clears it).
     */
    public static final boolean isLoggedIn() {
        // The flag starts true but the token starts empty, so this returns false until setToken
        // stores a non-empty value; setLoggedIn(false) alone also makes it false.
        return loggedIn && !TextUtils.isEmpty(token);
    }

    public static final void setConfigData(ConfigData data) {
        configData = data;
    }

    public static final void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static final void setShareUrl(String value) {
        shareUrl = value;
    }

    public static final void setToken(String value) {
        token = value;
    }

    public static final void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static final class AppStateAccessor {
        public AppStateAccessor() {
        }

        public final ConfigData getConfigData() {
            return AppState.getConfigData();
        }

        public final String getShareUrl() {
            return AppState.getShareUrl();
        }

        public final String getToken() {
            return AppState.getToken();
        }

        public final UserInfo getUserInfo() {
            return AppState.getUserInfo();
        }

        /**
         * Checks that the login token is non-empty; the share link is not consulted.
         */
        public final boolean hasToken() {
            return !TextUtils.isEmpty(AppState.accessor.getToken());
        }

        public final boolean isLoggedIn() {
            return AppState.isLoggedIn();
        }

        public final void setConfigData(ConfigData configData) {
            AppState.setConfigData(configData);
        }

        public final void setLoggedIn(boolean value) {
            AppState.setLoggedIn(value);
        }

        public final void setShareUrl(String value) {
            AppState.setShareUrl(value);
        }

        public final void setToken(String value) {
            AppState.setToken(value);
        }

        public final void setUserInfo(UserInfo userInfo) {
            AppState.setUserInfo(userInfo);
        }
    }

    static {
        accessor = new AppStateAccessor();
        // Non-null defaults, so callers get an empty UserInfo, an empty ConfigData and empty
        // strings before anything is loaded.
        userInfo = new UserInfo();
        shareUrl = "";
        configData = new ConfigData();
        token = "";
        loggedIn = true;
    }
}
