/*
 * Saves each newly issued Firebase Cloud Messaging token in TinyDB under notificationToken, then
 * passes it to the superclass handler.
 */
package cyvora.com.diya.Service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import cyvora.com.diya.Utils.TinyDB;

public class MyFirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        FirebaseInstanceId.getInstance().getToken();
        new TinyDB(getApplicationContext()).putString("notificationToken", s);
        super.onNewToken(s);
    }
}
