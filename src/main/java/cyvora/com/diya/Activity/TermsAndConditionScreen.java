/*
 * Full-screen page that loads a fixed remote terms-and-conditions page into a WebView, and closes
 * when its back icon is tapped.
 */
package cyvora.com.diya.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cyvora.com.diya.R;

public class TermsAndConditionScreen extends AppCompatActivity {
    private TermsAndConditionScreen termsAndConditionScreen;
    private ImageView ivBackTc;
    private WebView webTC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition_screen);
        termsAndConditionScreen = this;
        ivBackTc = findViewById(R.id.iv_back_tc);
        webTC = findViewById(R.id.web_tc);
        webTC.getSettings();
        // With a transparent background, the layout behind the WebView shows through wherever the
        // page draws nothing.
        webTC.setBackgroundColor(Color.TRANSPARENT);
        webTC.loadUrl("https://www.iubenda.com/terms-and-conditions/35036937");
        // set on back press
        ivBackTc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen and returns to the activity that started it.
                finish();
            }
        });
    }

}
