// Stand-in for the Weibo SDK's Oauth2AccessToken: an OAuth 2 access token with its expiry
// (expires_in seconds from when it is made) and the user id.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String token;
    private final long expiresTime;
    private String uid;

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn == null ? "" : expiresIn.trim());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /** When the token expires, in milliseconds since 1970; 0 if it came without a lifetime. */
    public long getExpiresTime() {
        return expiresTime;
    }
}
