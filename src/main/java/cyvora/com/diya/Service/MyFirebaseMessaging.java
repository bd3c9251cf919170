package cyvora.com.diya.Service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessaging extends FirebaseMessagingService {

    /**
     * The new token arrives as s. Nothing here stores or sends it.
     */
    @Override
    public void onNewToken(String s) {
        FirebaseInstanceId.getInstance().getToken();
        super.onNewToken(s);
    }
}
