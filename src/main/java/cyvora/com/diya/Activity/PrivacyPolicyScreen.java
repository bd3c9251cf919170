/*
 * Shows the privacy policy as a remote web page inside a WebView, with a back arrow that closes
 * the screen.
 */
package cyvora.com.diya.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cyvora.com.diya.R;

public class PrivacyPolicyScreen extends AppCompatActivity {

    private PrivacyPolicyScreen privacyPolicyScreen;
    private WebView webPrivacy;
    private ImageView ivBackPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_screen);
        privacyPolicyScreen = this;
        ivBackPrivacy = findViewById(R.id.iv_back_privacy_policy);
        webPrivacy = findViewById(R.id.web_privacy);
        webPrivacy.getSettings();
        // A transparent background lets the layout's own background show behind the page while it
        // loads.
        webPrivacy.setBackgroundColor(Color.TRANSPARENT);
        // The page address is fixed, so moving the policy means editing this call.
        webPrivacy.loadUrl("https://www.iubenda.com/privacy-policy/35036937");
        ivBackPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
