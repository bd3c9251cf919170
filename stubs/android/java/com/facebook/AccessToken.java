// Stand-in for the Facebook SDK's access token, which can't reach Facebook here: a token LoginManager issued.
package com.facebook;

/**
 * Holds only the token string, while the SDK's access token also carries the user, the app and an
 * expiry.
 */
public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
