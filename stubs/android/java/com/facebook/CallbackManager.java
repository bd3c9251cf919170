// Stand-in for the Facebook SDK's callback manager, which can't reach Facebook here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /**
     * The stand-in's login answers at the click and starts no activity, so no result is its own.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
