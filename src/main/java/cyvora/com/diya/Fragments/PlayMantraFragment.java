/*
 * Plays one mantra's audio and tracks how many times it has been played against a set total. On
 * creation it asks the server for the mantra's details. With an active subscription, it plays the
 * file cached under the app's music folder, or first downloads it with DownloadFile and then plays
 * it; without one, it shows a subscription dialog instead. The MediaPlayer, the CountDownTimer and
 * the two play counts are shared by every handler. Each completion either replays the audio or
 * reports the play to the server, which can lead to the feedback dialog and then the replay
 * dialog. Play, pause, stop, completion and failure each log an analytics event carrying the
 * stored user name, the user id, a timestamp and the mantra id.
 */
package cyvora.com.diya.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.Activity.AddSubscripitionScreen;
import cyvora.com.diya.Activity.SplashScreen;
import cyvora.com.diya.R;
import cyvora.com.diya.Utils.CircleTransform;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;
import cyvora.com.diya.Utils.Util;

public class PlayMantraFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Root view inflated in onCreateView; it must be assigned before initView runs, because every
     * view lookup goes through it.
     */
    View view;
    private ImageView ivPlay, ivClose;
    private RatingBar ratingBar;
    private EditText etFeedBack;
    private TextView tvSubCatNamePlayMantra, tvPlayMantraOne, tvPlayMantraTwo, tvPlayMantraThree, tvTotalTimeMantraPlay;
    private ImageView ivSubCatPlayMantra;
    /**
     * Remote audio URL from the details response; it is used only when the file is not yet cached
     * and is handed to DownloadFile.
     */
    String musicPath;
    private String subCategoryName;
    private String subCategoryImage;
    /**
     * Local absolute path of the audio. It is set from the cached file in onCreateView, or by
     * DownloadFile on its background thread, and read in onPostExecute.
     */
    String audioPath;
    /**
     * Counts timer ticks across every timer started; it is only written to the log.
     */
    int counter;
    /**
     * Latest rating chosen in the feedback dialog; it is sent with the feedback request.
     */
    private float mRating;
    /**
     * The most recently started timer; startTimer replaces this reference, so each cancel call
     * reaches only the latest timer.
     */
    CountDownTimer countDownTimer;

    /**
     * Appended to the app-specific music directory; each mantra is stored there as a file named by
     * its id, with no extension.
     */
    private static final String MANTRA_DIRECTORY = "/Diya/mantraData";
    /**
     * Both counts first come from the details response. no_of_played then goes up by one locally
     * on each completion, and the play API response overwrites both counts.
     */
    int mantraId, no_of_played, total_no_of_play;
    private SeekBar seekBar;
    TextView tv_timer, tv_timer_total;
    String flag;


    private MediaPlayer mediaPlayer;
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class
    private int mediaFileLengthInMillisecondsTemp; // this value contains the remaining playback time in milliseconds, updated by the countdown timer

    /**
     * Created on the main thread in onCreateView; it carries the one-second seek bar updates, and
     * onDestroy clears its queue.
     */
    private Handler handler;
    /**
     * Digits of the play count, filled by setCharAtScreen.
     */
    private char mCharZero;
    private char mCharOne;
    private char mCharTwo;
    /**
     * Parsed from the stored "expire_days" string; a value above zero means the subscription is
     * active.
     */
    private int expireDays;
    /**
     * Playback position read right after prepare.
     */
    private int mediaFileCuurent;
    private String user_id;
    /**
     * Set when removing a fragment throws IllegalStateException; onResume then pops the whole back
     * stack.
     */
    boolean isBackFragment = false;
    int mantraplayed = 0;

    /**
     * Shared by all event helpers below to log analytics events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private String name;

    /**
     * Builds the screen and starts the details request. The MediaPlayer is created before this
     * method returns, and the details callback reaches it through playMantra.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_play_mantra, viewGroup, false);
        // The flag is added to the activity's window, so it keeps the screen on for the whole
        // activity until onDestroyView clears it.
        Objects.requireNonNull(getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //All Analytical Keys
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Stored user id and name are used only inside the analytics bundles.
        user_id = new TinyDB(getContext()).getString("user_id");
        name = new TinyDB(getContext()).getString("userName");

        // Initialize the views...
        initView();

        // Get mantraId from Bundle...
        mantraId = Objects.requireNonNull(getArguments()).getInt("mantraId");
        flag = getArguments().getString("playMantra");

        // If the screen was opened from a notification, close restarts the app at SplashScreen,
        // and finishAffinity ends the current task. Otherwise it asks for confirmation while plays
        // remain and audio is playing, and leaves at once in any other case.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ivClose", "ivClose");
                if (Objects.requireNonNull(getArguments()).getBoolean("isFromNotification", false)) {
                    startActivity(new Intent(getActivity(), SplashScreen.class));
                    Objects.requireNonNull(getActivity()).finishAffinity();
                } else {
                    // Example: playing with 3 of 11 plays done opens the dialog; paused, or at 11
                    // of 11, pops every back stack entry, since a null name with
                    // POP_BACK_STACK_INCLUSIVE pops them all.
                    if (mediaPlayer.isPlaying() && no_of_played < total_no_of_play) {
                        closeScreenDialog();
                    } else {
                        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
        });


        // Get play mantra details...
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // The body must hold a "data" array. For each element the same fields are
                    // overwritten and the playback branch runs again, so with several entries the
                    // last one's values remain.
                    JSONArray jsonArray = new JSONObject(response.body().toString()).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        musicPath = jsonObject.getString("audio_file_path");
                        total_no_of_play = jsonObject.getInt("total_no_of_play");
                        no_of_played = jsonObject.getInt("no_of_played");
                        subCategoryName = jsonObject.getString("name");
                        subCategoryImage = jsonObject.getString("image_file_path");
                        // A missing or non-numeric "expire_days" throws NumberFormatException; the
                        // outer catch only prints it, so nothing after this line runs for that
                        // element.
                        expireDays = Integer.parseInt(new TinyDB(getContext()).getString("expire_days"));
                        setCharAtScreen(no_of_played);
                        Log.e("data", musicPath + total_no_of_play + no_of_played + subCategoryImage + subCategoryName + expireDays);

                        tvSubCatNamePlayMantra.setText(subCategoryName);

                        // Picasso loads the image cropped to a circle, and falls back to the app
                        // drawable on error.
                        Picasso.get().load(subCategoryImage).transform(new CircleTransform()).error(R.drawable.app).into(ivSubCatPlayMantra);
                        tvTotalTimeMantraPlay.setText(String.valueOf(total_no_of_play));


                        // First,Check if subscription plan is not expired then...
                        if (expireDays > 0) {
                            // Example: mantraId 42 gives <app music dir>/Diya/mantraData/42, the
                            // same path DownloadFile writes to.
                            File path = new File(Objects.requireNonNull(getContext()).getExternalFilesDir(Environment.DIRECTORY_MUSIC) + MANTRA_DIRECTORY + "/" + mantraId);

                            // Check If audio file is already downloaded or not...
                            if (path.exists()) {
                                audioPath = path.getAbsolutePath();

                                // If Audio file is already downloaded,we directly play the mantra...
                                playMantra(audioPath);

                            } else {
                                // Otherwise,we download the mantra from server...

                                if (musicPath == null) {
                                    mantraUrlNotFoundEvent(mantraId);
                                }
                                // When the download ends, onPostExecute dismisses the progress
                                // dialog and calls playMantra with audioPath.
                                new DownloadFile().execute(musicPath);

                            }

                        } else {
                            // The dialog cannot be cancelled, so only its yes button or its outer
                            // layout can close it.
                            final Dialog dialog = new Dialog(getContext());
                            Window window = dialog.getWindow();
                            assert window != null;
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            window.requestFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.popup_info_subsciption);
                            dialog.setCancelable(false);
                            dialog.show();

                            TextView tvMessage = dialog.findViewById(R.id.message);
                            RelativeLayout relativeLayout = dialog.findViewById(R.id.relative);
                            TextView tvSubscription = dialog.findViewById(R.id.textview_subscription);
                            tvMessage.setText(getResources().getString(R.string.subscription_plan_text));

                            dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // After opening the subscription screen, a task 500 ms later
                                    // on the main thread removes every fragment except the four
                                    // listed types, this one included.
                                    startActivity(new Intent(getActivity(), AddSubscripitionScreen.class));
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<Fragment> fragList = Objects.requireNonNull(getActivity()).getSupportFragmentManager().getFragments();
                                            for (Fragment frag : fragList) {
                                                // The empty branch keeps the listed fragments; every
                                                // other fragment is removed.
                                                if (frag instanceof DashboardFragment ||
                                                        frag instanceof MainFragment ||
                                                        frag instanceof MyMantrasFragment ||
                                                        frag instanceof MyBadgesFragment) {
                                                } else {
                                                    try {
                                                        getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commit();
                                                    } catch (IllegalStateException ex) {
                                                        ex.printStackTrace();
                                                        isBackFragment = true;
                                                    }
                                                }
                                            }

                                        }
                                    }, 500);

                                }
                            });

                            // Tapping the outer layout closes the dialog and leaves the screen by
                            // popping every back stack entry.
                            relativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(getContext()).get_mantra_details(mantraId));

        // The player is created once per view. MediaPlayer accepts setDataSource only in its idle
        // state, so playMantra sets the source on this single instance.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        handler = new Handler();
        // The seek bar only shows progress; disabling it stops the user from dragging it.
        seekBar.setEnabled(false);

        return view;
    }

    // Show the number of times the mantra was played on screen, one digit per view...
    private void setCharAtScreen(int no_of_played) {
        if (String.valueOf(no_of_played).length() == 1) {
            mCharZero = String.valueOf(no_of_played).charAt(0);
            tvPlayMantraThree.setText(String.valueOf(mCharZero));
        } else if (String.valueOf(no_of_played).length() == 2) {
            mCharZero = String.valueOf(no_of_played).charAt(0);
            mCharOne = String.valueOf(no_of_played).charAt(1);
            tvPlayMantraTwo.setText(String.valueOf(mCharZero));
            tvPlayMantraThree.setText(String.valueOf(mCharOne));
        } else if (String.valueOf(no_of_played).length() == 3) {

            mCharZero = String.valueOf(no_of_played).charAt(0);
            mCharOne = String.valueOf(no_of_played).charAt(1);
            mCharTwo = String.valueOf(no_of_played).charAt(2);
            tvPlayMantraOne.setText(String.valueOf(mCharZero));
            tvPlayMantraTwo.setText(String.valueOf(mCharOne));
            tvPlayMantraThree.setText(String.valueOf(mCharTwo));
        }
    }


    /**
     * Binds the layout's views into fields and routes the play button to this fragment's onClick;
     * it needs view to be set first.
     */
    private void initView() {

        tv_timer = view.findViewById(R.id.tv_timer);
        tv_timer_total = view.findViewById(R.id.tv_timer_total);
        tvSubCatNamePlayMantra = view.findViewById(R.id.tvSubCategoryNamePlayMantra);
        tvTotalTimeMantraPlay = view.findViewById(R.id.tv_total_time_playMantra);
        tvPlayMantraOne = view.findViewById(R.id.tv_one);
        tvPlayMantraTwo = view.findViewById(R.id.tv_two);
        tvPlayMantraThree = view.findViewById(R.id.tv_three);
        ivClose = view.findViewById(R.id.iv_close_play_mantra);
        ivSubCatPlayMantra = view.findViewById(R.id.ivSubCategoryPlayMantra);
        ivPlay = view.findViewById(R.id.playButton);
        seekBar = view.findViewById(R.id.progress_bar_playMantra);
        ivPlay.setOnClickListener(this);
    }

    // this method prepares and plays the given audio file
    private void playMantra(String audioFileUrl) {
        // Audio is routed through the music stream, so it follows the media volume.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // setting the audio file to the stream
        try {
            // Here the source is a local file path, from the cache or a finished download.
            mediaPlayer.setDataSource(audioFileUrl);
            // prepare is synchronous, so the duration below is known once it returns.
            mediaPlayer.prepare(); // might take long! (for buffering, etc)
            mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
            mediaFileCuurent = mediaPlayer.getCurrentPosition();
            NumberFormat f = new DecimalFormat("00");
            // Example: 754,000 ms gives 0 h, 12 min (754,000 / 60,000 = 12) and 34 s (754 % 60),
            // shown as "00:12:34". Hours wrap at 24.
            long hour = (mediaFileLengthInMilliseconds / 3600000) % 24;
            long min = (mediaFileLengthInMilliseconds / 60000) % 60;
            long sec = (mediaFileLengthInMilliseconds / 1000) % 60;
            tv_timer_total.setText(f.format(hour) + ":" + f.format(min) + ":" + f.format(sec));
            if (!mediaPlayer.isPlaying()) {
                // Starting playback, the full-length timer, the seek bar updates and the play
                // event all happen inside the prepared listener; the pause icon is set right away.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        startTimer(mediaFileLengthInMilliseconds);
                        primarySeekBarProgressUpdater();
                        mantraPlayEvent(mantraId);
                    }
                });
                ivPlay.setImageResource(R.mipmap.pause);
            }

            // Example with a total of 11: at 10 plays the local count becomes 11 and the server
            // decides whether to restart. At 11 or more, the else branch replays at once without
            // reporting the play.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mantraCompleteEvent(mantraId);
                    ivPlay.setImageResource(R.mipmap.play_button);
                    if (no_of_played < total_no_of_play) {
                        no_of_played += 1;
                        setCharAtScreen(no_of_played);
                        callPlayApi(mediaPlayer);
                    } else {
                        // After completion the player is stopped, and start plays again from the
                        // beginning, so the timer gets the full length.
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            mantraPlayEvent(mantraId);
                            primarySeekBarProgressUpdater();
                            startTimer(mediaFileLengthInMilliseconds);
                            ivPlay.setImageResource(R.mipmap.pause);
                        }
                    }
                }
            });

        } catch (Exception e) {
            mantraDecodedEvent(mantraId);
            e.printStackTrace();
        }

    }

    /**
     * Reports a finished play to the server. The time sent is the track's whole duration, not a
     * measured listening time.
     */
    private void callPlayApi(MediaPlayer mediaPlayer) {
        int currentDuration = mediaPlayer.getDuration();
        Log.e("callPlayApi: ", String.valueOf(currentDuration));

        // Minutes and seconds are the remainders after whole hours and minutes. Example: 3,725,000
        // ms gives 1 h, 62 − 60 = 2 min and 3,725 − 3,720 = 5 s, which is "01:02:05". Unlike
        // playMantra, hours do not wrap at 24.
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(currentDuration),
                TimeUnit.MILLISECONDS.toMinutes(currentDuration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentDuration)),
                TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentDuration)));

        Log.e("callPlayApi: ", hms);


        // play_mantra takes the mantra id and the formatted duration; the response's "data" object
        // carries the new counts.
        new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
            @Override
            public void OnSuccess(Response<JsonObject> response) {
                try {
                    // The server's counts replace the local ones. Playback restarts only while
                    // plays remain. The feedback popup, then the replay dialog, appears only when
                    // the count equals the total exactly, so a count above the total does neither.
                    JSONObject dataObject = new JSONObject(response.body().toString()).getJSONObject("data");
                    no_of_played = dataObject.getInt("no_of_played");
                    total_no_of_play = dataObject.getInt("total_no_of_play");

                    if (no_of_played < total_no_of_play) {
                        // The restart happens only if nothing else already restarted the player.
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            primarySeekBarProgressUpdater();
                            startTimer(mediaFileLengthInMilliseconds);
                            mantraPlayEvent(mantraId);
                            ivPlay.setImageResource(R.mipmap.pause);
                        }
                    } else if (no_of_played == total_no_of_play) {
                        showFeedbackPop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ServiceGenerator.CreateAPi(getContext()).play_mantra(mantraId, hms));
    }

    /**
     * Feedback dialog that cannot be cancelled. It stores its rating bar and text field in fields,
     * because validateFields and the submit handler read them from there.
     */
    private void showFeedbackPop() {
        final Dialog dialog = new Dialog(getContext());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.popup_clock_reminder);
        dialog.setCancelable(false);
        ImageView ivRemove = dialog.findViewById(R.id.iv_remove);
        TextView tvSubmitMantra = dialog.findViewById(R.id.tvSubmitMantra);
        TextView tvMessage = dialog.findViewById(R.id.etMessage);
        TextView tvSkip = dialog.findViewById(R.id.tv_skip);
        ratingBar = dialog.findViewById(R.id.feedbackRatingMantra);
        etFeedBack = dialog.findViewById(R.id.etFeedbackMantra);
        // The ranges share their edges, so the first matching branch wins: 0.5 and 1.0 give
        // terrible, 2.0 gives bad, 3.0 gives good, 4.0 gives very good, 4.5 gives excellent, and 0
        // hides the message.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                mRating = rating;
                Log.e("rating", String.valueOf(rating));
                // Any rating above zero makes the message visible; the chain below picks its text.
                if (rating > 0) {
                    tvMessage.setVisibility(View.VISIBLE);
                }
                if (rating == 0) {
                    tvMessage.setVisibility(View.GONE);
                } else if (rating > 0 && rating <= 1) {
                    tvMessage.setText(getResources().getString(R.string.terrible));
                } else if (rating >= 1 && rating <= 2) {
                    tvMessage.setText(getResources().getString(R.string.bad));
                } else if (rating >= 2 && rating <= 3) {
                    tvMessage.setText(getResources().getString(R.string.good));
                } else if (rating >= 3 && rating <= 4) {
                    tvMessage.setText(getResources().getString(R.string.veryGood));
                } else if (rating >= 4) {
                    tvMessage.setText(getResources().getString(R.string.excellent));
                }
            }
        });
        dialog.show();

        // The close icon dismisses only this dialog; unlike Skip and submit, it opens no replay
        // dialog.
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Submit sends the rating, the mantra id and the trimmed feedback text, which may be
        // empty. The rating must be above zero.
        tvSubmitMantra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    String feedback = etFeedBack.getText().toString().trim();

                    new ServiceGenerator(getActivity(), new ServiceGenerator.ServiceGeneratorInterface() {
                        @Override
                        public void OnSuccess(Response<JsonObject> response) {

                            try {

                                // The response must hold "message". If it is missing, the
                                // exception is printed and the feedback dialog stays open.
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                String message = jsonObject.getString("message");
                                dialog.dismiss();
                                opendialog_thankyou(message);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, ServiceGenerator.CreateAPi(getActivity()).add_feedback(mRating, mantraId, feedback));
                }
            }
        });

        // Skip goes straight to the replay dialog without sending anything.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                popReplay();
            }
        });

    }

    /**
     * Thank-you dialog with the server's message. It can be cancelled, but only its yes button
     * leads on to the replay dialog.
     */
    private void opendialog_thankyou(String message) {
        final Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        assert window != null;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_info);
        dialog.setCancelable(true);
        dialog.show();
        TextView tvMessage = dialog.findViewById(R.id.message);
        View yes = dialog.findViewById(R.id.yes);

        tvMessage.setText(message);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                popReplay();
            }
        });
    }

    /**
     * Replay dialog shown after the feedback popup that the reached quota opens (after its thank-you
     * or its Skip). Only its own buttons close it.
     */
    private void popReplay() {
        final Dialog dialog = new Dialog(getContext());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.popup_replay);
        LinearLayout llReplay = dialog.findViewById(R.id.llReplay);
        LinearLayout llHome = dialog.findViewById(R.id.llHome);
        ImageView ivRemove = dialog.findViewById(R.id.iv_remove);

        // Home pops every back stack entry, closes the dialog and sends the local "setMyGoal1"
        // broadcast.
        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                dialog.dismiss();
                fireBroadcast();
            }
        });

        // Replay toggles playback. After completion the player is stopped, so this usually
        // restarts from the beginning with a full-length timer; if it is already playing, it
        // pauses and cancels the current timer instead.
        llReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    mantraPlayEvent(mantraId);
                    primarySeekBarProgressUpdater();
                    ivPlay.setImageResource(R.mipmap.pause);
                    tv_timer.setVisibility(View.VISIBLE);
                    startTimer(mediaFileLengthInMilliseconds);
                } else {
                    mediaPlayer.pause();
                    pauseMantraEvent(mantraId);
                    ivPlay.setImageResource(R.mipmap.play_button);
                    countDownTimer.cancel();
                }
            }
        });

        // The close icon only dismisses the dialog, and playback stays as it was.
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The rating is the only required field: a rating of zero shows an info message and blocks
     * submission.
     */
    private boolean validateFields() {
        boolean result = true;
        if (ratingBar.getRating() <= 0) {
            result = false;
            Util.showInfo(getActivity(), getResources().getString(R.string.feedbackSubmit));
        }
        return result;
    }

    // handle button clicks
    @Override
    public void onClick(View v) {
        // The play button toggles playback. Resuming uses mediaFileLengthInMillisecondsTemp, the
        // time left at the last tick, so the countdown goes on instead of starting over. Example:
        // paused with 300,000 ms left starts a new 300,000 ms timer.
        switch (v.getId()) {
            case R.id.playButton:
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    mantraPlayEvent(mantraId);
                    primarySeekBarProgressUpdater();
                    ivPlay.setImageResource(R.mipmap.pause);
                    tv_timer.setVisibility(View.VISIBLE);

                    startTimer(mediaFileLengthInMillisecondsTemp);
                } else {
                    mediaPlayer.pause();
                    pauseMantraEvent(mantraId);
                    ivPlay.setImageResource(R.mipmap.play_button);
                    // Cancelling stops the ticks, so the remaining-time field keeps its last value
                    // until the next resume.
                    countDownTimer.cancel();
                }
                break;
        }
    }


    // Dialog for Backpress of Mantras..
    private void closeScreenDialog() {
        // Confirmation shown when closing while audio plays and plays remain. Cancelling it leaves
        // playback running.
        final Dialog dialog = new Dialog(getContext());
        Window window = dialog.getWindow();
        assert window != null;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_mantra);
        dialog.setCancelable(true);
        dialog.show();
        TextView tvMessage = dialog.findViewById(R.id.message);
        View yes = dialog.findViewById(R.id.yes);
        View no = dialog.findViewById(R.id.no);
        tvMessage.setText(getResources().getString(R.string.close_playscreen));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The stop event is logged, the back stack is cleared, and onDestroyView is
                // invoked directly, which also clears the keep-screen-on flag.
                mantraStopEvent(mantraId);
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                onDestroyView();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    // Handler to update SeekBar primary progress
    private void primarySeekBarProgressUpdater() {
        // Example: position 30,000 ms of 120,000 ms gives 0.25 × 100 = 25 percent.
        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        if (mediaPlayer.isPlaying()) {
            Log.e("progress", "" + (int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
            Runnable progressUpdater = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            // The update re-posts itself every 1000 ms while the player plays; the first run that
            // finds it stopped ends the chain.
            handler.postDelayed(progressUpdater, 1000);
        }
    }

    // Handler to update SeekBar secondary progress
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The secondary progress shows the buffered percentage that MediaPlayer reports.
        seekBar.setSecondaryProgress(percent);
    }

    // Timer Setup for Total Length of Media
    private void startTimer(final int mediaFileLengthInMilliseconds) {
        // The parameter shadows the field of the same name. Each call creates and starts a new
        // timer with 100 ms ticks and replaces the countDownTimer reference.
        countDownTimer = new CountDownTimer(mediaFileLengthInMilliseconds, 100) {   //100 millis for tick
            public void onTick(long millisUntilFinished) {

                tv_timer.setVisibility(View.VISIBLE);
                NumberFormat f = new DecimalFormat("00");
                // Example: 65,400 ms left gives 0 h, 1 min and 65 % 60 = 5 s, shown as "00:01:05".
                long hour = (millisUntilFinished / 3600000) % 24;
                long min = (millisUntilFinished / 60000) % 60;
                long sec = (millisUntilFinished / 1000) % 60;
                tv_timer.setText(f.format(hour) + ":" + f.format(min) + ":" + f.format(sec));
                counter++;
                // The remaining time is saved on every tick, so the play button and onResume can
                // continue from it.
                mediaFileLengthInMillisecondsTemp = (int) millisUntilFinished;
                Log.e("counter", "" + f.format(counter));
            }

            // When the countdown ends, the display reads zero and is hidden until the next timer's
            // first tick shows it again.
            public void onFinish() {
                tv_timer.setText("00:00:00");
                tv_timer.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    /**
     * onPreExecute shows a horizontal progress dialog that cannot be cancelled. doInBackground
     * copies the URL to the mantra's file, onProgressUpdate shows the percentage, and
     * onPostExecute dismisses the dialog and plays the file.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            //Create a new progress dialog
            progressDialog = new ProgressDialog(getContext());

            //Set the progress dialog to display a horizontal progress bar
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            //Set the dialog title to 'Buffering...'
            progressDialog.setTitle("Buffering...");

            //This dialog can't be canceled by pressing the back key
            progressDialog.setCancelable(false);
            //Display the progress dialog
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            int count;
            try {
                // f_url[0] is musicPath. A null or malformed URL, like any connection failure,
                // lands in the outer catch.
                URL url = new URL(f_url[0]);
                // This connection only supplies the content length; the bytes are read through a
                // second stream opened by url.openStream.
                URLConnection connection = url.openConnection();
                connection.connect();

                // URLConnection reports -1 when the length is unknown. The value is the divisor of
                // the progress percentage.
                int fileLength = connection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Creates the mantra directory tree under the app's music folder when it is
                // missing.
                File myDirectory = new File(Objects.requireNonNull(getContext()).getExternalFilesDir(Environment.DIRECTORY_MUSIC) + MANTRA_DIRECTORY);
                if (!myDirectory.exists()) {
                    myDirectory.mkdirs();
                }
                // The file name is the mantra id with no extension, matching the cache path
                // checked in onCreateView.
                File audioFile = new File(myDirectory, mantraId + "");
                try {
                    audioFile.createNewFile();

                    FileOutputStream fileOutputStream = new FileOutputStream(audioFile);
                    // Data is copied in 1 KB chunks from the 8 KB buffered stream.
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        // writing data to file
                        fileOutputStream.write(data, 0, count);
                    }

                    // flushing output
                    fileOutputStream.flush();

                    // closing streams
                    fileOutputStream.close();
                    input.close();

                    // The ".mpga" path is only logged; the file is not renamed, so audioPath keeps
                    // the path without an extension.
                    File oldFile = new File(String.valueOf(audioFile));
                    File newFile = new File(oldFile.getAbsolutePath() + ".mpga");

                    // audioPath is written on the background thread and read in onPostExecute,
                    // which AsyncTask runs on the main thread after doInBackground returns.
                    audioPath = audioFile.getAbsolutePath();
                    Log.e("audioPath", String.valueOf(newFile));
                } catch (IOException e) {
                    // A cut download is not kept, or it would later be played as the whole file.
                    audioFile.delete();
                    mantraDownloadError(mantraId);
                    e.printStackTrace();
                }

            } catch (Exception e) {
                // Failures before the file is opened, such as a bad URL or the connection, log the
                // download error event and return an error string.
                mantraDownloadError(mantraId);
                Log.e("Error: ", e.getMessage());
                return "Something went wrong";
            }

            return "done";
        }

        /**
         * Runs on the main thread for each publishProgress call.
         */
        protected void onProgressUpdate(String... progress) {
            //Set the progress dialog progress
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * The result string is not read here; playback is attempted with audioPath as it stands.
         */
        protected void onPostExecute(String result) {
            //Close the progress dialog
            progressDialog.dismiss();
            playMantra(audioPath);
        }


    }

    @Override
    public void onPause() {
        // Pausing only when playing, and cancelling the timer, keeps the remaining time in
        // mediaFileLengthInMillisecondsTemp for onResume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pauseMantraEvent(mantraId);
            countDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume starts playback, logs the play event and restarts the countdown from the
        // saved remaining time. If removing a fragment failed earlier, it then pops the whole back
        // stack.
        mantraPlayEvent(mantraId);
        mediaPlayer.start();
        primarySeekBarProgressUpdater();
        tv_timer.setVisibility(View.VISIBLE);
        startTimer(mediaFileLengthInMillisecondsTemp);
        if (isBackFragment) {
            Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        super.onResume();
    }

    /**
     * Logs "play_mantra". The timestamp pattern gives the weekday, day, month, year, 24-hour time
     * and zone offset; each event helper below builds the same bundle with its own message and
     * event name.
     */
    private void mantraPlayEvent(int mantraId) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        String strDate = dateFormat.format(c.getTime());

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("user_id", user_id);
        bundle.putString("eventMessage", ",The Mantra Played");
        bundle.putString("time", strDate);
        bundle.putInt("mantra_id", mantraId);

        mFirebaseAnalytics.logEvent("play_mantra", bundle);

    }

    /**
     * Logs "pause_mantra", from the play button, the replay toggle and onPause.
     */
    private void pauseMantraEvent(int mantraId) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        String strDate = dateFormat.format(c.getTime());

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("user_id", user_id);
        bundle.putString("eventMessage", "The Mantra Paused");
        bundle.putString("time", strDate);
        bundle.putInt("mantra_id", mantraId);

        mFirebaseAnalytics.logEvent("pause_mantra", bundle);
    }

    /**
     * Logs "stop_mantra", from the close confirmation and from onDestroyView.
     */
    private void mantraStopEvent(int mantraId) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        String strDate = dateFormat.format(c.getTime());

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("user_id", user_id);
        bundle.putString("eventMessage", "Mantra is Stop");
        bundle.putString("time", strDate);
        bundle.putInt("mantra_id", mantraId);

        mFirebaseAnalytics.logEvent("stop_mantra", bundle);

    }

    /**
     * Logs "mantra_complete" on each completion of the audio.
     */
    private void mantraCompleteEvent(int mantraId) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        String strDate = dateFormat.format(c.getTime());

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("user_id", user_id);
        bundle.putString("eventMessage", "The Mantra is Completed");
        bundle.putString("time", strDate);
        bundle.putInt("mantra_id", mantraId);

        mFirebaseAnalytics.logEvent("mantra_complete", bundle);

    }

    /**
     * Logs "mantra_decode" when playMantra fails to set up the player.
     */
    private void mantraDecodedEvent(int mantraId) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        String strDate = dateFormat.format(c.getTime());

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("user_id", user_id);
        bundle.putString("eventMessage", "An Error has Occurred While Decode Mantra");
        bundle.putString("time", strDate);
        bundle.putInt("mantra_id", mantraId);

        mFirebaseAnalytics.logEvent("mantra_decode", bundle);

    }

    /**
     * Logs "mantra_download" from either failure path of DownloadFile.
     */
    private void mantraDownloadError(int mantraId) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        String strDate = dateFormat.format(c.getTime());

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("user_id", user_id);
        bundle.putString("eventMessage", "Something is Happening While Download Mantra.");
        bundle.putString("time", strDate);
        bundle.putInt("mantra_id", mantraId);

        mFirebaseAnalytics.logEvent("mantra_download", bundle);

    }

    /**
     * Logs "mantra_url_notFound" when the details response gives no audio URL.
     */
    private void mantraUrlNotFoundEvent(int mantraId) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        String strDate = dateFormat.format(c.getTime());

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("user_id", user_id);
        bundle.putString("eventMessage", "URL Not Found");
        bundle.putString("time", strDate);
        bundle.putInt("mantra_id", mantraId);

        mFirebaseAnalytics.logEvent("mantra_url_notFound", bundle);

    }


    /**
     * Logs the stop event and clears the keep-screen-on flag added in onCreateView; it needs an
     * attached activity, or requireNonNull throws.
     */
    @Override
    public void onDestroyView() {
        mantraStopEvent(mantraId);
        Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The player and its pending progress updates end with the fragment.
        handler.removeCallbacksAndMessages(null);
        // Clearing the handler first stops a queued progress update from touching the player after
        // release; a released MediaPlayer throws IllegalStateException on most calls.
        mediaPlayer.release();
        super.onDestroy();
    }

    private void fireBroadcast() {
        // The broadcast has no extras; only receivers registered in this process for the
        // "setMyGoal1" action receive it.
        Intent intent = new Intent("setMyGoal1");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
