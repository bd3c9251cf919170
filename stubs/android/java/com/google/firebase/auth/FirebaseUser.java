// Stand-in for Firebase Auth's signed-in user, whose servers can't be reached here.
package com.google.firebase.auth;

/**
 * Lacks Firebase's photo URL, provider data and ID-token calls.
 */
public class FirebaseUser {
    private final String uid, displayName, email, phoneNumber;

    FirebaseUser(String uid, String displayName, String email, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
