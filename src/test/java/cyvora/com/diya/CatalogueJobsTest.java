/*
 * Drives the app under Robolectric from login to the dashboard, then checks the dashboard's pages,
 * search suggestions, category screens, adding a mantra with or without a reminder, the daily
 * reminder alarms and the notifications they raise. Most tests first store intro flags, log the
 * seed user in and follow the splash chain to the dashboard, which sets dash. After that they act
 * through the fragment in the frame container, reached with top, waitTop and view. Server state is
 * changed directly with synchronous ServiceGenerator calls. Results are awaited with waitFor,
 * because responses arrive on worker threads and are posted to the main looper.
 */
package cyvora.com.diya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;

import cyvora.com.diya.Activity.DashboardScreen;
import cyvora.com.diya.Activity.LoginScreen;
import cyvora.com.diya.Activity.SplashScreen;
import cyvora.com.diya.Fragments.AddMantraFragment;
import cyvora.com.diya.Fragments.CategoryFragment;
import cyvora.com.diya.Fragments.DashboardFragment;
import cyvora.com.diya.Fragments.DrawerFragment;
import cyvora.com.diya.Fragments.PlayMantraFragment;
import cyvora.com.diya.Fragments.ReminderFragment;
import cyvora.com.diya.Fragments.SubCategoryFragment;
import cyvora.com.diya.Models.Category;
import cyvora.com.diya.Service.AlarmReceiver;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;

/** Dashboard, search, categories, adding a mantra, reminders and the reminder alarm. */
public class CatalogueJobsTest extends AppTestBase {

    /**
     * The application context the app itself runs in, so preferences, alarms and notifications
     * read through it are the app's own.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start, and by the notification test from its own controller; every view and fragment
     * helper reads it, so they only work after one of those.
     */
    private FragmentActivity dash;

    private void idle(long millis) {
        // Advances Robolectric's clock by millis and runs what falls due; idle(0) runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The seed user logs in on the login screen (which also schedules the alarms of their reminders). */
    private void login() {
        LoginScreen login = launch(LoginScreen.class);
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText("demo@diya.app");
        ((EditText) login.findViewById(R.id.etPassLogin)).setText("secret123");
        login.findViewById(R.id.tvLoginButton).performClick();
        // peekNextStartedActivity leaves the intent in place, so the login screen's next activity
        // is only detected, never launched; the app is entered afterwards through start.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /** Starts the app as the launcher does; a logged-in user lands on the dashboard. */
    private void start() {
        Activity current = launch(SplashScreen.class);
        idle(1000);
        // Follows the splash chain to its end, like AppStartTest, but without idling between
        // steps.
        for (Activity next = follow(current); next != null; next = follow(current)) current = next;
        // The cast only holds when the chain ends on a FragmentActivity, which is where a
        // logged-in user lands.
        dash = (FragmentActivity) current;
        idle(0);
    }

    /** A returning user (intro and the my-mantras / my-badges tours seen) logs in and starts the app. */
    private void dashboard(boolean searchTourSeen) {
        // The flags are written before login and start, so the dashboard finds them when it is
        // created.
        IntroPrefrence intro = new IntroPrefrence(app);
        intro.putString(IntroPrefrence.INTRODUCTION, "introduction");
        intro.putString(IntroPrefrence.showcaseMyMantra, "showcaseMyMantra");
        intro.putString(IntroPrefrence.showcaseMyBadges, "showcaseMyBadges");
        // Left unset when searchTourSeen is false, so the search page shows its tour;
        // searchTourShowsInPlaceOfTheFirstLoadOnly relies on this.
        if (searchTourSeen) intro.putString(IntroPrefrence.showcaseMain, "showcaseMain");
        login();
        start();
    }

    /**
     * Runs a Retrofit call synchronously on the test thread to change server state behind the app;
     * a non-2xx response or an I/O error fails the test.
     */
    private static void call(Call<JsonObject> call) {
        try {
            assertTrue(call.execute().isSuccessful());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private Fragment top() {
        // The loop keeps the last fragment in frameContainer that the manager lists, so when
        // several share the container the one listed last is taken.
        Fragment top = null;
        for (Fragment f : dash.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.frameContainer) top = f;
        }
        return top;
    }

    private <T extends Fragment> T waitTop(Class<T> type) {
        // Idling first lets pending fragment transactions commit before polling starts.
        idle(0);
        waitFor(() -> type.isInstance(top()));
        return type.cast(top());
    }

    private <T extends View> T view(int id) {
        // requireView throws while the top fragment has no view, so callers only use this after
        // waitTop.
        return top().requireView().findViewById(id);
    }

    private ViewPager pager() {
        return dash.findViewById(R.id.vertical_viewpager);
    }

    private void bottom(int id) {
        dash.findViewById(id).performClick();
        // The one-second idle lets the page change and any reload it starts run.
        idle(1000);
    }

    private static View find(View v, Predicate<View> match) {
        // Pre-order depth-first search that returns the first match, or null when no view matches.
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    private void tapText(int list, String text) {
        View v = find(view(list), t -> t instanceof TextView && text.contentEquals(((TextView) t).getText()));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle(0);
    }

    /** Waits until the list shows exactly these texts. */
    private void waitTexts(int list, String... expected) {
        // Compares in order and in full, so an extra, missing or reordered row keeps waiting.
        waitFor(() -> texts(view(list)).equals(Arrays.asList(expected)));
    }

    /** Runs the main looper until no call of the app is in flight (each shows a loading dialog meanwhile). */
    private void settle() {
        // The first idle lets calls start and their dialogs show; after that, every dialog shown
        // so far must be dismissed.
        idle(500);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private AutoCompleteTextView searchBox() {
        return dash.findViewById(R.id.auto_search);
    }

    /** Opens the search page and waits for the suggestions it loads. */
    private void search() {
        ListAdapter before = searchBox().getAdapter();
        // Suggestions are reloaded, with a new adapter, only when the page changes from another
        // page to search; when search is already showing there is nothing to wait for.
        boolean reloads = pager().getCurrentItem() != 0;
        bottom(R.id.llSearch);
        if (reloads) waitFor(() -> searchBox().getAdapter() != before);
    }

    /** Types into the search box and returns the names it suggests once its filter has published. */
    private List<String> type(String text) {
        AutoCompleteTextView box = searchBox();
        waitFor(() -> box.getAdapter() != null);
        // A one-element array, so the anonymous observer can set a flag that the lambda below
        // reads.
        boolean[] published = {false};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // A filter publishes through either notification, so both count as published.
                published[0] = true;
            }

            @Override
            public void onInvalidated() {
                published[0] = true;
            }
        };
        // Registered before setText, so a publish that happens at once is not missed.
        box.getAdapter().registerDataSetObserver(observer);
        box.requestFocus();
        box.setText(text);
        waitFor(() -> published[0]);
        // Unregistered so that later filters do not flip this flag and registrations do not pile
        // up on the adapter.
        box.getAdapter().unregisterDataSetObserver(observer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            // The adapter holds Category objects; the names are read from them in adapter order.
            names.add(((Category) box.getAdapter().getItem(i)).getmCategoryName());
        }
        return names;
    }

    /** Types and picks a suggestion from the dropdown. */
    private void pick(String text, String name) {
        // indexOf gives -1 when the name is not suggested.
        int position = type(text).indexOf(name);
        AutoCompleteTextView box = searchBox();
        // The dropdown must be showing for setListSelection and performCompletion to act on a row.
        box.showDropDown();
        idle(0);
        box.setListSelection(position);
        box.performCompletion();
        idle(0);
        // The app empties the box once a suggestion is taken, so an empty box shows that the pick
        // was handled.
        assertEquals("", box.getText().toString());
    }

    private AddMantraFragment openMantra(String name) {
        search();
        // The mantra is typed by its full name and that same name is picked.
        pick(name, name);
        return waitTop(AddMantraFragment.class);
    }

    private String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text of the latest dialog's message view; null when there is no dialog, it is
        // dismissed, or it has no such view, as a loading dialog does.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.message) != null
                ? ((TextView) dialog.findViewById(R.id.message)).getText().toString() : null;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void assertPage(int page) {
        assertEquals(page, pager().getCurrentItem());
        // The selected entry has its icon at full alpha and dark label text, the other two half
        // alpha and medium text; for page 2 that means badges at 1 and search and my goal at 0.5.
        int[] icons = {R.id.ivSearchBottom, R.id.ivMyGoalBottom, R.id.ivBadgesBottom};
        int[] labels = {R.id.tvSearchBottom, R.id.tvMyGoalBottom, R.id.tvBadgesBottom};
        for (int i = 0; i < 3; i++) {
            assertEquals(i == page ? 1f : .5f, dash.findViewById(icons[i]).getAlpha(), 0.01);
            int colour = app.getColor(i == page ? R.color.textColorDark : R.color.textColorMedium);
            assertEquals(colour, ((TextView) dash.findViewById(labels[i])).getCurrentTextColor());
        }
    }

    /** Drags a finger up the pager, which pages it down. */
    private void swipeUp() {
        ViewPager pager = pager();
        // The finger starts in the middle, 80% of the way down the pager.
        float x = pager.getWidth() / 2f, y = pager.getHeight() * 0.8f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time; each step moves 6% of the height upwards, so on a
            // 1000-pixel pager the finger goes from y=800 to y=200 and ends with ACTION_UP.
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y - i * pager.getHeight() * 0.06f, 0));
            // A 16 ms gap between events, about one frame, gives the pager a real velocity to
            // judge the fling.
            idle(16);
        }
        // Lets the settle scroll finish before the page is checked.
        idle(1000);
    }

    @Test
    public void dashboardSwitchesPagesAndOpensTheDrawer() {
        dashboard(true);
        // Waits until the app has stored a value other than "-1"; the seed user then has zero days
        // left and zero in total.
        waitFor(() -> !new TinyDB(app).getString("expire_days").equals("-1"));
        assertEquals("0", new TinyDB(app).getString("expire_days"));
        assertEquals("0", new TinyDB(app).getString("total_days"));

        assertTrue(top() instanceof DashboardFragment);
        // The dashboard opens on the middle page, my goal.
        assertEquals(1, pager().getCurrentItem());
        bottom(R.id.ll_Badges);
        assertPage(2);
        bottom(R.id.llSearch);
        assertPage(0);
        // From the search page, an upward drag moves the pager on to page 1.
        swipeUp();
        assertPage(1);

        bottom(R.id.llSearch);
        // Sent while the search page shows: the broadcast brings the pager to page 1, and settle
        // waits out the call it triggers.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("setMyGoal"));
        settle();
        assertEquals(1, pager().getCurrentItem());

        // A mantra is added on the server behind the app; the next broadcast makes the my-goal
        // page reload until it shows Gayatri.
        call(ServiceGenerator.CreateAPi(app).add_mantra(6));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("setMyGoal"));
        waitFor(() -> texts(pager()).contains("Gayatri"));

        dash.findViewById(R.id.menu).performClick();
        waitTop(DrawerFragment.class);
    }

    @Test
    public void subscriptionDaysAreStoredAndReminderAlarmsStopWithoutDaysLeft() {
        dashboard(true);
        // A reminder added on the server is only scheduled by the next login, which gives one
        // alarm; with no days left, starting the app then cancels it.
        call(ServiceGenerator.CreateAPi(app).add_mantra(1, "7:0:00"));
        login();
        waitFor(() -> alarms().size() == 1);
        start();
        waitFor(() -> alarms().isEmpty());
        assertEquals("0", new TinyDB(app).getString("expire_days"));

        // After the plan is added, a new login schedules the alarm again, and start stores 30 for
        // both expire_days and total_days and keeps the alarm.
        call(ServiceGenerator.CreateAPi(app).add_plan("1", "tok_visa"));
        login();
        waitFor(() -> alarms().size() == 1);
        start();
        waitFor(() -> new TinyDB(app).getString("expire_days").equals("30"));
        assertEquals("30", new TinyDB(app).getString("total_days"));
        assertEquals(1, alarms().size());
    }

    @Test
    public void searchOpensMantrasCategoriesAndTheCategoryList() {
        dashboard(true);
        search();
        // The suggestions come back in the order the adapter holds them, not sorted by name.
        assertEquals(Arrays.asList("Om Shanti", "Om Namah Shivaya", "Om Gam Ganapataye Namah"), type("om"));
        pick("om", "Om Namah Shivaya");
        AddMantraFragment mantra = waitTop(AddMantraFragment.class);
        assertEquals("Om Namah Shivaya", ((TextView) view(R.id.tvSubCategoryNameMantra)).getText().toString());
        // The picked mantra's id reaches the fragment in its arguments.
        assertEquals(4, mantra.requireArguments().getInt("mantraId"));
        view(R.id.iv_back_addMantra).performClick();

        // Picking a category rather than a mantra opens its list of mantras.
        pick("pea", "Peace");
        waitTop(SubCategoryFragment.class);
        waitTexts(R.id.rvSubCategory, "Om Shanti", "Lokah Samastah");
        view(R.id.iv_back_subScreen).performClick();

        dash.findViewById(R.id.tv_search_by_category).performClick();
        waitTop(CategoryFragment.class);
    }

    @Test
    @Config(shadows = AccountJobsTest.WorkerThreadFilter.class)
    public void suggestionsFilterIgnoringCaseAndDoNotDoubleOnReload() throws InterruptedException {
        dashboard(true);
        search();
        List<String> withA = Arrays.asList("Peace", "Health", "Om Shanti", "Lokah Samastah", "Mahamrityunjaya",
                "Om Namah Shivaya", "Om Gam Ganapataye Namah", "Gayatri");
        // All eight names containing an "a" in any case, from both categories and mantras.
        assertEquals(withA, type("a"));
        // Typing on: until the worker's matches are published, the list keeps the rows it shows.
        searchBox().setText("SS");
        // The test thread sleeps in real time without running the looper, so the old list stays in
        // place while the worker filters.
        Thread.sleep(300);
        assertEquals(withA.size(), searchBox().getAdapter().getCount());
        waitFor(() -> searchBox().getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Success"), type("SS"));
        // Matching ignores case and is by substring: "tA" matches the "ta" in "Samastah" and
        // "Ganapataye", while "Om Shanti" has only "ti" and is left out.
        assertEquals(Arrays.asList("Lokah Samastah", "Om Gam Ganapataye Namah"), type("tA"));
        assertTrue(type("xyz").isEmpty());

        // Leaving the page and coming back reloads the suggestions; the same eight names, not
        // sixteen, show that the reload replaces the list.
        bottom(R.id.llMyGoal);
        search();
        assertEquals(withA, type("a"));
    }

    @Test
    public void searchTourShowsInPlaceOfTheFirstLoadOnly() {
        dashboard(false);
        bottom(R.id.llSearch);
        idle(2000);
        // With the tour unseen, the first visit shows the tour instead of loading suggestions, so
        // there is still no adapter after two seconds.
        assertNull(searchBox().getAdapter());
        tapTourTarget(R.id.auto_search);
        tapTourTarget(R.id.tv_search_by_category);
        // Tapping through both targets stores the flag, and the suggestions that were held back
        // are loaded.
        assertEquals("showcaseMain", new IntroPrefrence(app).getString(IntroPrefrence.showcaseMain));
        assertEquals(Arrays.asList("Success"), type("ss"));

        bottom(R.id.llMyGoal);
        search();
        // On a later visit the flag is set, so no tour appears and suggestions load as usual.
        assertNull(tourView());
        assertEquals(Arrays.asList("Success"), type("ss"));
    }

    private View tourView() {
        return find(dash.getWindow().getDecorView(), v -> v instanceof TapTargetView);
    }

    /** Taps the middle of the tour's target, as a user does to move on. */
    private void tapTourTarget(int id) {
        idle(2000);
        View tour = tourView();
        assertNotNull(tour);
        View target = dash.findViewById(id);
        int[] at = new int[2], origin = new int[2];
        target.getLocationOnScreen(at);
        tour.getLocationOnScreen(origin);
        // The target's centre in tour-view coordinates: a 200x40 target at screen (100,300) with
        // the tour at (0,50) gives (200,270).
        float x = at[0] + target.getWidth() / 2f - origin[0], y = at[1] + target.getHeight() / 2f - origin[1];
        tour.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and then up 10 ms later at the same point make a tap rather than a drag.
        tour.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(2000);
    }

    @Test
    public void categoriesListOnlyCategoriesAndOpenTheirMantras() {
        dashboard(true);
        search();
        dash.findViewById(R.id.tv_search_by_category).performClick();
        waitTop(CategoryFragment.class);
        // The category page lists only the three categories, none of the mantras.
        waitTexts(R.id.rv_category_list, "Peace", "Health", "Success");

        tapText(R.id.rv_category_list, "Health");
        waitTop(SubCategoryFragment.class);
        assertEquals("Health", ((TextView) view(R.id.tvCategoryNameSubScreen)).getText().toString());
        waitTexts(R.id.rvSubCategory, "Mahamrityunjaya", "Om Namah Shivaya");

        tapText(R.id.rvSubCategory, "Mahamrityunjaya");
        AddMantraFragment mantra = waitTop(AddMantraFragment.class);
        assertEquals(Arrays.asList("Mahamrityunjaya", "A chant for healing, strength and long life."),
                Arrays.asList(((TextView) view(R.id.tvSubCategoryNameMantra)).getText().toString(),
                        ((TextView) view(R.id.tvAboutMantra)).getText().toString()));
        // The image URL reaches the mantra page in its arguments.
        assertTrue(mantra.requireArguments().getString("mantraImageUrl").endsWith("/files/img/mantra-3.png"));
        ImageView image = view(R.id.ivSubCategoryMantra);
        // Picasso hands results over in batches 200 ms later on its own looper, which runs on Robolectric's clock.
        waitFor(() -> {
            // Idling inside the condition advances Robolectric's clock by 50 ms each round, so
            // Picasso's batch is eventually delivered.
            idle(50);
            return image.getDrawable() != null;
        });

        // Back steps go one page at a time: mantra to category, then category to the category
        // list.
        view(R.id.iv_back_addMantra).performClick();
        waitTop(SubCategoryFragment.class);
        view(R.id.iv_back_subScreen).performClick();
        waitTop(CategoryFragment.class);
        view(R.id.ivCategoryMenu).performClick();
        waitTop(DrawerFragment.class);
    }

    @Test
    public void addingAMantraOpensTheReminderOrShowsTheServersMessage() {
        dashboard(true);
        // The mantra is put on the user's list behind the app, so adding it from its page returns
        // the server's message in a dialog and the page stays open.
        call(ServiceGenerator.CreateAPi(app).add_mantra(1));
        openMantra("Om Shanti");
        view(R.id.tvAddMantra).performClick();
        waitFor(() -> "Om Shanti is already added to your mantras.".equals(latestDialogText()));
        assertTrue(top() instanceof AddMantraFragment);
        // Dismissed with yes before going back, so the next dialog found is a new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        view(R.id.iv_back_addMantra).performClick();

        // A mantra not yet on the list opens the reminder page for it instead.
        openMantra("Gayatri");
        view(R.id.tvAddMantra).performClick();
        waitTop(ReminderFragment.class);
        assertEquals("Gayatri", ((TextView) view(R.id.tvSubCategoryNameReminder)).getText().toString());
    }

    private void openReminder(String name) {
        openMantra(name);
        view(R.id.tvAddMantra).performClick();
        waitTop(ReminderFragment.class);
    }

    private void assertBackOnMyMantras(String added) {
        // Saving clears the fragment back stack, returns to my goal on page 1, and the list
        // reloads until it shows the added mantra.
        waitTop(DashboardFragment.class);
        assertEquals(0, dash.getSupportFragmentManager().getBackStackEntryCount());
        idle(500);
        assertEquals(1, pager().getCurrentItem());
        waitFor(() -> texts(pager()).contains(added));
    }

    @Test
    public void skipAndSaveWithTheToggleOffAddWithoutReminder() {
        dashboard(true);
        openReminder("Gayatri");
        // Skip adds the mantra without a reminder, confirms with a toast and returns to my
        // mantras.
        view(R.id.skip).performClick();
        waitFor(() -> "Gayatri has been added to your mantras.".equals(ShadowToast.getTextOfLatestToast()));
        assertBackOnMyMantras("Gayatri");

        openReminder("Om Shanti");
        assertEquals(View.VISIBLE, view(R.id.timePicker).getVisibility());
        // Turning the toggle off hides both the picker and the set-time label, and turning it on
        // shows them again; the third tap leaves it off, so saving adds no alarm.
        view(R.id.toggleReminder).performClick();
        assertEquals(View.INVISIBLE, view(R.id.timePicker).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.setTime).getVisibility());
        view(R.id.toggleReminder).performClick();
        assertEquals(View.VISIBLE, view(R.id.timePicker).getVisibility());
        view(R.id.toggleReminder).performClick();
        view(R.id.tvSaveAddMantra).performClick();
        waitFor(() -> "Om Shanti has been added to your mantras.".equals(ShadowToast.getTextOfLatestToast()));
        assertBackOnMyMantras("Om Shanti");
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void saveWithATimeSchedulesADailyAlarmForEachReminder() {
        dashboard(true);
        Calendar now = Calendar.getInstance();
        // Two times two hours either side of now: one already past today and one still to come.
        Calendar before = (Calendar) now.clone(), after = (Calendar) now.clone();
        before.add(Calendar.HOUR_OF_DAY, -2);
        after.add(Calendar.HOUR_OF_DAY, 2);
        // The existing reminder's time is built as H:M:00 without zero padding, for example
        // 8:5:00.
        call(ServiceGenerator.CreateAPi(app).add_mantra(1, before.get(Calendar.HOUR_OF_DAY) + ":" + before.get(Calendar.MINUTE) + ":00"));

        openReminder("Gayatri");
        TimePicker picker = view(R.id.timePicker);
        picker.setHour(after.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(after.get(Calendar.MINUTE));
        view(R.id.tvSaveAddMantra).performClick();
        // The reminder dialog only appears once the save has been handled.
        waitFor(() -> app.getString(R.string.reminderPop).equals(latestDialogText()));

        List<String> names = new ArrayList<>();
        // The alarm list holds the existing reminder's alarm as well as the new one, each a daily
        // RTC_WAKEUP alarm whose intent goes to AlarmReceiver.
        for (ScheduledAlarm alarm : alarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            names.add(intent.getStringExtra("mantraName"));
            // The first run is the next time the reminder's H:M:00 comes: tomorrow for a time already past.
            long hours = intent.getIntExtra("mantraId", 0) == 1 ? 22 : 2;
            // At 10:30:15, for example, the past reminder fires tomorrow at 8:30:00, 22 hours less
            // 15 seconds ahead, and the new one at 12:30:00, 2 hours less 15 seconds; the dropped
            // seconds are why the window is one minute wide.
            long ahead = alarm.getTriggerAtMs() - now.getTimeInMillis();
            assertEquals(0, alarm.getTriggerAtMs() % 60000);
            assertTrue(ahead > hours * AlarmManager.INTERVAL_HOUR - 60000 && ahead <= hours * AlarmManager.INTERVAL_HOUR);
        }
        // Sorted because the order in which the alarms are listed is not what is being checked.
        names.sort(null);
        assertEquals(Arrays.asList("Gayatri", "Om Shanti"), names);

        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertBackOnMyMantras("Gayatri");
    }

    @Test
    public void reminderAlarmNotifiesLoggedInUsersAndOpensThePlayer() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sent before anyone has logged in, the alarm's broadcast posts no notification.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("mantraId", 3));
        idle(0);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        new IntroPrefrence(app).putString(IntroPrefrence.INTRODUCTION, "introduction");
        login();
        call(ServiceGenerator.CreateAPi(app).add_mantra(3, "7:20:00"));
        call(ServiceGenerator.CreateAPi(app).add_mantra(5, "19:35:00"));
        // Reminders added on the server are only scheduled by the next login, which gives two
        // alarms.
        login();
        waitFor(() -> alarms().size() == 2);
        try {
            for (ScheduledAlarm alarm : alarms()) {
                // Sending each alarm's PendingIntent fires it at once, as reaching its time would.
                alarm.operation.send();
            }
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle(0);
        // Each notification opens its own mantra.
        Map<Integer, Intent> opens = new TreeMap<>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            assertEquals("Default", notification.getChannelId());
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(DashboardScreen.class.getName(), open.getComponent().getClassName());
            opens.put(open.getIntExtra("mantraId", 0), open);
        }
        assertEquals(Arrays.asList(3, 5), new ArrayList<>(opens.keySet()));
        assertNotNull(notifications.getNotificationChannel("Default"));
        Intent open = opens.get(3);

        // A device's player reports start() before a source as an error; Robolectric's would throw.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        // Built directly from the notification's intent, with its own controller kept here so it
        // can be recreated below; launch and its bookkeeping are not used.
        ActivityController<DashboardScreen> screen = Robolectric.buildActivity(DashboardScreen.class, open).setup();
        dash = screen.get();
        PlayMantraFragment player = waitTop(PlayMantraFragment.class);
        assertEquals(3, player.requireArguments().getInt("mantraId"));
        assertTrue(player.requireArguments().getBoolean("isFromNotification"));
        waitFor(() -> texts(player.requireView()).contains("Mahamrityunjaya"));
        // Turned while open: the restored player is the only one.
        dash = screen.recreate().get();
        PlayMantraFragment restored = waitTop(PlayMantraFragment.class);
        waitFor(() -> texts(restored.requireView()).contains("Mahamrityunjaya"));
        // Exactly one player after recreation shows that the intent's extras did not add a second
        // player beside the restored one.
        assertEquals(1, dash.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PlayMantraFragment).count());
    }
}
