/*
 * Robolectric tests of the drawer and the settings screens it opens: profile and profile editing,
 * feedback, plans, badges overview, the text pages, changing the password, and the messaging token
 * service. openDrawer logs in as a returning user, can buy a plan, follows on to the dashboard and
 * opens the menu; it stores the dashboard in a field that open() then uses to tap drawer items and
 * follow the activity they start. Popups are told apart by capturing the latest dialog before an
 * action and accepting only a newer one that is showing. tap() idles the main looper after each
 * click so the click handlers' posted work has run before the test looks.
 */
package cyvora.com.diya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cyvora.com.diya.Activity.AboutUsScreen;
import cyvora.com.diya.Activity.AddSubscripitionScreen;
import cyvora.com.diya.Activity.BadgesOverviewScreen;
import cyvora.com.diya.Activity.ChangePassScreen;
import cyvora.com.diya.Activity.DashboardScreen;
import cyvora.com.diya.Activity.FeedbackScreen;
import cyvora.com.diya.Activity.LoginScreen;
import cyvora.com.diya.Activity.ManageProfileScreen;
import cyvora.com.diya.Activity.MantraFeedback;
import cyvora.com.diya.Activity.PrivacyPolicyScreen;
import cyvora.com.diya.Activity.ProfileScreen;
import cyvora.com.diya.Activity.TermsAndConditionScreen;
import cyvora.com.diya.Service.MyFirebaseMessaging;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;

public class SettingsJobsTest extends AppTestBase {

    /**
     * The same application instance that every screen and TinyDB in these tests share.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openDrawer; open() fails with a null dashboard if it has not run.
     */
    private DashboardScreen dashboard;

    /** Logs in through LoginScreen as a returning user; the login screen when it moved on, else null. */
    private Activity logIn(String password) {
        IntroPrefrence intro = new IntroPrefrence(app);
        // Marking every intro and tour as seen keeps tour overlays off the screens under test.
        for (String key : new String[] {"introduction", "showcaseMain", "showcaseMyMantra", "showcaseMyBadges"}) {
            intro.putString(key, key);
        }
        LoginScreen login = launch(LoginScreen.class);
        type(login, R.id.etEmailLogin, "demo@diya.app");
        type(login, R.id.etPassLogin, password);
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.tvLoginButton).performClick();
        // Stops waiting on whichever comes first: the next activity starting, or a popup newer
        // than the one captured before the tap.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || message(before) != null);
        return shadowOf(login).peekNextStartedActivity() == null ? null : login;
    }

    /** The message of the popup shown since {@code before}, null while none is. */
    private static String message(Dialog before) {
        Dialog d = ShadowDialog.getLatestDialog();
        // An earlier popup or one already closed counts as none, so a stale message cannot pass as
        // the answer.
        View m = d == null || d == before || !d.isShowing() ? null : d.findViewById(R.id.message);
        return m == null ? null : ((TextView) m).getText().toString();
    }

    private String awaitMessage(Dialog before) {
        waitFor(() -> message(before) != null);
        return message(before);
    }

    private static void tap(View v) {
        v.performClick();
        // Idling after the click runs whatever the click posted, so the test sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A logged-in user on the dashboard (with the monthly plan bought when asked) opens the drawer. */
    private void openDrawer(boolean plan) throws Exception {
        Activity login = logIn("secret123");
        // The plan is bought after login and before the dashboard opens, so the dashboard loads
        // with it.
        if (plan) ServiceGenerator.CreateAPi(app).add_plan("1", "card").execute();
        dashboard = (DashboardScreen) follow(login);
        // Waits until the dashboard has stored days left, which the drawer's days-left figures
        // read.
        waitFor(() -> !new TinyDB(app).getString("expire_days").equals("-1"));
        tap(dashboard.findViewById(R.id.menu));
    }

    private Activity open(int item) {
        tap(dashboard.findViewById(item));
        // Returns the activity the drawer item started, which each test then checks.
        return follow(dashboard);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static int progress(Activity a) {
        return ((ProgressBar) a.findViewById(R.id.progress_bar_subscription)).getProgress();
    }

    /** Waits for the image Picasso loaded (not its placeholder or error image); it hands results on in 200 ms batches. */
    private void awaitPicture(ImageView view, int width) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Placeholder and error images are not PicassoDrawable; the width check tells the
            // loaded picture apart from another loaded one.
            return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
        });
    }

    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // A RecyclerView outside a laid-out window has no children; an explicit measure and layout
        // make it bind its rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    @Test
    public void drawerShowsStoredUserAndOpensEachScreen() throws Exception {
        openDrawer(true);
        assertEquals("Demo User", text(dashboard, R.id.tv_userName));
        // With the monthly plan bought, the drawer shows 30 days left, and the bar is full at 30
        // of 30.
        assertEquals("30", text(dashboard, R.id.tv_daysLeft));
        assertEquals(100, progress(dashboard));
        int[] items = {R.id.tv_manageProfile, R.id.tv_changePassword, R.id.tv_addSubscription, R.id.tv_badgesOverview,
                R.id.tv_feedback, R.id.tv_aboutUs, R.id.tv_privacyPolicy, R.id.tv_termsAndCondition};
        Class<?>[] screens = {ProfileScreen.class, ChangePassScreen.class, AddSubscripitionScreen.class,
                BadgesOverviewScreen.class, FeedbackScreen.class, AboutUsScreen.class, PrivacyPolicyScreen.class,
                TermsAndConditionScreen.class};
        // Each item opens its own screen while the dashboard stays underneath, so the next item
        // can be tapped.
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], open(items[i]).getClass());
        }
        // Back closes the drawer: its user name view is gone and the menu button is visible again.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dashboard.findViewById(R.id.tv_userName));
        assertTrue(dashboard.findViewById(R.id.menu).isShown());
    }

    @Test
    public void withoutPlanDrawerShowsNoDaysAndProfileHidesPlan() throws Exception {
        openDrawer(false);
        // Without a plan the drawer shows no days left and an empty bar.
        assertEquals("0", text(dashboard, R.id.tv_daysLeft));
        assertEquals(0, progress(dashboard));
        tap(dashboard.findViewById(R.id.iv_back_setting));
        assertNull(dashboard.findViewById(R.id.tv_userName));
        // The bar is days left against total days, truncated: 12 of 30 is 40 %, 10 of 30 is 33 %.
        for (int[] days : new int[][] {{12, 30, 40}, {10, 30, 33}, {5, 0, 0}}) {
            new TinyDB(app).putString("expire_days", "" + days[0]);
            new TinyDB(app).putString("total_days", "" + days[1]);
            tap(dashboard.findViewById(R.id.menu));
            assertEquals(days[2], progress(dashboard));
            dashboard.onBackPressed();
        }
        tap(dashboard.findViewById(R.id.menu));
        Activity profile = open(R.id.tv_manageProfile);
        // The profile fills in from the server; once it has, the plan section is hidden for a user
        // without a plan.
        waitFor(() -> text(profile, R.id.etfirstNameMangePr).length() > 0);
        assertEquals(View.GONE, profile.findViewById(R.id.plan).getVisibility());
    }

    @Test
    public void profileShowsUserPlanAndPictureAndEditOpensManageProfile() throws Exception {
        openDrawer(true);
        Activity profile = open(R.id.tv_manageProfile);
        waitFor(() -> text(profile, R.id.etfirstNameMangePr).length() > 0);
        assertEquals("Demo User", text(profile, R.id.etfirstNameMangePr));
        assertEquals("demo@diya.app", text(profile, R.id.etemailManagePr));
        // The plan's price and description come from the plan bought in openDrawer.
        assertEquals("₹ 199 / month", text(profile, R.id.price));
        assertEquals("Unlimited mantra plays for 30 days.", text(profile, R.id.desc));
        assertTrue(profile.findViewById(R.id.plan).isShown());
        // The server's profile picture is 48 pixels wide.
        awaitPicture(profile.findViewById(R.id.ivProfilePic), 48);
        tap(profile.findViewById(R.id.editProfile));
        // Edit finishes the profile screen and starts ManageProfileScreen.
        assertTrue(profile.isFinishing());
        assertEquals(ManageProfileScreen.class, follow(profile).getClass());
    }

    /** The gallery (MediaStore) as a device has it: the picked image's row with its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set before the provider is registered; every query answers with this file path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with a _data column holding the picked file's path, whatever the query asks
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void editProfileChecksFieldsUploadsPictureAndProfileShowsThem() throws Exception {
        openDrawer(false);
        Activity profile = open(R.id.tv_manageProfile);
        tap(profile.findViewById(R.id.editProfile));
        ManageProfileScreen edit = (ManageProfileScreen) follow(profile);
        waitFor(() -> text(edit, R.id.etPhoneManage).length() > 0);
        assertEquals("Demo", text(edit, R.id.etFirstNameManage));
        assertEquals("Pune, Maharashtra, India", text(edit, R.id.etLocationManage));
        assertEquals("1-1-1990", text(edit, R.id.etDobManage));
        assertEquals("Female", text(edit, R.id.etGenderManage));

        int[] fields = {R.id.etFirstNameManage, R.id.etLastNameManage, R.id.etLocationManage, R.id.etDobManage,
                R.id.etGenderManage, R.id.etPhoneManage};
        // A null value marks a field filled through a picker instead of typing: date of birth and
        // gender.
        String[] values = {"Asha", "Rao", "Goa, India", null, null, "98765"};
        for (int id : fields) type(edit, id, "");
        // Each save flags only the first empty field in this order; filling it lets the next save
        // reach the following field.
        for (int i = 0; i < fields.length; i++) {
            tap(edit.findViewById(R.id.tvSaveProfile));
            assertTrue(((EditText) edit.findViewById(fields[i])).getError() != null);
            if (values[i] != null) {
                type(edit, fields[i], values[i]);
                continue;
            }
            tap(edit.findViewById(fields[i]));
            if (fields[i] == R.id.etDobManage) {
                DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                // DatePicker months count from zero, so month 2 is March; the field shows 5 March
                // 2000 as "5-3-2000".
                picker.updateDate(2000, 2, 5);
                tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
            } else {
                ListView choices = shadowOf(app).getLatestPopupWindow().getContentView()
                        .findViewById(R.id.AuctionTimeList);
                // Position 2 of the gender popup gives "Other".
                choices.performItemClick(null, 2, 2);
            }
        }
        assertEquals("5-3-2000", text(edit, R.id.etDobManage));
        assertEquals("Other", text(edit, R.id.etGenderManage));
        tap(edit.findViewById(R.id.tvSaveProfile));
        // A five-digit phone fails the ten-digit check even with every other field filled.
        assertEquals("Phone Number Should 10 Digit", ((EditText) edit.findViewById(R.id.etPhoneManage)).getError().toString());
        type(edit, R.id.etPhoneManage, "9123456789");

        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 20×10 PNG written to a temp file gives the gallery row a real image to point at.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        // Registered under the media authority, so the picked content URI resolves to Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // The content resolver serves the picked URI's bytes from memory, while Gallery answers
        // its path.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        // Tapping the picture asks for read storage first; only after the granted result does the
        // app start the gallery pick.
        tap(edit.findViewById(R.id.ivProfilePicManage));
        String[] asked = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        shadowOf(app).grantPermissions(asked);
        edit.onRequestPermissionsResult(shadowOf(edit).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The chosen picture is shown once it is loaded, at width 10.
        awaitPicture(edit.findViewById(R.id.ivProfilePicManage), 10);

        Dialog before = ShadowDialog.getLatestDialog();
        tap(edit.findViewById(R.id.tvSaveProfile));
        // The save reaches the server, and yes on its popup finishes the edit screen.
        assertEquals("Your profile has been updated.", awaitMessage(before));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        assertTrue(edit.isFinishing());
        Activity updated = follow(edit);
        // The following screen shows the new name and picture, and the stored user name is updated
        // too.
        waitFor(() -> text(updated, R.id.etfirstNameMangePr).equals("Asha Rao"));
        awaitPicture(updated.findViewById(R.id.ivProfilePic), 10);
        assertEquals("Asha Rao", new TinyDB(app).getString("userName"));
    }

    @Test
    public void aboutPrivacyAndTermsLoadTheirPagesAndBackCloses() throws Exception {
        openDrawer(false);
        Activity about = open(R.id.tv_aboutUs);
        WebView web = about.findViewById(R.id.webView);
        // Handed over as text with a base URL, not as a data: URL, where a "%" or "#" would be URL syntax.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>About us</h2>"));
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        tap(about.findViewById(R.id.iv_back_aboutUs));
        assertTrue(about.isFinishing());

        Activity privacy = open(R.id.tv_privacyPolicy);
        // Privacy and terms are loaded as remote pages by URL, unlike the About page.
        assertEquals("https://www.iubenda.com/privacy-policy/35036937",
                shadowOf((WebView) privacy.findViewById(R.id.web_privacy)).getLastLoadedUrl());
        tap(privacy.findViewById(R.id.iv_back_privacy_policy));
        assertTrue(privacy.isFinishing());

        Activity terms = open(R.id.tv_termsAndCondition);
        assertEquals("https://www.iubenda.com/terms-and-conditions/35036937",
                shadowOf((WebView) terms.findViewById(R.id.web_tc)).getLastLoadedUrl());
        tap(terms.findViewById(R.id.iv_back_tc));
        assertTrue(terms.isFinishing());
    }

    /** Submits feedback on a screen: first without stars, then rated; returns what the server got. */
    private JsonObject submitFeedback(Activity screen, int bar, int review, int submit) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(screen.findViewById(submit));
        // The first tap, with no stars set, only shows the prompt to rate.
        assertEquals(app.getString(R.string.feedbackSubmit), message(before));
        ((RatingBar) screen.findViewById(bar)).setRating(4);
        // The surrounding spaces are expected to be trimmed before sending.
        type(screen, review, "  Calming  ");
        before = ShadowDialog.getLatestDialog();
        tap(screen.findViewById(submit));
        assertEquals("Thank you for your feedback.", awaitMessage(before));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        assertTrue(screen.isFinishing());
        // The last feedback the test server received, which is the one this submit sent.
        return server.feedback().get(server.feedback().size() - 1);
    }

    @Test
    public void feedbackAndMantraFeedbackNeedStarsAndSendRating() throws Exception {
        openDrawer(false);
        JsonObject sent = submitFeedback(open(R.id.tv_feedback), R.id.feedbackRating, R.id.etFeedback, R.id.tvSubmit);
        assertEquals("4.0", sent.get("rating").getAsString());
        assertEquals("Calming", sent.get("review").getAsString());
        // General feedback sends an empty mantra id; mantra feedback sends the id passed in the
        // intent.
        assertEquals("", sent.get("mantra_id").getAsString());

        Activity mantra = launch(MantraFeedback.class, new Intent(app, MantraFeedback.class).putExtra("mantraId", 3));
        sent = submitFeedback(mantra, R.id.feedbackRatingMantra, R.id.etFeedbackMantra, R.id.tvSubmitMantra);
        assertEquals("4.0", sent.get("rating").getAsString());
        assertEquals("3", sent.get("mantra_id").getAsString());
        assertEquals("Calming", sent.get("review").getAsString());
    }

    @Test
    public void ratingLabelsFollowTheStars() {
        // Indexed by stars - 1, so 4 stars shows "Very good".
        String[] labels = {"Terrible", "Bad", "Good", "Very good", "Excellent"};
        Activity feedback = launch(FeedbackScreen.class);
        Activity mantra = launch(MantraFeedback.class);
        // The sequence also steps downwards, so each label must update on a decrease as well as an
        // increase.
        for (int stars : new int[] {1, 2, 3, 4, 5, 3, 1}) {
            ((RatingBar) feedback.findViewById(R.id.feedbackRating)).setRating(stars);
            ((RatingBar) mantra.findViewById(R.id.feedbackRatingMantra)).setRating(stars);
            assertEquals(labels[stars - 1], text(feedback, R.id.tvGiveFeedback));
            assertEquals(labels[stars - 1], text(mantra, R.id.tvGiveFeedbackMantra));
        }
        assertTrue(feedback.findViewById(R.id.tvGiveFeedback).isShown());
    }

    private Activity plans() {
        Activity plans = open(R.id.tv_addSubscription);
        waitFor(() -> ((RecyclerView) plans.findViewById(R.id.rv_subscription)).getAdapter() != null);
        return plans;
    }

    @Test
    public void plansListAndTapOpensPurchasePage() throws Exception {
        openDrawer(false);
        Activity plans = plans();
        RecyclerView rv = list(plans, R.id.rv_subscription);
        assertEquals(2, rv.getChildCount());
        // The second plan row shows its name, price and description.
        assertEquals("[Yearly, ₹ 1999, Unlimited mantra plays for 365 days.]", texts(rv.getChildAt(1)).toString());
        tap(rv.getChildAt(1));
        waitFor(() -> shadowOf(plans).peekNextStartedActivity() != null);
        Intent page = shadowOf(plans).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Tapping a plan without days left opens its purchase page, keyed by plan id, in a
        // browser.
        assertEquals(app.getString(R.string.base_url) + "purchase?plan_id=2", page.getDataString());
    }

    @Test
    public void planTapWithDaysLeftRefuses() throws Exception {
        openDrawer(true);
        Activity plans = plans();
        Dialog before = ShadowDialog.getLatestDialog();
        tap(list(plans, R.id.rv_subscription).getChildAt(0));
        // With days left, the tap only shows a refusal, and no purchase page is started.
        assertTrue(message(before).startsWith("You already have an active plan"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(plans).getNextStartedActivity());
    }

    @Test
    public void badgesOverviewExpandsAndCollapses() throws Exception {
        openDrawer(false);
        Activity badges = open(R.id.tv_badgesOverview);
        // Waits until the list has a layout manager before laying it out.
        waitFor(() -> ((RecyclerView) badges.findViewById(R.id.rv_badges_list)).getLayoutManager() != null);
        RecyclerView rv = list(badges, R.id.rv_badges_list);
        assertEquals(4, rv.getChildCount());
        // Every row starts collapsed, showing only its title.
        for (int i = 0; i < 4; i++) assertEquals(1, texts(rv.getChildAt(i)).size());
        View row = rv.getChildAt(1);
        assertEquals("[Three Days]", texts(row).toString());
        IntSupplier arrow = () -> shadowOf(((ImageView) row.findViewById(R.id.iv_down_Arrow)).getDrawable())
                .getCreatedFromResId();
        assertEquals(R.mipmap.down_arrow, arrow.getAsInt());
        tap(row.findViewById(R.id.ll_click));
        assertEquals("[Three Days, Complete a mantra's daily plays on three days.]", texts(row).toString());
        assertEquals(R.mipmap.up_arrow_point_to_right, arrow.getAsInt());
        tap(row.findViewById(R.id.ll_click));
        assertEquals("[Three Days]", texts(row).toString());
        assertEquals(R.mipmap.down_arrow, arrow.getAsInt());
        // An expanded row reused for another badge shows that badge collapsed.
        tap(row.findViewById(R.id.ll_click));
        // Rebinding an expanded holder to position 2 must show that badge collapsed, with a down
        // arrow.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(row), 2);
        assertEquals("[One Week]", texts(row).toString());
        assertEquals(R.mipmap.down_arrow, arrow.getAsInt());
        tap(row.findViewById(R.id.ll_click));
        assertEquals(2, texts(row).size());
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        openDrawer(false);
        Activity change = open(R.id.tv_changePassword);
        type(change, R.id.etOldPassword, "secret123");
        type(change, R.id.etNewpassword, "lotus789");
        type(change, R.id.etConformPassword, "lotus789");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(change.findViewById(R.id.tvSavePass));
        assertEquals("Your password has been changed.", awaitMessage(before));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        assertTrue(change.isFinishing());
        // After the change the old password is refused with the incorrect-credentials popup, and
        // the new one logs in.
        assertNull(logIn("secret123"));
        // With null, any popup that is showing counts.
        assertEquals("The email or password is incorrect.", message(null));
        assertTrue(logIn("lotus789") != null);
    }

    @Test
    public void changePasswordChecksInOrderTogglesMaskAndShowsServerRefusal() throws Exception {
        openDrawer(false);
        Activity change = open(R.id.tv_changePassword);
        int old = R.id.etOldPassword, fresh = R.id.etNewpassword, confirm = R.id.etConformPassword;
        // Each row holds old, new, confirm, the field expected to carry the error, and the error
        // text. Emptiness and length are checked field by field first; the same-as-old check is
        // reported on the old field, and a mismatch on confirm.
        Object[][] cases = {
                {"", "", "", old, "Please Enter Password"},
                {"  12  ", "", "", old, "Length Should be 6 char"},
                {"secret123", "", "", fresh, "Please Enter New Password"},
                {"secret123", "abc", "", fresh, "Length Should be 6 char"},
                {"secret123", "lotus789", "", confirm, "Please Conform Password"},
                {"secret123", "secret123", "secret123", old, "Old PassWord and New PassWord are Same,Try Different Password"},
                {"secret123", "lotus789", "lotus780", confirm, "Password are not same"}};
        for (Object[] c : cases) {
            for (int i = 0; i < 3; i++) {
                type(change, new int[] {old, fresh, confirm}[i], (String) c[i]);
                ((EditText) change.findViewById(new int[] {old, fresh, confirm}[i])).setError(null);
            }
            tap(change.findViewById(R.id.tvSavePass));
            assertEquals(c[4], String.valueOf(((EditText) change.findViewById((int) c[3])).getError()));
        }
        EditText oldField = change.findViewById(old);
        // The eye icon toggles between showing the text and masking it.
        tap(change.findViewById(R.id.ivShowPasswordOld));
        assertTrue(oldField.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(change.findViewById(R.id.ivShowPasswordOld));
        assertTrue(oldField.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The fields still hold the last case; with these changes the local checks pass and the
        // server refuses the old password, so the screen stays open.
        type(change, old, "wrong-old");
        type(change, confirm, "lotus789");
        Dialog before = ShadowDialog.getLatestDialog();
        tap(change.findViewById(R.id.tvSavePass));
        assertEquals("The old password is incorrect.", awaitMessage(before));
        assertFalse(change.isFinishing());
    }

    @Test
    public void tokenRefreshServiceIsRegisteredAndRuns() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest must route the messaging event to this service.
        assertEquals(MyFirebaseMessaging.class.getName(),
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        // A new token is stored in TinyDB under notificationToken.
        Robolectric.setupService(MyFirebaseMessaging.class).onNewToken("fresh-token");
        assertEquals("fresh-token", new TinyDB(app).getString("notificationToken"));
    }
}
