// Stand-in for the app's SecureUtil, which keeps the server addresses encoded: here no encoded text
// and no decoder, only the API stand-in's addresses under -Dapi.url (this machine by default).
package com.tordera.fradsafbtool;

public class SecureUtil {

    private static String base() {
        return System.getProperty("api.url", "http://localhost:8089");
    }

    public static String urlGetFriend() {
        return base() + "/friends";
    }

    public static String urlSendMessage() {
        return base() + "/send";
    }

    public static String decrypt(String text) {
        return text;
    }
}
