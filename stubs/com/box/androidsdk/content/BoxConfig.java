// Stand-in for the Box Android SDK's BoxConfig (the SDK is not served): the app's client settings,
// which the local sign-in stand-in (auth.OAuthActivity) receives.
package com.box.androidsdk.content;

public class BoxConfig {
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String REDIRECT_URL;
}
