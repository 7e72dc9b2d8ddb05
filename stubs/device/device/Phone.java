// The start of the app: Robolectric plays the phone, a stand-in for the device, with the gateway
// stand-in running on this machine. It opens the manifest's launcher activity, prints what the
// screen shows and follows commands from standard input, one a line, printing the screen after
// each: tap <text or hint>, type <hint> <text>, back, wait <seconds>, quit.
// Run with: mvn -q test-compile exec:exec [-Dgateway="users=alice:secret port=8443"]
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import gateway.Gateway;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// The gateway, started before the sandbox, fixes the JDK's default TLS context, which fails on
// Conscrypt's EC parameters: the phone's TLS runs on the JDK's providers too.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Phone {
    /** The activity stack; the last one is on top. */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    int toasts;

    public static void main(String[] args) throws Exception {
        Gateway gateway = Gateway.start(args);
        System.out.println("gateway: https://localhost:" + gateway.port());
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
            System.out.println("> " + line.trim());
            command(line.trim());
            settle();
        }
    }

    void command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (words[0].equals("tap")) {
            View view = find(rest);
            while (view != null && !view.isClickable()) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
            if (view == null) {
                System.out.println("nothing to tap: " + rest);
            } else {
                view.performClick();
            }
        } else if (words[0].equals("type")) {
            EditText field = null;
            for (View view : shown(screen())) {
                CharSequence hint = view instanceof EditText ? ((EditText) view).getHint() : null;
                String prefix = hint == null ? null : hint.toString().toLowerCase();
                if (prefix != null && (rest.toLowerCase().startsWith(prefix + " ") || rest.equalsIgnoreCase(prefix))
                        && (field == null || prefix.length() > field.getHint().length())) {
                    field = (EditText) view;
                }
            }
            if (field == null) {
                System.out.println("no field: " + rest);
            } else {
                field.setText(rest.substring(Math.min(rest.length(), field.getHint().length() + 1)));
            }
        } else if (words[0].equals("back")) {
            // Back always goes to the top activity, even while screen() and print() show a dialog;
            // on Android a showing dialog takes the back key first and, if it is cancelable, is
            // cancelled instead.
            top().onBackPressed();
        } else if (words[0].equals("wait")) {
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(rest) * 1000);
            while (System.currentTimeMillis() < end && !stack.isEmpty()) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                follow();
            }
        } else {
            System.out.println("commands: tap <text or hint>, type <hint> <text>, back, wait <seconds>, quit");
        }
    }

    /** Follows the activities, then prints the screen. */
    void settle() throws Exception {
        follow();
        if (stack.isEmpty()) {
            System.out.println("(app closed)");
        } else {
            print();
        }
    }

    /** Runs what is due on the main thread and follows started and finished activities. */
    void follow() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Every intent without a component counts as going to the home screen and starts
            // nothing; Android resolves an implicit intent to a matching activity or throws
            // ActivityNotFoundException.
            if (intent.getComponent() == null) {
                System.out.println("(home screen)");
            } else {
                open(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                boolean onTop = controller == stack.get(stack.size() - 1);
                if (onTop) {
                    controller.pause();
                }
                stack.remove(controller);
                controller.stop().destroy();
                if (onTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings an alive activity of the intent's class to the top, or starts a new one there. */
    void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            // The covered activity is only paused, never stopped, here; Android also stops an
            // activity once a full-screen one covers it, and runs onRestart and onStart when it
            // comes back.
            stack.get(stack.size() - 1).pause();
        }
        // Of the launch flags only reorder-to-front is followed; Android acts on others too, for
        // example finishing the activities above the target for FLAG_ACTIVITY_CLEAR_TOP.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().getClass() == type && !controller.get().isFinishing()) {
                    stack.remove(controller);
                    stack.add(controller);
                    controller.newIntent(intent).resume();
                    return;
                }
            }
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The open dialog's views, else the top activity's. */
    View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The first shown view whose text or hint is the given words. */
    View find(String words) {
        for (View view : shown(screen())) {
            TextView text = (TextView) view;
            if (text.getText().toString().trim().equalsIgnoreCase(words)
                    || (text.getHint() != null && text.getHint().toString().trim().equalsIgnoreCase(words))) {
                return view;
            }
        }
        return null;
    }

    /** The shown text views under a view, in tree order. */
    static List<View> shown(View view) {
        List<View> views = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            views.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    void print() {
        System.out.println("== " + top().getClass().getSimpleName());
        printViews(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printViews(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void printViews(View root) {
        for (View view : shown(root)) {
            TextView text = (TextView) view;
            String value = text.getText().toString();
            if (view instanceof EditText) {
                boolean secret = text.getTransformationMethod() instanceof PasswordTransformationMethod;
                System.out.println("[" + text.getHint() + ": " + (secret ? value.replaceAll(".", "*") : value) + "]");
                if (text.getError() != null) {
                    System.out.println("! " + text.getError());
                }
            } else if (view instanceof Button) {
                System.out.println("(" + value + ")");
            } else if (!value.isEmpty()) {
                System.out.println(value);
            }
        }
    }
}
