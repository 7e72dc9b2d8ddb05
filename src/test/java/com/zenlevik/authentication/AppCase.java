package com.zenlevik.authentication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.syrotro.ServerAddress;
import app.syrotro.ServerStore;

import gateway.Gateway;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the gateway stand-in, the main looper, and the activities they open. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    public Gateway gateway;
    public final List<ActivityController<?>> opened = new ArrayList<>();

    public Gateway gateway(String... args) throws Exception {
        gateway = Gateway.start(args);
        return gateway;
    }

    public String host() {
        return "localhost:" + gateway.port();
    }

    @After
    public void close() {
        // Paused pages stop their timers, so nothing of this test runs on into the next.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isFinishing()) {
                controller.pause();
            }
        }
        if (gateway != null) {
            gateway.stop();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks and timers run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Clicks the shown view under root whose text is the given one. */
    public static void tap(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types the form and submits it, then waits for the register task. */
    public static void register(LoginActivity login, String address, String user, String password)
            throws InterruptedException {
        login.binding.serverAddress.setText(address);
        login.binding.username.setText(user);
        login.binding.password.setText(password);
        login.binding.loginButton.performClick();
        waitFor(() -> login.registerTask == null);
    }

    /** Stores a server as a registration does. */
    public static void store(String address, byte[] secret) {
        ServerAddress server = new ServerAddress(-1, address);
        server.keyBytes = secret;
        ServerStore store = ServerStore.instance;
        store.insertServer(store.dbHelper.getWritableDatabase(), server);
    }
}
