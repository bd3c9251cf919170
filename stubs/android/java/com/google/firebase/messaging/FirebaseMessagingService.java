// Stand-in for Firebase Cloud Messaging's service, whose servers can't be reached here: no messages arrive.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lacks onMessageReceived, which Firebase's service calls per message.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called when the install's token changes; subclasses act on it.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
