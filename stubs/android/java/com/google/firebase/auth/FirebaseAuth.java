// Stand-in for Firebase Auth, whose servers can't be reached here: signs in the account of a token the Facebook stand-in issued.
package com.google.firebase.auth;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static boolean refusing;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: while set, every credential is refused, as Firebase refuses one it can't verify. */
    public static void setRefusing(boolean refuse) {
        refusing = refuse;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        LoginManager.Account account = LoginManager.accountOf(credential.facebookToken);
        if (account == null || refusing) {
            // Fails with a plain Exception in an already finished task; Firebase answers later
            // over the network with a FirebaseAuthException.
            return Tasks.forException(new Exception("Unknown Facebook token"));
        }
        currentUser = new FirebaseUser(account.id, account.name, account.email, account.phone);
        return Tasks.forResult(new AuthResult());
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
