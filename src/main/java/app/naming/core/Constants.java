/*
 * Exposes two fixed strings through the shared INSTANCE; nothing here reads them from
 * configuration.
 */
package app.naming.core;

/**
 * The app's WeChat open-platform credentials.
 */
public final class Constants {
    public static final Constants INSTANCE = new Constants();

    public final String getAppId() {
        return "YOUR_WECHAT_APPID";
    }

    public final String getAppSecret() {
        return "YOUR_WECHAT_APPSECRET";
    }
}
