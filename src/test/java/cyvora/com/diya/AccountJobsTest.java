/*
 * Drives the account screens end to end through their real views, then checks what can be
 * observed. That covers the next started activity, session values stored through TinyDB, and the
 * dialogs, toasts, alarms and notifications that Robolectric shadows record. Server state is
 * checked by calling the APICall client built by ServiceGenerator. Private helpers wrap the
 * repeated steps: click clears earlier intents and idles the main looper, started waits for and
 * consumes the next intent, info reads and dismisses the message popup, and checks walks a form's
 * validation order. The class-wide Filter shadow makes autocomplete results arrive asynchronously,
 * so tests poll with waitFor.
 */
package cyvora.com.diya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.skyfishjy.library.RippleBackground;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import cyvora.com.diya.Activity.DashboardScreen;
import cyvora.com.diya.Activity.IntroductionScreen;
import cyvora.com.diya.Activity.LoginPreviewScreen;
import cyvora.com.diya.Activity.LoginScreen;
import cyvora.com.diya.Activity.SignUpScreen;
import cyvora.com.diya.Activity.SplashScreen;
import cyvora.com.diya.Utils.APICall;
import cyvora.com.diya.Utils.IntroPrefrence;
import cyvora.com.diya.Utils.ServiceGenerator;
import cyvora.com.diya.Utils.TinyDB;

/** Start, welcome, email login, forgot password, sign-up, Facebook login, introduction, logout. */
@Config(shadows = AccountJobsTest.WorkerThreadFilter.class)
public class AccountJobsTest extends AppTestBase {

    /**
     * One Facebook id shared by the direct register calls and the facebookLogin lookup, so both
     * name the same account.
     */
    private static final String FB_ID = "104857600123456";

    /**
     * setRefusing is a static setting, so it is reset after every test; otherwise a test that
     * refuses sign-in would carry over into the next.
     */
    @After
    public void acceptFacebook() {
        FirebaseAuth.setRefusing(false);
    }

    @Test
    public void startStoresTheTokenOnceAndOpensWelcomeAfterOneSecond() {
        // Run 0 expects the FirebaseInstanceId token to be stored. Run 1 stores a different token
        // first and expects it to survive, so the splash must not overwrite a kept token.
        String[] expected = {FirebaseInstanceId.getInstance().getToken(), "kept-token"};
        for (int run = 0; run < 2; run++) {
            if (run == 1) db().putString("notificationToken", "kept-token");
            // before and after bracket the launch, so the bounds hold wherever the delayed start
            // was posted. At before+999 less than a second has passed since any posting; at
            // after+1000 at least one second has.
            long before = SystemClock.uptimeMillis();
            Activity splash = launch(SplashScreen.class);
            long after = SystemClock.uptimeMillis();
            idleUntil(before + 999);
            // getNextStartedActivity consumes the intent, so this null also leaves the check at
            // after+1000 seeing only the delayed start.
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertEquals(expected[run], db().getString("notificationToken"));
            idleUntil(after + 1000);
            assertEquals(LoginPreviewScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void welcomeOpensSignUpAndLogInAndSkipsToDashboardWhenLoggedIn() {
        Activity welcome = start();
        click(welcome, R.id.tvSignUpPreview);
        assertStarts(SignUpScreen.class, welcome);
        click(welcome, R.id.tvLoginPreview);
        assertStarts(LoginScreen.class, welcome);
        // Opening sign-up or login leaves the welcome screen alive; only the logged-in shortcut
        // below finishes it.
        assertFalse(welcome.isFinishing());

        // Setting isLogin before the next start makes the welcome screen forward straight to the
        // dashboard.
        db().putBoolean("isLogin", true);
        welcome = start();
        assertStarts(DashboardScreen.class, welcome);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void emailLoginStoresTheSessionSchedulesRemindersAndRoutes() throws Exception {
        // Reaches the login screen through the welcome screen's button, the way a user would.
        Activity login = open(start(), R.id.tvLoginPreview);
        logIn(login, "demo@diya.app", "secret123");
        assertStarts(IntroductionScreen.class, login);
        assertSession("Demo User", "demo@diya.app");
        assertEquals("1", db().getString("user_id"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), db().getString("notificationToken"));
        // Waits until no dialog is showing, so the login's background work has settled before
        // asserting that an account without mantras gets no alarms.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        launch(DashboardScreen.class);
        // Waits for the dashboard's stored expire_days to become "0" before the following steps
        // change the account's mantras.
        waitFor(() -> db().getString("expire_days").equals("0"));

        // Two mantras with a time and one without; only the timed ones must become alarms, as the
        // final assertion shows.
        api().add_mantra(1, "07:30:00").execute();
        api().add_mantra(3, "21:15:00").execute();
        api().add_mantra(5).execute();
        // Marks the introduction as seen, so this second login goes to the dashboard instead.
        new IntroPrefrence(app()).putString(IntroPrefrence.INTRODUCTION, "introduction");
        login = launch(LoginScreen.class);
        logIn(login, "demo@diya.app", "secret123");
        assertStarts(DashboardScreen.class, login);
        // Reminders are scheduled after login completes, so the alarm count is polled rather than
        // read at once.
        waitFor(() -> alarms().getScheduledAlarms().size() == 2);
        assertEquals(new TreeSet<>(Arrays.asList("1 Om Shanti 07:30:00", "3 Mahamrityunjaya 21:15:00")), reminders());
    }

    @Test
    public void loginChecksFieldsInOrderShowsTheServerRefusalAndNavigates() {
        Activity login = launch(LoginScreen.class);
        // Each row submits, expects that error, then types a value that passes only this check.
        // "demo@" fills the empty email but fails the format check, and "abc" fills the password
        // but is under six characters.
        checks(login, R.id.tvLoginButton,
                R.id.etEmailLogin, "Please Enter Email Address", "demo@",
                R.id.etEmailLogin, "Enter Valid Email", "demo@diya.app",
                R.id.etPassLogin, "Please Enter Password", "abc",
                R.id.etPassLogin, "Please Enter Min. 6 characters", "wrong-password");
        // All local checks now pass, so the request reaches the server and its refusal text
        // appears in the info popup.
        click(login, R.id.tvLoginButton);
        assertEquals("The email or password is incorrect.", info());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(db().getBoolean("isLogin"));

        assertEyeToggles(login, R.id.ivShowPassword, R.id.etPassLogin);
        click(login, R.id.gotoSignUp);
        assertStarts(SignUpScreen.class, login);
        // Back returns to the welcome screen and finishes the login screen.
        click(login, R.id.iv_back_login);
        assertStarts(LoginPreviewScreen.class, login);
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordHintsAtABadEmailAndShowsTheServerAnswer() {
        Activity login = launch(LoginScreen.class);
        // "demo@diya" has no dot in its domain, so it only gets the local forgetPasswordMessage
        // hint.
        type(login, R.id.etEmailLogin, "demo@diya");
        click(login, R.id.forgotPass);
        assertEquals(login.getString(R.string.forgetPasswordMessage), info());
        type(login, R.id.etEmailLogin, "demo@diya.app");
        click(login, R.id.forgotPass);
        // The server's reply for a known email is shown verbatim.
        assertEquals("Password reset requested for demo@diya.app (this local server sends no e-mail).", info());
        type(login, R.id.etEmailLogin, "nobody@diya.app");
        click(login, R.id.forgotPass);
        assertEquals("No account uses this email.", info());
        // A domain of several labels, with a digit, a hyphen and capitals, is a valid address.
        type(login, R.id.etEmailLogin, "nobody@Mail-2.diya.co.in");
        click(login, R.id.forgotPass);
        assertEquals("No account uses this email.", info());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpWithPickersRegistersStoresTheSessionAndRoutes() throws Exception {
        Activity welcome = start();
        click(welcome, R.id.tvSignUpPreview);
        // The screen a user types in has the window focus, which the suggestion list needs to drop down.
        Activity signUp = Robolectric.buildActivity(SignUpScreen.class, started(welcome)).setup().windowFocusChanged(true).get();
        type(signUp, R.id.firstName, "Ravi", R.id.lastName, "Kumar", R.id.email, "ravi@mail-2.example.co.in",
                R.id.number, "9812345678", R.id.password, "secret12", R.id.etConformPasswordSignUp, "secret12");

        AutoCompleteTextView location = signUp.findViewById(R.id.location);
        location.requestFocus();
        // The filter runs through WorkerThreadFilter, so the suggestion popup appears later and is
        // polled for.
        location.setText("pun");
        waitFor(location::isPopupShowing);
        assertEquals("Pune, Maharashtra, India", location.getAdapter().getItem(0).toString());
        // Typing on: until the worker's predictions are published, the list keeps the row it shows.
        location.setText("punx");
        // A fixed sleep rather than waitFor, because the point is that the count stays at 1 while
        // the newer results are pending; polling for a change would not test that.
        Thread.sleep(300);
        assertEquals(1, location.getAdapter().getCount());
        // Once "punx" has been filtered nothing matches, and the popup closes.
        waitFor(() -> !location.isPopupShowing());
        location.setText("pun");
        waitFor(location::isPopupShowing);
        // Clicking the first row of the shown popup must fill the field with the full suggestion
        // text.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        assertEquals("Pune, Maharashtra, India", location.getText().toString());

        // The date field answers a touch release rather than a click, hence tap.
        tap(signUp, R.id.age);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(2000, 2, 5) is 5 March 2000. The field
        // shows it as "5-3-2000", day-month-year without padding.
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5-3-2000", text(signUp, R.id.age));

        tap(signUp, R.id.gender);
        ListView genders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.AuctionTimeList);
        // Position 1 of the gender list is Female, as the next assertion checks.
        genders.performItemClick(null, 1, 1);
        assertEquals("Female", text(signUp, R.id.gender));

        click(signUp, R.id.signUp);
        assertStarts(IntroductionScreen.class, signUp);
        assertSession("Ravi Kumar", "ravi@mail-2.example.co.in");
        assertEquals("normal", db().getString("registrationType"));
        assertEquals("2", db().getString("user_id"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), db().getString("notificationToken"));
        // Reading the profile back with the stored oauth_token proves that the picked location,
        // date, gender and phone reached the server, not just the screen.
        JsonObject profile = api().get_user_profile(db().getString("oauth_token")).execute().body().getAsJsonObject("data");
        assertEquals("Pune, Maharashtra, India 5-3-2000 Female 9812345678", profile.get("location").getAsString() + " "
                + profile.get("dob").getAsString() + " " + profile.get("gender").getAsString() + " " + profile.get("phone").getAsString());
    }

    @Test
    public void signUpChecksEveryFieldInOrderTogglesPasswordsAndShowsATakenEmail() {
        Activity signUp = launch(SignUpScreen.class);
        // Fields are checked in a fixed order, and each mending value clears only its current
        // error. "98123" fills the phone but is not ten digits, and "secret13" fills the
        // confirmation but does not match the password.
        checks(signUp, R.id.signUp,
                R.id.firstName, "Please Enter First Name", "Ravi",
                R.id.lastName, "Please Enter Last Name", "Kumar",
                R.id.location, "Please Enter Location", "Pune",
                R.id.email, "Please Enter Email Address", "ravi@",
                R.id.email, "Enter Valid Email", "demo@diya.app",
                R.id.age, "Please Enter Date of Birth", "5-3-2000",
                R.id.gender, "Please Select Gender", "Male",
                R.id.number, "Please Enter Phone Number", "98123",
                R.id.number, "Phone Number Should 10 Digit", "9812345678",
                R.id.password, "Please Enter Password", "abc",
                R.id.password, "Please Enter Min. 6 characters", "secret12",
                R.id.etConformPasswordSignUp, "Please Enter Confirm Password", "secret13",
                R.id.etConformPasswordSignUp, "Password are not same", "secret12");
        click(signUp, R.id.signUp);
        assertEquals("The email has already been taken.", info());
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(db().getBoolean("isLogin"));

        assertEyeToggles(signUp, R.id.ivShowPassword, R.id.password);
        assertEyeToggles(signUp, R.id.ivShowPasswordconfirm, R.id.etConformPasswordSignUp);
    }

    @Test
    public void facebookLoginOfAnUnknownAccountSignsUpInFacebookMode() throws Exception {
        Activity welcome = start();
        click(welcome, R.id.loginFacebookPreview);
        // The intent the Facebook click produced is passed to the sign-up screen, which prefills
        // the profile from it.
        Activity signUp = launch(SignUpScreen.class, started(welcome));
        assertEquals("Asha Verma", text(signUp, R.id.firstName) + " " + text(signUp, R.id.lastName));
        assertEquals("asha.verma@example.com", text(signUp, R.id.email));
        assertFalse(signUp.findViewById(R.id.email).isEnabled());
        assertEquals(View.GONE, signUp.findViewById(R.id.ll_password).getVisibility());
        assertEquals(View.GONE, signUp.findViewById(R.id.ll_passwordconfirm).getVisibility());

        // In Facebook mode only the remaining fields are checked, and the date error reads "Birth
        // of Date" instead of "Date of Birth".
        checks(signUp, R.id.signUp,
                R.id.location, "Please Enter Location", "Pune",
                R.id.age, "Please Enter Birth of Date", "5-3-2000",
                R.id.gender, "Please Select Gender", "Female",
                R.id.number, "Please Enter Phone Number", "98123",
                R.id.number, "Phone Number Should 10 Digit", "9812345678");
        click(signUp, R.id.signUp);
        assertStarts(IntroductionScreen.class, signUp);
        assertSession("Asha Verma", "asha.verma@example.com");
        assertEquals("facebook", db().getString("registrationType"));
        // A later facebookLogin with the same id finds the account just created, with the id
        // stored as user_id.
        JsonObject known = api().facebookLogin(FB_ID, "asha.verma@example.com", "t", "android").execute().body();
        assertTrue(known.get("user_exist").getAsBoolean());
        assertEquals(db().getString("user_id"), known.getAsJsonObject("data").get("id").getAsString());
    }

    @Test
    public void facebookLoginOfAKnownAccountLogsInFromEachScreen() throws Exception {
        // Registers a Facebook account directly through the API, with blank passwords, so the
        // login button finds a known account.
        String id = api().register("Asha", "Verma", "asha.verma@example.com", "", "", "9812345678", "Pune", "5-3-2000",
                "Female", "device", "android", "t", FB_ID, "facebook").execute().body().getAsJsonObject("data").get("id").getAsString();

        Activity login = launch(LoginScreen.class);
        click(login, R.id.loginFacebookLogin);
        assertStarts(IntroductionScreen.class, login);
        assertSession("Asha Verma", "asha.verma@example.com");
        // The stored fbId equals the id the server returned at registration.
        assertEquals(id, db().getString("fbId"));
        api().add_mantra(2, "06:45:00").execute();

        // Clearing TinyDB ends the session on the device only, so the next Facebook login starts
        // from a blank local state.
        db().clear();
        Activity welcome = launch(LoginPreviewScreen.class);
        click(welcome, R.id.loginFacebookPreview);
        assertStarts(IntroductionScreen.class, welcome);
        assertSession("Asha Verma", "asha.verma@example.com");
        assertEquals(id, db().getString("user_id"));
        waitFor(() -> alarms().getScheduledAlarms().size() == 1);
        assertEquals(Set.of("2 Lokah Samastah 06:45:00"), reminders());
        // getNextScheduledAlarm removes the alarm from the shadow, so the later wait for one alarm
        // counts only the one set by the sign-up screen's login.
        alarms().getNextScheduledAlarm();

        db().clear();
        // With the introduction marked as seen, a known Facebook account goes straight to the
        // dashboard.
        new IntroPrefrence(app()).putString(IntroPrefrence.INTRODUCTION, "introduction");
        Activity signUp = launch(SignUpScreen.class);
        click(signUp, R.id.loginFacebookSignUp);
        assertStarts(DashboardScreen.class, signUp);
        assertSession("Asha Verma", "asha.verma@example.com");
        waitFor(() -> alarms().getScheduledAlarms().size() == 1);
        assertEquals(Set.of("2 Lokah Samastah 06:45:00"), reminders());
    }

    @Test
    public void refusedFirebaseSignInShowsAuthenticationFailedOnEachScreen() {
        FirebaseAuth.setRefusing(true);
        Activity[] screens = {launch(LoginPreviewScreen.class), launch(LoginScreen.class), launch(SignUpScreen.class)};
        int[] buttons = {R.id.loginFacebookPreview, R.id.loginFacebookLogin, R.id.loginFacebookSignUp};
        for (int i = 0; i < 3; i++) {
            click(screens[i], buttons[i]);
            // The count rises by one per screen, so each refused click shows exactly one toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screens[i]).getNextStartedActivity());
        }
        // No dialog may stay open after a refused sign-in.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(db().getBoolean("isLogin"));
    }

    @Test
    public void introductionPagesWithDotsThenContinueStoresTheMarkerAndLaterLoginsSkipIt() {
        Activity intro = launch(IntroductionScreen.class);
        assertPage(intro, 0);
        RippleBackground ripple = intro.findViewById(R.id.content_lotus);
        // The lotus ripple runs while the first page is shown.
        assertTrue(ripple.isRippleAnimationRunning());
        for (int page = 1; page <= 4; page++) {
            click(intro, R.id.tv_next_intro_screen);
            assertPage(intro, page);
        }
        // The first page's view is gone, and its ripples stopped with it.
        assertFalse(ripple.isRippleAnimationRunning());
        // Back from the last page returns one page and restores the Next button.
        click(intro, R.id.tv_back_intro_screen);
        assertPage(intro, 3);
        click(intro, R.id.tv_next_intro_screen);
        assertPage(intro, 4);
        // Continue on the last page stores the marker that later screens check.
        click(intro, R.id.tv_continue_intro_screen);
        assertStarts(DashboardScreen.class, intro);
        assertTrue(intro.isFinishing());
        assertEquals("introduction", new IntroPrefrence(app()).getString(IntroPrefrence.INTRODUCTION));

        // With the marker stored, logging in skips the introduction.
        Activity login = launch(LoginScreen.class);
        logIn(login, "demo@diya.app", "secret123");
        assertStarts(DashboardScreen.class, login);

        intro = launch(IntroductionScreen.class);
        // Back on the first page finishes the screen rather than paging.
        click(intro, R.id.tv_back_intro_screen);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void logoutAsksThenEndsTheSessionForEachRegistrationAndKeepsTheIntroMarker() throws Exception {
        IntroPrefrence intro = new IntroPrefrence(app());
        // Every IntroPrefrence key gets a value, so that logging out can be shown to keep the
        // INTRODUCTION marker.
        for (String key : new String[] {IntroPrefrence.INTRODUCTION, IntroPrefrence.showcaseMain,
                IntroPrefrence.showcaseMyMantra, IntroPrefrence.showcaseMyBadges}) {
            intro.putString(key, key);
        }
        // The first login exists only to reach the server and add a mantra; the second login
        // schedules the mantra's alarm.
        Activity login = launch(LoginScreen.class);
        logIn(login, "demo@diya.app", "secret123");
        started(login);
        api().add_mantra(1, "07:30:00").execute();
        login = launch(LoginScreen.class);
        logIn(login, "demo@diya.app", "secret123");
        started(login);
        waitFor(() -> alarms().getScheduledAlarms().size() == 1);
        // Fires the alarm's PendingIntent by hand to post a notification, so that logout can be
        // shown to clear it.
        alarms().peekNextScheduledAlarm().operation.send();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);

        String token = db().getString("oauth_token");
        Activity dashboard = dashboard();
        // Answering no keeps both the session and the dashboard.
        confirmLogout(dashboard, R.id.no);
        assertTrue(db().getBoolean("isLogin"));
        assertFalse(dashboard.isFinishing());
        confirmLogout(dashboard, R.id.yes);
        assertStarts(LoginPreviewScreen.class, dashboard);
        assertTrue(dashboard.isFinishing());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(notifications).size());
        assertLoggedOut();
        // After an email logout the old token is refused with 401.
        assertEquals(401, api().get_user_profile(token).execute().code());

        api().register("Asha", "Verma", "asha.verma@example.com", "", "", "9812345678", "Pune", "5-3-2000",
                "Female", "device", "android", "t", FB_ID, "facebook").execute();
        login = launch(LoginScreen.class);
        click(login, R.id.loginFacebookLogin);
        started(login);
        token = db().getString("oauth_token");
        // Gives LoginManager a Facebook session for this account, which the logout must end.
        AccessToken facebook = LoginManager.getInstance().logIn(Arrays.asList("email"));
        dashboard = dashboard();
        confirmLogout(dashboard, R.id.yes);
        assertStarts(LoginPreviewScreen.class, dashboard);
        assertTrue(dashboard.isFinishing());
        assertNull(LoginManager.accountOf(facebook.getToken()));
        assertLoggedOut();
        // For the Facebook-registered session the old token still answers 200 after logout, unlike
        // the email session above.
        assertEquals(200, api().get_user_profile(token).execute().code());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static TinyDB db() {
        return new TinyDB(app());
    }

    private static APICall api() {
        return ServiceGenerator.CreateAPi(app());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Turns an absolute uptime into a delay from now, so callers can aim at times measured before
     * a launch.
     */
    private static void idleUntil(long uptime) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        // Clears earlier intents, so a later started() sees only what this click triggered.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        idle();
    }

    /** A finger lifted off the field, which is what its touch listener answers. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, Object... idsAndTexts) {
        // Arguments come in pairs of view id and text; an odd count fails with an index error on
        // the last id.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) activity.findViewById((int) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static void logIn(Activity login, String email, String password) {
        type(login, R.id.etEmailLogin, email, R.id.etPassLogin, password);
        click(login, R.id.tvLoginButton);
    }

    /** The welcome screen the app lands on from the launcher. */
    private Activity start() {
        Activity splash = launch(SplashScreen.class);
        // Drops the intents recorded so far, then idles one second so the splash's delayed start
        // becomes due before following it.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(splash);
    }

    private Activity open(Activity from, int button) {
        click(from, button);
        return follow(from);
    }

    private Intent started(Activity from) {
        // Polls until an intent is recorded, then consumes it, so a second call waits for the next
        // start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private void assertStarts(Class<?> type, Activity from) {
        assertEquals(type.getName(), started(from).getComponent().getClassName());
    }

    /** Waits for the info popup, returns its message and closes it with its button. */
    private String info() {
        // Waits for a showing dialog that has a message view, skipping other dialogs that may be
        // visible meanwhile.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        // Pressing the popup's yes button must close it; the assertion below fails if it stays
        // open.
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        return message;
    }

    /** Submits once per step {field, the error it must show, the text that then mends it}; no call is made meanwhile. */
    private static void checks(Activity activity, int submit, Object... steps) {
        // The dialog count taken here is compared after the last step.
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < steps.length; i += 3) {
            click(activity, submit);
            TextView field = activity.findViewById((int) steps[i]);
            // String.valueOf turns a missing error into "null", so a field without an error fails
            // with a readable mismatch.
            assertEquals(steps[i + 1], String.valueOf(field.getError()));
            field.setText((String) steps[i + 2]);
        }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private static void assertEyeToggles(Activity activity, int eye, int field) {
        TextView password = activity.findViewById(field);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(activity, eye);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(activity, eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private static void assertSession(String userName, String email) {
        assertTrue(db().getBoolean("isLogin"));
        // "-1" is the value a logout leaves in oauth_token, so any other value means a token is
        // held.
        assertNotEquals("-1", db().getString("oauth_token"));
        assertEquals(userName, db().getString("userName"));
        assertEquals(email, db().getString("email"));
    }

    private static void assertLoggedOut() {
        assertFalse(db().getBoolean("isLogin"));
        assertEquals("-1", db().getString("oauth_token"));
        assertEquals("introduction", new IntroPrefrence(app()).getString(IntroPrefrence.INTRODUCTION));
    }

    /** "mantraId name HH:mm:ss" of each alarm, each checked to repeat daily from within the next day. */
    private static Set<String> reminders() {
        Set<String> out = new TreeSet<>();
        // The trigger window allows one minute before now and up to one day ahead. At 21:20, for
        // example, a 21:15 reminder must be set for 21:15 the next day.
        long now = Calendar.getInstance().getTimeInMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertTrue(alarm.getTriggerAtMs() > now - 60000 && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The trigger time is formatted in the default zone, so it matches the mantra's
            // HH:mm:ss text.
            out.add(intent.getIntExtra("mantraId", 0) + " " + intent.getStringExtra("mantraName") + " "
                    + new SimpleDateFormat("HH:mm:ss").format(new Date(alarm.getTriggerAtMs())));
        }
        return out;
    }

    private static void assertPage(Activity intro, int page) {
        assertEquals(page, ((ViewPager) intro.findViewById(R.id.intro_view_pager)).getCurrentItem());
        // The colour arrays are indexed by the current page, so each page has its own pair. On
        // page 2, dot 2 must show active[2] and every other dot inactive[2].
        int[] active = intro.getResources().getIntArray(R.array.array_dot_active);
        int[] inactive = intro.getResources().getIntArray(R.array.array_dot_inactive);
        LinearLayout dots = intro.findViewById(R.id.layoutDots);
        assertEquals(5, dots.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(i == page ? active[page] : inactive[page], ((TextView) dots.getChildAt(i)).getCurrentTextColor());
        }
        // Back shows on every page but the first, Next on every page but the last, and Continue
        // only on the last.
        assertEquals(page > 0, intro.findViewById(R.id.tv_back_intro_screen).getVisibility() == View.VISIBLE);
        assertEquals(page < 4, intro.findViewById(R.id.tv_next_intro_screen).getVisibility() == View.VISIBLE);
        assertEquals(page == 4, intro.findViewById(R.id.tv_continue_intro_screen).getVisibility() == View.VISIBLE);
    }

    /** The dashboard of a logged-in user with its drawer open, once its calls are answered. */
    private Activity dashboard() {
        Activity dashboard = launch(DashboardScreen.class);
        // Waits for the dashboard's dialogs to close before opening the drawer, where the logout
        // item lives.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        click(dashboard, R.id.menu);
        return dashboard;
    }

    private static void confirmLogout(Activity dashboard, int answer) {
        // Clears earlier intents, so assertStarts after a yes sees only the logout navigation.
        shadowOf(dashboard).clearNextStartedActivities();
        dashboard.findViewById(R.id.tv_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Every logout must ask for confirmation first, with this exact text.
        assertEquals("Are You Sure You Want To Logout?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(answer).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** Filters on a worker thread as a device does; Robolectric's own shadow filters on the caller's (main) thread. */
    @Implements(Filter.class)
    public static class WorkerThreadFilter {
        /**
         * Robolectric injects the Filter instance this shadow is attached to.
         */
        @RealObject private Filter filter;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // Calls Filter's framework implementation through a @Direct reflector; calling filter
            // on the object itself would come back into this shadow method.
            reflector(FilterReflector.class, filter).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }
}
