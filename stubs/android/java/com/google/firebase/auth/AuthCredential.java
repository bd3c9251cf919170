// Stand-in for Firebase Auth's credential, whose servers can't be reached here: holds a Facebook token.
package com.google.firebase.auth;

/**
 * Lacks getProvider and getSignInMethod from Firebase's credential.
 */
public class AuthCredential {
    final String facebookToken;

    AuthCredential(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
