/*
 * Runs QuickConvert under Robolectric and replays the taps named in the system property taps.
 * After each tap it prints any new toast and the top screen's class, window flags and output line,
 * then draws the top screen into target/start.png. It keeps its own back stack: screens holds a
 * controller for each open activity, and started holds the intent that opened each screen above
 * the first. follow uses them to open a newly started activity or to close a finished one and pass
 * its result down. The static helpers here are also used by the other tests.
 */
package com.lanrerel.android.q_converter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs QuickConvert in Robolectric as the launcher would, applies the taps given in the
 * system property "taps" (space-separated), prints the output line after each, and saves a
 * screenshot of the screen on top to target/start.png. Surefire runs it only when named:
 * mvn test -Dtest=Start -Dtaps="pick:convert_spinner3=1 click:convert_button10".
 * Taps: click:ID, long:ID, pick:SPINNER_ID=INDEX, menu:ID, pref:KEY=VALUE (on Settings), back,
 * rotate.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The top entry receives the taps. follow pushes an entry when an activity is started and pops
     * one when it finishes, but never pops the first.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Always one entry shorter than screens. Each intent pairs with the screen it opened, and
     * returnTo needs that intent to hand the result back.
     */
    private final Deque<Intent> started = new ArrayDeque<>();
    /**
     * ShadowToast keeps returning the latest toast, so this reference lets report print each toast
     * once.
     */
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        screens.push(Robolectric.buildActivity(QuickConvert.class).setup());
        idle();
        report("start");
        // With no taps the default "" splits into one empty string, which is skipped, so only the
        // start line and the screenshot come out.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) continue;
            apply(tap);
            idle();
            follow();
            report(tap);
        }
        screenshot(screens.peek().get(), new File("target/start.png"));
    }

    private void apply(String tap) {
        Activity a = screens.peek().get();
        // A limit of 2 keeps any further colon inside the argument.
        String[] kv = tap.split(":", 2);
        switch (kv[0]) {
            case "click": touch(a, view(a, kv[1])); break;
            case "long": view(a, kv[1]).performLongClick(); break;
            case "pick":
                String[] s = kv[1].split("=");
                ((Spinner) view(a, s[0])).setSelection(Integer.parseInt(s[1]));
                break;
            // The menu item is looked up by name as an id resource, the same way as views.
            case "menu": shadowOf(a).clickMenuItem(id(a, kv[1])); break;
            case "pref":
                String[] p = kv[1].split("=");
                Preference pref = ((PreferenceActivity) a).findPreference(p[0]);
                if (pref instanceof CheckBoxPreference) {
                    ((CheckBoxPreference) pref).setChecked(Boolean.parseBoolean(p[1]));
                } else {
                    ((ListPreference) pref).setValue(p[1]);
                }
                break;
            case "back": a.onBackPressed(); break;
            case "rotate":
                // Flips the resource qualifier between +port and +land by the current orientation,
                // then recreate rebuilds the top screen under the new configuration, as a rotation
                // does.
                boolean land = a.getResources().getConfiguration().orientation == 2;
                RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
                screens.peek().recreate();
                break;
            default: throw new IllegalArgumentException("unknown tap " + tap);
        }
    }

    /** A finger's tap: down, then up, which clicks; says when the key vibrates. */
    private void touch(Activity a, View v) {
        long t = SystemClock.uptimeMillis();
        // Both events are at the view's centre. Vibration is checked between down and up, so a key
        // that vibrates on touch down is reported.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        if (shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating()) {
            System.out.println("  vibrates");
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** Opens a screen the app started, and hands a finished screen's result back. */
    private void follow() throws Exception {
        Activity a = screens.peek().get();
        // Only peeked, so open can still take the same intent with getNextStartedActivity.
        Intent next = shadowOf(a).peekNextStartedActivity();
        if (next != null) {
            started.push(next);
            screens.push(open(screens.peek()));
        } else if (a.isFinishing() && screens.size() > 1) {
            ActivityController<? extends Activity> done = screens.pop();
            returnTo(screens.peek(), done, started.pop());
        }
        idle();
    }

    /** Leaves the screen on top for the one it started, as Android does. */
    static ActivityController<? extends Activity> open(ActivityController<? extends Activity> from) throws Exception {
        // getNextStartedActivity consumes the intent, so each start is opened once. The screen
        // below is paused and stopped before the new one is built.
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        from.pause().stop();
        // The activity class comes from the intent's component; asSubclass throws
        // ClassCastException when the class is not an Activity.
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(c, next).setup();
        idle();
        return opened;
    }

    /** Closes a finished screen and hands its result to the one below, as Android does. */
    static void returnTo(ActivityController<? extends Activity> back, ActivityController<? extends Activity> done,
                         Intent started) {
        // The shadow is taken before destroy so that its result code and intent can still be read
        // afterwards.
        ShadowActivity result = shadowOf(done.get());
        done.pause().stop().destroy();
        // The result is delivered between restart and resume, so the screen below has it before it
        // resumes, as Android delivers onActivityResult before onResume.
        back.restart();
        shadowOf(back.get()).receiveResult(started, result.getResultCode(), result.getResultIntent());
        back.resume();
        idle();
    }

    private void report(String tap) {
        Activity a = screens.peek().get();
        Toast toast = ShadowToast.getLatestToast();
        // Compares by identity, so a new toast with the same text is still printed.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("  toast: " + text(toast.getView(), "toast_text"));
        }
        // Screens without an output_text view print no output part.
        View out = a.findViewById(id(a, "output_text"));
        int flags = a.getWindow().getAttributes().flags;
        System.out.println(tap + " -> " + a.getClass().getSimpleName()
                + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? " [keep screen on]" : "")
                + ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ? " [full screen]" : "")
                + (out != null ? ": " + ((TextView) out).getText() : ""));
    }

    static String text(View v, String id) {
        return ((TextView) v.findViewById(id(v.getContext(), id))).getText().toString();
    }

    static View view(Activity a, String id) {
        return a.findViewById(id(a, id));
    }

    static int id(android.content.Context c, String name) {
        // getIdentifier returns 0 when no id of that name exists.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** Lets the main thread and the app's background tasks (the rates download) finish. */
    static void idle() {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker runs, every task
        // queued on it earlier (such as the rates download) has finished. The wait is capped at 30
        // seconds, after which it goes on.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs what those tasks posted back to the main thread, along with any other pending
        // main-thread work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws when the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
