package com.ralvivan.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.AppLog;
import com.ralvivan.speedtest.bluetooth.BaseBlueToothPresenter;
import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.stub.UpdateServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (the host's part, not a test: its name is outside surefire's includes).
 * Starts SpeedTestApplication, puts the box stand-in on Bluetooth (BoxHost, settings box.*),
 * launches the LAUNCHER activity or, once the launcher has linked the box, -Dactivity=CLASS (with
 * -Dextras="key=text;i:key=5;b:key=true"), carries out -Dactions (separated by ';'):
 * click:ID (or the N-th with the id: click:ID=N), type:ID=TEXT, pick:ID=POSITION, menu:ID, back, open:CLASS (on top), wait:MS, key:KEYS (digits, * and #
 * pressed on the screen), tab:POSITION (an action bar tab); prints the screen after each
 * and saves target/screenshots/stepN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Actions always go to the top entry; act never pops the bottom one, since its unwinding loop
     * stops at a single entry.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Holds one entry per child opened by followStartedActivity, null where no result was asked
     * for, so pops line up with the stack; it is a LinkedList because ArrayDeque refuses nulls.
     */
    private final Deque<Intent> startedIntents = new LinkedList<>();
    /**
     * Numbers the printed steps and the screenshot files, starting at 1 with the first show.
     */
    private int step;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BoxHost.install();
        if (!System.getProperty("update.dir", "").isEmpty()) {
            UpdateServerStandIn.start(new File(System.getProperty("update.dir")));
        }
        // Robolectric's media player plays only sources it was told about: tell it of all (the
        // barcode screen's sound).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        System.out.println("Application: " + app.getClass().getName() + " (" + System.getProperty("os.arch") + ")");
        String cls = System.getProperty("activity", "");
        Intent intent;
        // Without -Dactivity the package's launcher intent is used; it is null when no launcher
        // activity is declared, a case the final else reports.
        if (cls.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent != null) {
                cls = intent.getComponent().getClassName();
            }
        } else {
            intent = new Intent().setClassName(app, cls);
            // the box linked first, as the launcher leaves it for the screens it opens: its address
            // stored, the launcher's own connect, the link awaited
            DeviceUtils.putStringPref(app, "deviceaddress", BoxHost.ADDRESS);
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Polls until the launcher's own connect sets BaseBlueToothPresenter.connected, so the
            // chosen screen opens on a box that is already linked.
            FunctionSelectActivityTest.waitFor("box linked", () -> BaseBlueToothPresenter.connected);
        }
        if (intent != null) {
            // Extras apply in both cases, so a launcher started alone can receive them too.
            putExtras(intent, System.getProperty("extras", ""));
            AppLog.info("start: " + cls);
            launch(intent);
            // The first screen may start another during its setup, so that child is opened before
            // the first step is shown.
            followStartedActivity();
            show("start " + cls);
            // Empty entries from a trailing or doubled ';' are skipped.
            for (String action : System.getProperty("actions", "").split(";")) {
                if (!action.trim().isEmpty()) {
                    act(action.trim());
                    show(action.trim());
                }
            }
        } else {
            AppLog.info("start: no launcher activity");
            System.out.println("No launcher activity and no -Dactivity: the application alone started.");
        }
        // Falls back to internal files when there is no external files folder; the result is only
        // used to list the log names.
        File logDir = new File(app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir(), "BigSpeed_Log");
        String[] logs = logDir.list();
        System.out.println("Log files in " + logDir + ": " + (logs == null ? "none" : String.join(", ", logs)));
    }

    private static void putExtras(Intent intent, String extras) {
        // Example: "title=Hi;i:count=5;b:on=true" gives the String title Hi, the int count 5 and
        // the boolean on true. An entry without '=' is skipped, the key is trimmed but the value
        // is not, and a non-number after i: throws NumberFormatException, which ends the run.
        for (String extra : extras.split(";")) {
            int eq = extra.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = extra.substring(0, eq).trim();
            String value = extra.substring(eq + 1);
            if (key.startsWith("i:")) {
                intent.putExtra(key.substring(2), Integer.parseInt(value));
            } else if (key.startsWith("b:")) {
                intent.putExtra(key.substring(2), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create and resume and makes the window visible, so
        // views are laid out for the screenshot; idle then runs what those steps posted.
        stack.push(Robolectric.buildActivity(activityClass, intent).setup());
        idle();
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void act(String action) throws Exception {
        // Example: "click:ok=2" gives verb click, target ok and value 2, while "wait:500" gives
        // verb wait, arg 500 and an empty value; target and value split at the first '=' only.
        String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        String target = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "click":
                (value.isEmpty() ? find(target) : nth(current().getWindow().getDecorView(), id(target), new int[]{Integer.parseInt(value)})).performClick();
                break;
            case "type":
                ((TextView) find(target)).setText(value);
                break;
            case "pick": {
                AdapterView<?> list = (AdapterView<?>) find(target);
                int position = Integer.parseInt(value);
                // A Spinner is set without a click. Other lists click the row's child view, which
                // exists only for visible rows, so the child index is the position minus the first
                // visible one.
                if (list instanceof android.widget.Spinner) {
                    list.setSelection(position);
                } else {
                    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
                }
                break;
            }
            case "menu":
                // A bare RoboMenuItem carrying only the id goes straight to onOptionsItemSelected,
                // without any menu being inflated.
                current().onOptionsItemSelected(new RoboMenuItem(id(target)));
                break;
            case "back":
                current().onBackPressed();
                break;
            case "open":
                // This only records the start; followStartedActivity after the switch builds the
                // new activity on top.
                current().startActivity(new Intent().setClassName(current(), arg));
                break;
            case "key":
                for (char c : arg.toCharArray()) {
                    // '*' and '#' have their own key codes, and a digit d maps to KEYCODE_0 + d,
                    // so '7' gives KEYCODE_7; each character is sent as a down and up pair.
                    int code = c == '*' ? KeyEvent.KEYCODE_STAR : c == '#' ? KeyEvent.KEYCODE_POUND : KeyEvent.KEYCODE_0 + c - '0';
                    current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                break;
            case "tab":
                ((AppCompatActivity) current()).getSupportActionBar().setSelectedNavigationItem(Integer.parseInt(arg));
                break;
            case "wait":
                // The wait uses real time while the looper's clock advances in 50 ms slices, so
                // delayed messages and work on other threads both get to run.
                long end = System.currentTimeMillis() + Long.parseLong(arg);
                while (System.currentTimeMillis() < end) {
                    // the app's delayed work (Handler.postDelayed) comes due as the time passes
                    shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                    Thread.sleep(50);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
        // Whatever the action posted runs first, then any activity it started is opened.
        idle();
        followStartedActivity();
        // Repeats because a resumed activity may itself finish on the result it gets, unwinding
        // several levels in one action.
        while (stack.size() > 1 && current().isFinishing()) {
            ShadowActivity finished = shadowOf(current());
            stack.pop().pause().stop().destroy();
            Intent started = startedIntents.pop();
            if (started != null) {
                // Only children started for a result get this; the parent receives the child's
                // result code and intent through onActivityResult.
                shadowOf(current()).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
            }
            stack.peek().resume();
            idle();
            followStartedActivity();
        }
    }

    /** Opens the activity that the current one started, if any, keeping its request for the result. */
    private void followStartedActivity() throws ClassNotFoundException {
        // A plain startActivity also comes through here, with a negative request code, and is
        // pushed as null so no result is delivered for it.
        ShadowActivity.IntentForResult forResult = shadowOf(current()).getNextStartedActivityForResult();
        if (forResult != null && forResult.intent.getComponent() != null) {
            startedIntents.push(forResult.requestCode >= 0 ? forResult.intent : null);
            launch(forResult.intent);
        } else if (forResult != null) {
            System.out.println("  started outside the app: " + forResult.intent.getAction() + " "
                    + forResult.intent.getData() + " (" + forResult.intent.getType() + ")");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int id(String name) {
        Resources res = current().getResources();
        // App ids are looked up first, then the platform's, such as message in system dialogs; a
        // result of 0 means no match.
        int id = res.getIdentifier(name, "id", current().getPackageName());
        if (id == 0) {
            id = res.getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private View find(String name) {
        int id = id(name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog's view wins over the activity's when both have the id.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        View view = current().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on screen");
        }
        return view;
    }

    /** The view with the id that comes after left[0] others in the tree (click:ID=N). */
    private static View nth(View v, int id, int[] left) {
        // left[0] is shared across the whole walk and counts matches down, so N = 0 returns the
        // first match; the order is depth-first, parent before children.
        if (v.getId() == id && left[0]-- == 0) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = nth(((ViewGroup) v).getChildAt(i), id, left);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void show(String title) throws Exception {
        step++;
        System.out.println("== step " + step + ": " + title + " -> " + current().getClass().getName()
                + (current().isFinishing() ? " (finishing)" : ""));
        View root = current().getWindow().getDecorView();
        dump(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            dump(dialog.getWindow().getDecorView(), "    ");
        }
        // A toast with its own view is dumped as a tree, otherwise only its text is printed; the
        // latest toast keeps being reported in later steps until another one is shown.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
            System.out.println("  toast:");
            dump(ShadowToast.getLatestToast().getView(), "    ");
        } else if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        int w = root.getWidth();
        int h = root.getHeight();
        // The size is the decor view's laid-out size, 720 by 1280 pixels under the 360x640dp xhdpi
        // qualifiers at density 2; a view not yet laid out gives no screenshot.
        if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The class's NATIVE graphics mode is what lets this draw real pixels into the bitmap.
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and a later run overwrites files with
            // the same step numbers.
            File out = new File("target/screenshots/step" + step + ".png");
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("  screenshot: " + out.getAbsolutePath());
        }
    }

    private static void dump(View v, String indent) {
        // INVISIBLE and GONE views are both skipped, together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Prints only the id's entry name, without package or type.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // a generated id
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (!v.isEnabled()) {
            line.append(" (disabled)");
        }
        if (v instanceof Checkable && ((Checkable) v).isChecked()) {
            line.append(" (checked)");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level down indents by two more spaces.
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
