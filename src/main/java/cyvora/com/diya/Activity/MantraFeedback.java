/*
 * Collects a star rating and optional text about one mantra and posts them to the server. The
 * rating bar listener keeps mRating and a verdict label in step with the stars. The submit button
 * checks that some rating was given, then sends mRating, the mantra id from the launching intent
 * and the trimmed text. The reply's message is shown in a popup whose OK button closes both the
 * popup and this screen.
 */
package cyvora.com.diya.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.Util;

public class MantraFeedback extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it wherever a Context
     * is needed.
     */
    private MantraFeedback feedbackScreen;
    private ImageView ivBackFeedback;
    private TextView tvGiveFeedback,tvSubmit;
    private EditText etFeedback;
    private RatingBar feedbackRatingbar;
    /**
     * Last rating reported by the rating bar listener; this is the value sent, and it stays 0
     * until the user moves the bar.
     */
    float mRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mantra_feedback);
        feedbackScreen=this;
        ivBackFeedback=findViewById(R.id.iv_back_feedbackMantra);
        tvGiveFeedback=findViewById(R.id.tvGiveFeedbackMantra);
        etFeedback=findViewById(R.id.etFeedbackMantra);
        tvSubmit=findViewById(R.id.tvSubmitMantra);
        feedbackRatingbar=findViewById(R.id.feedbackRatingMantra);
        // Installs the rating listener before any user input, so mRating and the label follow
        // every change.
        showFeedbackMessage();
        // Defaults to 0 when the launching intent carries no mantraId extra.
        int mantraId = getIntent().getIntExtra("mantraId",0);
        ivBackFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless a non-zero rating is set; validateFields shows the hint
                // itself.
                if(validateFields()) {
                    final String feedback=etFeedback.getText().toString().trim();
                    new ServiceGenerator(feedbackScreen, new ServiceGenerator.ServiceGeneratorInterface() {
                        @Override
                        public void OnSuccess(Response<JsonObject> response) {
                            try {
                                // A null body or a missing message key throws here and lands in
                                // the catch below, so no popup appears and the screen stays open.
                                JSONObject jsonObject=new JSONObject(response.body().toString());
                                String message=jsonObject.getString("message");
                                final Dialog dialog = new Dialog(feedbackScreen);
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                // This must run before setContentView, since Android rejects
                                // window features requested after content is added.
                                window.requestFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.popup_info);
                                dialog.setCancelable(true);
                                dialog.show();
                                TextView tv_content = dialog.findViewById(R.id.message);
                                View btn_ok = dialog.findViewById(R.id.yes);
                                tv_content.setText(message);
                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // Closing the popup also ends the screen, returning to
                                        // whatever launched it.
                                        finish();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, ServiceGenerator.CreateAPi(feedbackScreen).add_feedback(mRating, mantraId, feedback));



                }
            }
        });

    }

    private boolean validateFields() {
        boolean isValidate = true;

        // Reads the bar directly rather than mRating; a rating of 0 fails and shows the
        // feedbackSubmit hint.
        if (!(feedbackRatingbar.getRating() > 0)) {
            Util.showInfo(feedbackScreen, getResources().getString(R.string.feedbackSubmit));
            isValidate = false;

        }

        return isValidate;
    }

    private void showFeedbackMessage() {
        feedbackRatingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mRating=rating;

                Log.e("rating" ,String.valueOf(rating));
                // The ranges overlap at whole numbers and the first match wins, so 0 or 1 gives
                // terrible, 2 bad, 3 good, 4 veryGood and 5 excellent, while 2.5 falls to good.
                if(rating<=1) {
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.terrible));
                } else if(rating>=1 && rating<=2) {
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.bad));
                } else if(rating>=2 && rating<=3){
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.good));
                } else if(rating>=3 && rating<=4) {
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.veryGood));
                } else if (rating>=4) {
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.excellent));
                }
            }
        });
    }
}
