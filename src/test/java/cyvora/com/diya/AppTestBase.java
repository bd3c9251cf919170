/*
 * Sets up each Robolectric test before it runs and clears what it leaves behind afterwards, and
 * gives subclasses the helpers they use to drive the app. startHost starts the backend server on
 * the port of base_url, sets up Picasso's provider and signs the package; stopHost stops the
 * server and clears the static singletons the app keeps. launch records every controller it
 * builds, so destroy can later find an activity's controller. follow turns an activity's started
 * intent into a launched activity, and waitFor and texts let tests wait on the screen and read it.
 */
package cyvora.com.diya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.BackendServer;

/**
 * Runs each test as the host runs the app: the backend replacement on the port of base_url, Picasso's
 * provider (Robolectric doesn't start manifest providers), and activities built from the intents the
 * app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set before every test and stopped after it; subclasses use it within the test.
     */
    protected BackendServer server;
    /**
     * Every controller launch built in this test, in launch order; destroy searches it for an
     * activity by identity.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startHost() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the port is taken from base_url, so the app's own URL reaches the server started
        // here without change.
        server = BackendServer.start(Uri.parse(context.getString(R.string.base_url)).getPort());
        Robolectric.setupContentProvider(PicassoProvider.class);
        // An installed app is always signed: give the package a signing certificate, as a device does.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("d1a7")};
    }

    @After
    public void stopHost() {
        server.stop();
        // LocalBroadcastManager is a static singleton: without this, the receivers of this test's
        // screens would stay registered and answer the broadcasts of the next tests.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Picasso is a process-wide singleton: loads a test leaves pending wait on that test's clock and would
        // block the same image in later tests, so each test gets a fresh instance (as each app start has).
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // The instance is null when the test never loaded an image, so there is nothing to shut
        // down.
        if (picasso != null) picasso.shutdown();
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs the whole start sequence (create, start, resume, visible) before the activity
        // is handed back.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // An intent with no action or extras, as a plain start carries.
        return launch(type, new Intent());
    }

    /** Pauses, stops and destroys a launched activity, as leaving it does. */
    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Only the controller holding this very activity is taken through the lifecycle; an
            // activity not built by launch is left alone.
            if (controller.get() == activity) controller.pause().stop().destroy();
        }
    }

    /** The activity that {@code from} started last, launched; null when it started none. */
    @SuppressWarnings("unchecked")
    protected Activity follow(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's record, so calling follow
        // again on the same activity returns another intent or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        // An intent without a component names no class to build, so it ends a chain of follows
        // just as no intent does.
        if (next == null || next.getComponent() == null) return null;
        try {
            // The activity class is loaded by the component's class name and launched with the
            // intent itself, so its extras reach the new activity.
            return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            // A component naming an unknown class fails the test.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (Retrofit posts its callbacks there) until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        // The ten-second limit is measured in wall-clock time, because the work being waited on
        // runs on real threads and not on Robolectric's clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // Runs the tasks already due on the main looper, where callbacks from background
            // threads land, before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives worker threads real time to progress, so a wait lasts at most
                // about 500 rounds of 20 ms.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, and neither do any of its children, even
        // visible ones.
        if (view.getVisibility() != View.VISIBLE) return out;
        // TextView subclasses such as buttons and edit fields count too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, with a parent's text before its children's: a layout holding a
                // title and then a button labelled OK yields the title, then "OK".
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
