/*
 * Shows the splash layout, logs a Base64 SHA digest of each signing certificate of the installed
 * package, then waits one second before opening LoginPreviewScreen and closing itself. If the
 * value stored under "notificationToken" in TinyDB equals "-1", the wait starts only after
 * Firebase returns an instance ID token, which is saved under that key first. Otherwise the stored
 * token is logged and the wait starts at once.
 */
package cyvora.com.diya.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.security.MessageDigest;

import cyvora.com.diya.R;
import cyvora.com.diya.Utils.TinyDB;

public class SplashScreen extends AppCompatActivity {
    SplashScreen splashScreen;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashScreen = this;
        preferences = splashScreen.getPreferences(MODE_PRIVATE);
        Log.e("SplashScreen ", "SplashScreen ");

        // get hash key
        try {
            // Any failure in the package lookup or the digest is caught and printed, so startup
            // always goes on to the token step.
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is made for each signature, so each logged value covers only that
                // certificate's bytes. "SHA" names SHA-1 in the standard Java providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get Notification token
        if (new TinyDB(splashScreen).getString("notificationToken").equalsIgnoreCase("-1"))
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(splashScreen, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // This listener is registered with the activity and runs only on success. On
                    // this path it is the only place that calls startApp.
                    String newToken = instanceIdResult.getToken();
                    Log.e("newToken", newToken);
                    // Once a token is saved here, later launches take the else branch and skip the
                    // Firebase request.
                    new TinyDB(getApplicationContext()).putString("notificationToken", newToken);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startApp();
                        }
                    }, 1000);
                }
            });
        else {
            Log.e("newToken", new TinyDB(getApplicationContext()).getString("notificationToken"));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startApp();
                }
            }, 1000);
        }


    }


    /**
     * Both branches start LoginPreviewScreen and finish this activity, so the "user_id" value does
     * not change the target. Back from the next screen does not return to the splash.
     */
    private void startApp() {
        if (new TinyDB(splashScreen).getString("user_id").equalsIgnoreCase("-1")) {

            startActivity(new Intent(splashScreen, LoginPreviewScreen.class));
            finish();
        } else {
            startActivity(new Intent(splashScreen, LoginPreviewScreen.class));
            finish();
        }
    }

}
