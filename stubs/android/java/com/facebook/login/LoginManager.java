// Stand-in for the Facebook SDK's login manager, which can't reach Facebook here: holds the device's Facebook account (tests may set another or none) and the tokens issued for it.
package com.facebook.login;

import android.util.Log;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final Map<String, Account> TOKENS = new HashMap<>();
    private static Account account = new Account("104857600123456", "Asha Verma", "asha.verma@example.com", "+919876543210");

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the Facebook account the next login signs in, or null for none. */
    public static void setAccount(Account facebookAccount) {
        account = facebookAccount;
    }

    /** Stand-in only: the account a live token was issued for, or null. */
    public static Account accountOf(String token) {
        return TOKENS.get(token);
    }

    /** Stand-in only: signs in the current account, issuing a token for it; null with no account. */
    public AccessToken logIn(Collection<String> permissions) {
        if (account == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, account);
        Log.i("LoginManager", "Facebook login of " + account.name + " granting " + permissions);
        return new AccessToken(token);
    }

    /** Ends the Facebook session: the tokens issued stop resolving. */
    public void logOut() {
        // Drops every token issued in this stub, while the SDK's logOut clears the current access
        // token and profile.
        TOKENS.clear();
    }

    public static class Account {
        public final String id, name, email, phone;

        public Account(String id, String name, String email, String phone) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.phone = phone;
        }
    }
}
