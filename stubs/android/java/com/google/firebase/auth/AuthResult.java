// Stand-in for Firebase Auth's sign-in result, whose servers can't be reached here; callers read the user from FirebaseAuth.
package com.google.firebase.auth;

/**
 * Empty here; Firebase's result gives getUser.
 */
public class AuthResult {
}
