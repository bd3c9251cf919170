/*
 * Shows the "about-us" page text fetched from the server. onCreate binds the views through
 * initView, then hands a get_pages("about-us") call and a success callback to ServiceGenerator.
 * The callback reads data.page_content from the response body and renders it as HTML in the
 * WebView. A parse failure, such as a missing key or an empty body, is only printed, so the
 * WebView stays blank. The back icon closes the screen.
 */
package cyvora.com.diya.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ServiceGenerator;

public class AboutUsScreen extends AppCompatActivity {

    private TextView tvContent;
    private ImageView ivContentImage, ivBackAboutUs;
    private AboutUsScreen aboutUsScreen;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_screen);
        aboutUsScreen = this;
        // Must run before the request and the listener below, since the callback and the listener
        // both use the fields it assigns.
        initView();
        tvContent.setMovementMethod(new ScrollingMovementMethod());

        new ServiceGenerator(aboutUsScreen, new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // The Gson JsonObject is turned into text and reparsed with org.json; a null
                    // body fails here and lands in the catch.
                    JSONObject jsonObject=new JSONObject(response.body().toString());
                    JSONObject dataObject=jsonObject.getJSONObject("data");
                    String page_content=dataObject.getString("page_content");
                    // Loaded with a base URL, so the page is read as text: a "%" or "#" in it is not
                    // taken as URL syntax.
                    webView.loadDataWithBaseURL(null, page_content, "text/html", "UTF-8", null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(aboutUsScreen).get_pages("about-us"));

        ivBackAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        tvContent = findViewById(R.id.tvAboutContent);
        ivContentImage = findViewById(R.id.iv_aboutUs);
        ivBackAboutUs = findViewById(R.id.iv_back_aboutUs);
        webView=findViewById(R.id.webView);
        webView.getSettings();
        // A transparent WebView lets the layout's own background show behind the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);

    }
}
