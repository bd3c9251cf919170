/*
 * Robolectric tests that drive the dashboard's practice pages as a returning user would: the My
 * Mantras list, a mantra's week and month progress, the player and its storage permission prompts,
 * the reminder entry point, My Badges and the first-run tours. Each test first goes through
 * dashboard(), which logs in on the real login screen, seeds mantras and optionally a plan through
 * the app's API, and follows on to the dashboard. From there it taps views and steps the main
 * looper, either with idle() for tasks already due or with advance() to move the clock. markDone
 * fills the shared done set, and assertWeek and the figure checks later read it back, so both must
 * see the same days. The player field always holds the latest MediaPlayer the app created.
 */
package cyvora.com.diya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;

import java.io.File;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cyvora.com.diya.Activity.AddSubscripitionScreen;
import cyvora.com.diya.Activity.DashboardScreen;
import cyvora.com.diya.Activity.LoginScreen;
import cyvora.com.diya.Activity.SplashScreen;
import cyvora.com.diya.Fragments.CalenderMantraFragment;
import cyvora.com.diya.Fragments.DashboardFragment;
import cyvora.com.diya.Fragments.PlayMantraFragment;
import cyvora.com.diya.Service.AlarmReceiver;
import cyvora.com.diya.Utils.APICall;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;
import cyvora.com.stacktips.view.DayView;

/**
 * Native graphics decode images into real pixels, which assertServed reads back from the loaded
 * bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PracticeJobsTest.DeviceMediaPlayer.class)
public class PracticeJobsTest extends AppTestBase {

    /**
     * The host's player as on a device, where start() before any source only reports error -38 (the app sets no
     * error listener) and a source can still be set; Robolectric's player would read the missing media info and throw.
     */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void start() {
            // In IDLE no data source is set yet, so the call is dropped and the player stays idle;
            // from any other state the stock shadow's start runs as usual.
            if (getState() != State.IDLE) super.start();
        }
    }

    /**
     * The same account logs in and has its plays recorded in markDone, so the two must match for
     * the server's history to show up in the app.
     */
    private static final String USER = "demo@diya.app";
    /**
     * Both are fixed once when the class loads. MONDAY is the Monday of the current
     * Monday-to-Sunday week; on a Sunday, for example, it falls six days earlier.
     */
    private static final LocalDate TODAY = LocalDate.now(), MONDAY = TODAY.with(DayOfWeek.MONDAY);
    /**
     * The week strip's day cells from Monday to Sunday, indexed by getDayOfWeek().getValue() - 1,
     * so Monday (value 1) maps to index 0.
     */
    private static final int[] DAYS = {R.id.one1, R.id.two1, R.id.three1, R.id.four1, R.id.five1, R.id.six1, R.id.seven1};
    /**
     * Entry i is the connector on the right of day i, joining it to day i + 1; the seven days have
     * six such links.
     */
    private static final int[] RIGHT = {R.id.viewRight1, R.id.viewRight2, R.id.viewRight3, R.id.viewRight4, R.id.viewRight5, R.id.viewRight6};
    /**
     * Entry i is the left connector of day i + 1, so RIGHT[i] and LEFT[i] are the two halves of
     * the same Monday-based link.
     */
    private static final int[] LEFT = {R.id.viewLeft2, R.id.viewLeft3, R.id.viewLeft4, R.id.viewLeft5, R.id.viewLeft6, R.id.viewLeft7};
    /**
     * The order matters: answer() compares the app's request with this array element by element.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The days recorded through markDone; as a set it counts each day once even when the lists
     * passed in overlap.
     */
    private final Set<LocalDate> done = new HashSet<>();
    /**
     * Replaced every time the app creates a player, so after a reopen it points at the new
     * instance.
     */
    private MediaPlayer player;

    @Before
    public void returningUser() {
        // With the intro and all three tours marked seen, no tour overlay covers the pages these
        // tests tap.
        seen(IntroPrefrence.INTRODUCTION, IntroPrefrence.showcaseMain, IntroPrefrence.showcaseMyMantra, IntroPrefrence.showcaseMyBadges);
        // Keeps the app's player reachable, since the app gives no other handle on it.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
    }

    @Test
    public void myMantrasListOpensProgressAndRemoves() throws IOException {
        // Mantra 1 is recorded at its daily quota of 3 on five days of this week; the week strip
        // and its links are then checked against the same done set.
        markDone(1, 3, MONDAY, MONDAY.plusDays(1), MONDAY.plusDays(3), MONDAY.plusDays(5), MONDAY.plusDays(6));
        DashboardScreen a = dashboard(false, 1, 6);
        RecyclerView list = a.findViewById(R.id.rv_myGoal_problem);
        // Mantras 1 and 6 give exactly two rows, and row 0 is taken to be mantra 1 below.
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals(List.of("Om Shanti", "Peace"), texts(row).subList(0, 2));
        assertWeek(row);
        assertServed(row.findViewById(R.id.ivSubCategoryMyAddedMantra));
        // The row reused for a mantra with no done day shows no links.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        for (int i = 0; i < 6; i++) assertNotEquals(View.VISIBLE, row.findViewById(RIGHT[i]).getVisibility());
        // Binding it back to mantra 1 makes the remove taps below act on that mantra.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 0);

        row.performClick();
        idle();
        Fragment progress = top(a);
        assertTrue(progress instanceof CalenderMantraFragment);
        progress.getView().findViewById(R.id.iv_back_calender).performClick();
        idle();

        // Same path as audio(1); the file is created here so the test can see removal delete the
        // mantra's cached audio.
        File cached = new File(a.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/Diya/mantraData/1");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        row.findViewById(R.id.iv_remove_mantra).performClick();
        // The first tap asks for confirmation; answering no only closes the popup and leaves the
        // row in place.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.remove), message());
        ask.findViewById(R.id.no).performClick();
        assertFalse(ask.isShowing());
        row.findViewById(R.id.iv_remove_mantra).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Confirming removes mantra 1, deletes its cache file, shows a message and logs the
        // analytics event; the remaining row is then mantra 6.
        waitFor(() -> list.getChildCount() == 1);
        assertFalse(cached.exists());
        assertEquals("Om Shanti has been removed from your mantras.", message());
        assertTrue(logged("remove_mantra"));
        assertEquals("Gayatri", texts(list.getChildAt(0)).get(0));
        list.getChildAt(0).findViewById(R.id.iv_remove_mantra).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> list.getChildCount() == 0);
        // Once the last mantra is removed, the page's empty-list popup text becomes visible.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.tvPopup).getVisibility());
    }

    @Test
    public void progressShowsWeekAndMonthAndOpensPlayer() throws IOException {
        // The extra days spread over the month; any that equal a week day already listed are
        // dropped by the set, so counts are not doubled, and TODAY.minusDays(4) may even fall in
        // the previous month, which the month filter skips.
        markDone(1, 3, MONDAY, MONDAY.plusDays(1), MONDAY.plusDays(3), MONDAY.plusDays(5), MONDAY.plusDays(6),
                TODAY.minusDays(4), TODAY.minusDays(2), TODAY.minusDays(1), TODAY.withDayOfMonth(1), TODAY.withDayOfMonth(2));
        DashboardScreen a = dashboard(false, 1);
        View v = openProgress(a).getView();
        TextView about = v.findViewById(R.id.tvAboutMantraCalender);
        waitFor(() -> about.getText().length() > 0);
        assertEquals("Om Shanti", text(v, R.id.tvSubCategoryNameMantraCalender));
        assertEquals("A chant for inner calm and a quiet mind.", about.getText().toString());
        assertServed(v.findViewById(R.id.ivSubCategoryMantraCalender));
        assertWeek(v.findViewById(R.id.weekLayoutFrag));
        // Counts done days in the half-open range from MONDAY to the next Monday. With the five
        // days marked above, the week shows 5 of 7.
        long week = done.stream().filter(d -> !d.isBefore(MONDAY) && d.isBefore(MONDAY.plusDays(7))).count();
        assertFigures(v, week, 7);

        ViewGroup month = v.findViewById(R.id.calenderFull);
        // Position 1 of the popup is the monthly view; it swaps the week strip for the month grid.
        pick(v, 1);
        assertEquals(View.VISIBLE, month.getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.weekLayoutFrag).getVisibility());
        // The month figures count only done days in this month and year, out of the month's
        // length; for 9 of 30 that gives 30% by integer division.
        assertFigures(v, done.stream().filter(d -> d.getMonth() == TODAY.getMonth() && d.getYear() == TODAY.getYear()).count(), TODAY.lengthOfMonth());
        // The loop starts at child 1 and leaves child 0 of the grid unchecked.
        for (int r = 1; r < month.getChildCount(); r++) {
            for (int c = 0; c < 7; c++) {
                ViewGroup cell = (ViewGroup) ((ViewGroup) month.getChildAt(r)).getChildAt(c);
                DayView day = cell.findViewById(R.id.dayView);
                LocalDate d = day.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                // Grid cells from neighbouring months, today and the days after it are skipped;
                // only earlier days of this month are compared with done.
                if (d.getMonth() != TODAY.getMonth() || !d.isBefore(TODAY)) continue;
                boolean on = done.contains(d);
                assertEquals(on, day.getBackground() != null && res(day.getBackground()) == R.drawable.tickxxxhdpi);
                // A left link needs the day before to be done as well, and the 1st never gets one
                // because its previous day lies in another month.
                assertLink(cell.findViewById(R.id.viewLeft), on && d.getDayOfMonth() > 1 && done.contains(d.minusDays(1)));
                assertLink(cell.findViewById(R.id.viewRight), on && done.contains(d.plusDays(1)));
            }
        }
        // Position 0 returns to the weekly view and its figures.
        pick(v, 0);
        assertEquals(View.GONE, month.getVisibility());
        assertFigures(v, week, 7);

        // With storage already granted, Play opens the player straight away without a permission
        // request.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        v.findViewById(R.id.tvPlayMantraCalender).performClick();
        idle();
        assertTrue(top(a) instanceof PlayMantraFragment);
    }

    @Test
    public void playAsksForStorageAgainOrOffersSettings() throws IOException {
        DashboardScreen a = dashboard(false, 1);
        View play = openProgress(a).getView().findViewById(R.id.tvPlayMantraCalender);
        play.performClick();
        // A denial with the rationale flag still set makes the app ask again, which shows up here
        // as a new permission request being started.
        answer(a, false, true);
        assertNotNull(shadowOf(a).peekNextStartedActivityForResult());
        // A denial with no rationale flag shows the settings popup; its yes button opens this
        // app's details page in system settings, and the progress page stays on top.
        answer(a, false, false);
        assertEquals(a.getString(R.string.permission), message());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cyvora.com.diya", settings.getDataString());
        assertTrue(top(a) instanceof CalenderMantraFragment);

        play.performClick();
        // This time the grant takes the user on to the player.
        answer(a, true, false);
        assertTrue(top(a) instanceof PlayMantraFragment);
    }

    @Test
    public void playerDownloadsPlaysCountsAndOffersReplay() throws IOException {
        // A plan is needed for the player to play; mantra 2 is expected to show a daily total of
        // 2.
        DashboardScreen a = dashboard(true, 2);
        // Registered before the player opens, so the downloaded file prepares as a two-second
        // track.
        hostAudio(2);
        View v = openPlayer(a);
        TextView name = v.findViewById(R.id.tvSubCategoryNamePlayMantra);
        waitFor(() -> name.getText().length() > 0);
        assertEquals(List.of("Lokah Samastah", "0", "2"), List.of(name.getText().toString(), text(v, R.id.tv_three), text(v, R.id.tv_total_time_playMantra)));
        assertServed(v.findViewById(R.id.ivSubCategoryPlayMantra));
        // A progress dialog covers the download. It closes only once the audio file has been
        // written, which happens before playback starts.
        Dialog buffering = ShadowDialog.getLatestDialog();
        assertTrue(buffering instanceof ProgressDialog);
        waitFor(() -> !buffering.isShowing());
        assertTrue(audio(2).length() > 0);
        waitFor(() -> player.isPlaying());
        ImageView play = v.findViewById(R.id.playButton);
        assertEquals(R.mipmap.pause, res(play.getDrawable()));

        // Pausing must also freeze the countdown: a second of clock time passes and tv_timer keeps
        // its value.
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.play_button, res(play.getDrawable()));
        String left = text(v, R.id.tv_timer);
        advance(1000);
        assertEquals(left, text(v, R.id.tv_timer));
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.pause, res(play.getDrawable()));
        advance(1000);
        assertNotEquals(left, text(v, R.id.tv_timer));

        // Close asks first; answering no leaves playback running.
        v.findViewById(R.id.iv_close_play_mantra).performClick();
        assertEquals(a.getString(R.string.close_playscreen), message());
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(player.isPlaying());

        // About one second of the track is left after the resumed second, so this completes the
        // first play; the count becomes 1 and the track starts over.
        advance(2000);
        waitFor(() -> player.isPlaying());
        assertEquals("1", text(v, R.id.tv_three));
        advance(500);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_timer).getVisibility());
        // The second completion reaches the quota of 2. Playback stops and the quota popup offers
        // skip and then replay.
        advance(1500);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_skip) != null);
        assertEquals("2", text(v, R.id.tv_three));
        assertFalse(player.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_skip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llReplay).performClick();
        assertTrue(player.isPlaying());
        // At the quota, close goes back without the confirmation popup. The test checks that the
        // player was ended and that all three analytics events were logged.
        v.findViewById(R.id.iv_close_play_mantra).performClick();
        idle();
        assertTrue(top(a) instanceof DashboardFragment);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(logged("play_mantra") && logged("pause_mantra") && logged("mantra_complete"));
    }

    @Test
    public void playerAsksBeforeClosingReusesAudioAndTakesFeedbackAtQuota() throws IOException {
        // With a quota of one play, a single two-second run is enough to reach it.
        DashboardScreen a = dashboard(true, 6);
        hostAudio(6);
        View first = openPlayer(a);
        waitFor(() -> player.isPlaying());
        // Closing mid-play and confirming with yes returns to the dashboard and logs stop_mantra.
        first.findViewById(R.id.iv_close_play_mantra).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        assertTrue(top(a) instanceof DashboardFragment);
        assertTrue(logged("stop_mantra"));

        // An old timestamp is set as a marker; because it survives the reopen, the cached file was
        // reused and not downloaded again.
        assertTrue(audio(6).setLastModified(1000000));
        View v = openPlayer(a);
        waitFor(() -> player.isPlaying());
        assertEquals(1000000, audio(6).lastModified());
        advance(2000);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvSubmitMantra) != null);
        assertEquals("1", text(v, R.id.tv_three));
        Dialog rate = ShadowDialog.getLatestDialog();
        // Submitting before any star is set only shows the feedbackSubmit prompt.
        rate.findViewById(R.id.tvSubmitMantra).performClick();
        assertEquals(a.getString(R.string.feedbackSubmit), message());
        ((RatingBar) rate.findViewById(R.id.feedbackRatingMantra)).setRating(4);
        assertEquals(a.getString(R.string.veryGood), ((TextView) rate.findViewById(R.id.etMessage)).getText().toString());
        rate.findViewById(R.id.tvSubmitMantra).performClick();
        waitFor(() -> "Thank you for your feedback.".equals(message()));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llHome).performClick();
        idle();
        assertTrue(top(a) instanceof DashboardFragment);
        RecyclerView list = a.findViewById(R.id.rv_myGoal_problem);
        // Today's cell on the My Mantras strip, found by Monday-based index, must show the tick
        // once the quota has been met.
        int today = DAYS[TODAY.getDayOfWeek().getValue() - 1];
        waitFor(() -> list.getChildCount() == 1 && res(list.getChildAt(0).findViewById(today).getBackground()) == R.drawable.tickxxxhdpi);

        View again = openPlayer(a);
        waitFor(() -> player.isPlaying());
        // Playing again after the quota keeps the track running, but the count stays at 1 and the
        // server still holds one play.
        advance(2000);
        assertTrue(player.isPlaying());
        assertEquals("1", text(again, R.id.tv_three));
        // Reads the server's record directly through the app's API client, not through the UI.
        assertEquals(1, api().get_mantra_details(6).execute().body().getAsJsonArray("data").get(0).getAsJsonObject().get("no_of_played").getAsInt());
        again.findViewById(R.id.iv_close_play_mantra).performClick();
        idle();
        assertTrue(top(a) instanceof DashboardFragment);
    }

    @Test
    public void playerWithoutDaysLeftOffersThePlans() throws IOException {
        // Without a plan, opening the player shows the plans popup in place of playback.
        DashboardScreen a = dashboard(false, 1);
        openPlayer(a);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.relative) != null);
        assertEquals(a.getString(R.string.subscription_plan_text), message());
        // Tapping the popup's relative view goes back to the dashboard, and no audio was
        // downloaded.
        ShadowDialog.getLatestDialog().findViewById(R.id.relative).performClick();
        idle();
        assertTrue(top(a) instanceof DashboardFragment);
        assertFalse(audio(1).exists());

        openPlayer(a);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.relative) != null);
        // Yes opens the plan screen, and half a second later the dashboard fragment is back on
        // top.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(AddSubscripitionScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        advance(500);
        assertTrue(top(a) instanceof DashboardFragment);
    }

    @Test
    public void playerOpenedFromReminderClosesToTheStart() throws IOException {
        Activity app = dashboard(true, 1);
        // The receiver posts a reminder for mantra 1; the test reads back the intent that the
        // notification's content intent would launch.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("mantraId", 1).putExtra("mantraName", "Om Shanti"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        hostAudio(1);
        // Launched from that intent, the dashboard goes straight into the player.
        DashboardScreen a = launch(DashboardScreen.class, open);
        waitFor(() -> player != null && player.isPlaying());
        // Closing a player opened from a reminder starts SplashScreen and finishes the dashboard.
        a.findViewById(R.id.iv_close_play_mantra).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void myBadgesDimInactiveOnesAndReloadWhenShownAgain() throws Exception {
        DashboardScreen a = dashboard(false);
        a.findViewById(R.id.ll_Badges).performClick();
        // The badges page loads after a 200 ms delay, so 300 ms lets that load run.
        advance(300);
        RecyclerView grid = a.findViewById(R.id.rvMyBadges);
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals(List.of("First Day", "Three Days", "One Week", "One Month"), texts(grid));
        assertServed(grid.getChildAt(0).findViewById(R.id.ivMyBadges));
        // With no plays recorded, all four badges are dimmed to half opacity.
        for (int i = 0; i < 4; i++) assertEquals(0.5f, grid.getChildAt(i).findViewById(R.id.ll_active).getAlpha(), 0.01);

        // A play recorded directly on the server activates the first badge for the reloads below.
        api().play_mantra(6, "00:00:02").execute();
        // Away and back twice before the first reload answers: each badge still shows once.
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.llMyGoal).performClick();
            a.findViewById(R.id.ll_Badges).performClick();
        }
        advance(300);
        waitFor(() -> grid.getChildCount() == 4 && grid.getChildAt(0).findViewById(R.id.ll_active).getAlpha() == 0);
        // Real time lets the late replies from the extra reloads arrive, and idle() delivers them.
        // The grid must still hold four badges with only the first lit.
        Thread.sleep(300);
        idle();
        assertEquals(4, grid.getAdapter().getItemCount());
        for (int i = 1; i < 4; i++) assertEquals(0.5f, grid.getChildAt(i).findViewById(R.id.ll_active).getAlpha(), 0.01);
    }

    @Test
    public void pagesShowNoStaleRowsAfterAFailedReloadAndLoadNothingOnceLeft() throws IOException {
        DashboardScreen a = dashboard(false, 1, 6);
        RecyclerView list = a.findViewById(R.id.rv_myGoal_problem);
        waitFor(() -> list.getChildCount() == 2);
        // The session has ended, so the reload that an added mantra asks for fails: no row is left to tap.
        api().logout(new TinyDB(a).getString("user_id"), "", "", "android").execute();
        // This broadcast asks the list to reload, as adding a mantra does.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("setMyGoal1"));
        waitFor(() -> "Your session is unknown or has ended. Please log in again.".equals(message()));
        advance(100);
        // After the failed reload the list must be empty, not still showing the old rows.
        assertEquals(0, list.getChildCount());
        // Left within the 200 ms before the badges page loads: the delayed load finds the page detached.
        a.findViewById(R.id.ll_Badges).performClick();
        // The page is destroyed before its delayed load fires; advancing past that delay must not
        // throw.
        destroy(a);
        advance(300);
    }

    @Test
    public void toursShowInPlaceOfTheFirstLoads() throws IOException {
        // Only the intro and the main tour are marked seen, so the My Mantras and My Badges tours
        // both show.
        seen(IntroPrefrence.INTRODUCTION, IntroPrefrence.showcaseMain);
        DashboardScreen a = dashboard(false);
        View sample = a.findViewById(R.id.llDummyMyGoal);
        RecyclerView list = a.findViewById(R.id.rv_myGoal_problem);
        assertEquals(View.VISIBLE, sample.getVisibility());
        tapTourTarget(a, sample);
        // While the tour runs, the list is not loaded: it has no adapter.
        assertTrue(list.getAdapter() == null);
        // Finishing the second tour step loads the real list and hides the sample row.
        tapTourTarget(a, sample.findViewById(R.id.iv_remove_mantra));
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, sample.getVisibility());
        assertEquals("You have not added any mantras yet.", text((View) list.getParent(), R.id.tvPopup));

        a.findViewById(R.id.ll_Badges).performClick();
        advance(300);
        View badge = a.findViewById(R.id.llDummyMyBadges);
        RecyclerView grid = a.findViewById(R.id.rvMyBadges);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge grid stays empty until its tour is finished, and then it fills to four.
        assertTrue(grid.getAdapter().getItemCount() == 0);
        tapTourTarget(a, a.findViewById(R.id.llDummyMyBadinner));
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, badge.getVisibility());
        IntroPrefrence intro = new IntroPrefrence(a);
        // Both tour keys are now stored with their own names as values, so they count as seen.
        assertEquals(List.of("showcaseMyMantra", "showcaseMyBadges"), List.of(intro.getString(IntroPrefrence.showcaseMyMantra), intro.getString(IntroPrefrence.showcaseMyBadges)));
    }

    /** Marks the intro and the given tours as seen (the app stores each key as its value). */
    private static void seen(String... keys) {
        // Clearing first means only the given keys are marked, so any tour not passed will show.
        IntroPrefrence intro = new IntroPrefrence(RuntimeEnvironment.getApplication());
        intro.clear();
        for (String key : keys) intro.putString(key, key);
    }

    /**
     * Logs the seed user in on the login screen, adds the mantras (and a plan when subscribed, as only a
     * test's own add_plan call can) through the app's API, and opens the dashboard.
     */
    private DashboardScreen dashboard(boolean subscribed, int... mantraIds) throws IOException {
        // The seed user's login must start the next activity before the API calls run, so they act
        // for the logged-in user.
        LoginScreen login = launch(LoginScreen.class);
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText(USER);
        ((EditText) login.findViewById(R.id.etPassLogin)).setText("secret123");
        login.findViewById(R.id.tvLoginButton).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        for (int id : mantraIds) api().add_mantra(id).execute();
        // Done after login and before the dashboard opens, so the dashboard's first load already
        // sees the mantras and plan.
        if (subscribed) api().add_plan("1", "").execute();
        return (DashboardScreen) follow(login);
    }

    private CalenderMantraFragment openProgress(DashboardScreen a) {
        RecyclerView list = a.findViewById(R.id.rv_myGoal_problem);
        // Waits for a row, opens the first one, and returns the top fragment; the cast fails if
        // another fragment is on top.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        idle();
        return (CalenderMantraFragment) top(a);
    }

    /** Picks an entry of the Weekly / Monthly popup. */
    private static void pick(View progress, int position) {
        progress.findViewById(R.id.weekMonth).performClick();
        // The options are read from the last popup window shown, so pick must be called right
        // after the tap opens it.
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.AuctionTimeList);
        options.performItemClick(null, position, position);
        idle();
    }

    private static void assertFigures(View progress, long completed, int total) {
        // The percent uses integer division on a long: 5 done of 7 gives 500 / 7 = 71, shown as
        // "71%".
        assertEquals(List.of(String.valueOf(completed), String.valueOf(total), completed * 100 / total + "%"), List.of(text(progress,
                R.id.tvDaysComplate), text(progress, R.id.tvTotalDays), text(progress, R.id.tvCompletePercentage)));
    }

    private static void assertLink(View connector, boolean shown) {
        // Cells without that connector are skipped instead of failing the test.
        if (connector != null) assertEquals(shown, connector.getVisibility() == View.VISIBLE);
    }

    /** The host's answer to the app's pending storage permission request. */
    private static void answer(DashboardScreen a, boolean grant, boolean askAgain) {
        // The app's permission request appears as an activity started for a result, carrying the
        // requested names as an extra.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(List.of(STORAGE), List.of(asked));
        // The app reads this flag to choose between asking again and offering settings.
        for (String p : STORAGE) shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(p, askAgain);
        if (grant) shadowOf(a.getApplication()).grantPermissions(STORAGE);
        else shadowOf(a.getApplication()).denyPermissions(STORAGE);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // One result code for each requested permission, in the same order; idle() then lets the
        // app act on the answer.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result, result}));
        idle();
    }

    /** Opens the progress of the first listed mantra and its player, the storage permissions granted. */
    private View openPlayer(DashboardScreen a) {
        // Granted in advance so Play opens the player without any request.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        openProgress(a).getView().findViewById(R.id.tvPlayMantraCalender).performClick();
        idle();
        return top(a).getView();
    }

    private static File audio(int mantraId) {
        // The app's cache path for a mantra's audio; tests create, date or check this file.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/Diya/mantraData/" + mantraId);
    }

    /** The host's media info of the cached audio: the server's two-second tone. */
    private static void hostAudio(int mantraId) {
        // Two seconds long with no preparation delay, keyed by the cached file's path, so it only
        // applies once the app plays from that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio(mantraId).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static void advance(long millis) {
        // Runs every task that falls due within the span while the clock moves forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the tour's target as a user does: a touch on the target's centre in the tour's overlay. */
    private static void tapTourTarget(Activity a, View target) {
        // The first wait lets the tour's overlay appear; the last lets it react to the tap.
        advance(1000);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The tour overlay is expected as the newest child of the window's decor view.
        View tour = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(tour instanceof TapTargetView);
        int[] at = new int[2], origin = new int[2];
        target.getLocationOnScreen(at);
        tour.getLocationOnScreen(origin);
        // Converts to the overlay's own coordinates. For example, a 100×50 target at screen (300,
        // 800) with the overlay at (0, 0) gives (350, 825).
        float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
        tour.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tour.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        advance(1000);
    }

    private static boolean logged(String event) {
        // The trailing space stops a name from also matching a longer event name that begins with
        // it.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event " + event + " "));
    }

    private APICall api() {
        return ServiceGenerator.CreateAPi(RuntimeEnvironment.getApplication());
    }

    /** Records the mantra's daily quota on each day. */
    private void markDone(int mantraId, int quota, LocalDate... days) {
        for (LocalDate d : days) {
            // Days already in the set are skipped, so each day is recorded once, at the full
            // quota.
            if (done.add(d)) server.recordPlays(USER, mantraId, d, quota);
        }
    }

    private void assertWeek(View strip) {
        for (int i = 0; i < 7; i++) {
            boolean on = done.contains(MONDAY.plusDays(i));
            assertEquals(on ? R.drawable.tickxxxhdpi : R.drawable.disable_date, res(strip.findViewById(DAYS[i]).getBackground()));
            if (i < 6) {
                // A link is shown on both sides only when day i and the day after it are both
                // done.
                boolean link = on && done.contains(MONDAY.plusDays(i + 1));
                assertEquals(link, strip.findViewById(RIGHT[i]).getVisibility() == View.VISIBLE);
                assertEquals(link, strip.findViewById(LEFT[i]).getVisibility() == View.VISIBLE);
            }
        }
    }

    private static int res(Drawable d) {
        // The resource id the drawable was inflated from, used to compare backgrounds and icons.
        return shadowOf(d).getCreatedFromResId();
    }

    /** Waits until Picasso has put the server's image (the orange placeholder) into the view; its batches wait 200 ms. */
    private void assertServed(ImageView v) {
        waitFor(() -> {
            // Each check advances 100 ms so that Picasso's 200 ms batch gets delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return v.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(24, 24) == 0xFFF2A541;
        });
    }

    private static Fragment top(DashboardScreen a) {
        // Whatever fragment currently fills the dashboard's container.
        return a.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    private static String message() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // Null when the latest dialog has no message view, as with the progress dialog.
        return message == null ? null : message.getText().toString();
    }

    private static void idle() {
        // Runs only tasks that are already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
