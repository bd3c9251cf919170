/*
 * Collects a star rating and optional text, and submits them as feedback. The rating bar's
 * listener, attached through showFeedbackMessage, copies each new rating into mRating and shows a
 * matching label. The submit handler checks that the bar has a rating above zero, then sends
 * mRating and the trimmed text through ServiceGenerator. On success, the server's "message" field
 * appears in a popup whose confirm button closes both the popup and the screen.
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

public class FeedbackScreen extends AppCompatActivity {

    private ImageView ivBackFeedback;
    private TextView tvGiveFeedback, tvSubmit;
    private EditText etFeedback;
    private RatingBar feedbackRatingbar;
    /**
     * Last rating reported by the bar's listener, and the value that gets sent. It stays 0 until
     * the user first changes the rating; validation reads the bar directly instead.
     */
    float mRating;
    private FeedbackScreen feedbackScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_screen);

        // Kept so the anonymous listeners below can pass the activity where a Context is needed,
        // because their own this is the listener.
        feedbackScreen = this;

        ivBackFeedback = findViewById(R.id.iv_back_feedback);
        tvGiveFeedback = findViewById(R.id.tvGiveFeedback);
        etFeedback = findViewById(R.id.etFeedback);
        tvSubmit = findViewById(R.id.tvSubmit);
        feedbackRatingbar = findViewById(R.id.feedbackRating);

        // Must run after the views are found, since it uses feedbackRatingbar and tvGiveFeedback.
        showFeedbackMessage();

        ivBackFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the rating is required; empty text still passes and is sent as an empty
                // string after trim.
                if (validateFields()) {

                    String feedback = etFeedback.getText().toString().trim();

                    // The request is built by CreateAPi(...).add_feedback from the current rating
                    // and text. It is handed to ServiceGenerator together with this callback, of
                    // which only OnSuccess is overridden.
                    new ServiceGenerator(feedbackScreen, new ServiceGenerator.ServiceGeneratorInterface() {
                        @Override
                        public void OnSuccess(Response<JsonObject> response) {
                            try {

                                // Takes the "message" string from the JSON body; a null body or a
                                // missing key throws, is caught below, and no popup appears.
                                String responseCreate = new JSONObject(response.body().toString()).getString("message");

                                final Dialog dialog = new Dialog(feedbackScreen);
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                // Android requires window features to be requested before
                                // setContentView, so this order must stay.
                                window.requestFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.popup_info);
                                // Cancelable, so Back or an outside tap closes only the popup;
                                // only the confirm button also finishes the activity.
                                dialog.setCancelable(true);
                                dialog.show();

                                TextView tvMessage_info = dialog.findViewById(R.id.message);
                                View tvYes = dialog.findViewById(R.id.yes);
                                tvMessage_info.setText(responseCreate);

                                tvYes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, ServiceGenerator.CreateAPi(feedbackScreen).add_feedback(mRating, feedback));
                }
            }
        });

    }

    private boolean validateFields() {
        boolean valid = true;
        // A rating of 0 means no star was picked; an info message is shown and no request is made.
        if (feedbackRatingbar.getRating() <= 0) {
            Util.showInfo(feedbackScreen, getResources().getString(R.string.feedbackSubmit));
            valid = false;
        }

        return valid;
    }


    private void showFeedbackMessage() {
        feedbackRatingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mRating = rating;
                Log.e("rating",String.valueOf(rating));

                // Branches are tested in order, so each boundary lands in the lower band: 1 is
                // terrible, 2 bad, 3 good, 4 veryGood, and only values above 4 are excellent. For
                // example, 2.5 fails the first two tests and shows good.
                if (rating <= 1) {
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.terrible));
                } else if (rating >= 1 && rating <= 2) {
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.bad));
                } else if (rating >= 2 && rating <= 3) {
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.good));
                } else if (rating >= 3 && rating <= 4) {
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.veryGood));
                } else if (rating >= 4) {
                    tvGiveFeedback.setVisibility(View.VISIBLE);
                    tvGiveFeedback.setText(getResources().getString(R.string.excellent));
                }
            }
        });
    }


}
