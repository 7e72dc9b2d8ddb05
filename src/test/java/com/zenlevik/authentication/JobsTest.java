/*
 * Drives each job of the app end to end: activities are opened under Robolectric, forms are filled
 * and views clicked, and the results are read back from the servers table, the shared preferences,
 * the clipboard, toasts and the next started intent. Most tests talk to a local gateway started
 * through AppCase. code() recomputes the expected one-time code, so a test can compare it with
 * what a page shows. servers() reads the table again on each call, and several tests call it just
 * to see a change that the app made.
 */
package com.zenlevik.authentication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.crash.CrashLogHandler;
import app.databinding.ActivityLoginBinding;
import app.databinding.ActivityMainBinding;
import app.databinding.PairingBinding;
import app.syrotro.AesCipher;
import app.syrotro.DynamicCodeClient;
import app.syrotro.OtpFragment;
import app.syrotro.ServerStore;

import net.zenlevik.vpn.NativeLib;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.stream.LongStream;

/** One test a job of the app, through the app's own classes as the program joins them. */
public class JobsTest extends AppCase {
    /**
     * The shared secret that tests store directly, without a registration.
     */
    static final byte[] SECRET = "0123456789".getBytes();

    /**
     * Truncates to whole seconds before asking NativeLib for the value, then pads it to six
     * digits. For example, 42 becomes "000042", so the result matches the three text parts a page
     * shows.
     */
    static String code(byte[] secret, long millis, int interval) {
        return String.format("%06d", NativeLib.getOptValue((int) (millis / 1000), secret, interval));
    }

    /**
     * Joins the three text parts of the page in order, giving the full code as the user reads it.
     */
    static String shownCode(OtpFragment page) {
        PairingBinding binding = (PairingBinding) page.binding;
        return "" + binding.part1Text.getText() + binding.part2Text.getText() + binding.part3Text.getText();
    }

    /**
     * Queries every column, ordered by id, and moves to the first row so single-row reads work at
     * once. getCount still holds on an empty table.
     */
    static Cursor servers() {
        Cursor cursor = ServerStore.instance.dbHelper.getReadableDatabase().query("servers", null, null, null, null,
                null, "id");
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * The first splash is built without open(), so the teardown does not pause it. Declining must
     * finish it outright.
     */
    @Test
    public void privacyAgreeOpensTheFormASecondLaterDeclineClosesAndTheChoiceIsKept() {
        ActivityController<SplashActivity> declined = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.decline).performClick();
        assertTrue(declined.get().isFinishing());

        SplashActivity splash = open(SplashActivity.class, null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, ServerStore.instance.prefs.getInt("PREF_AGREE_PRIVACY", 0));
        // After agreeing, 900 ms pass with no start, and by 1100 ms LoginActivity has started, so
        // the hand-over falls in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The kept choice skips the dialog: the latest dialog is still the one from before.
        SplashActivity again = open(SplashActivity.class, null).get();
        assertEquals(LoginActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void registrationStoresTheGatewaysSecretEncryptedAndOpensTheCodes() throws Exception {
        gateway("users=alice:pw");
        LoginActivity login = open(LoginActivity.class, null).get();
        register(login, host(), "alice", "pw");
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        Cursor row = servers();
        assertEquals(1, row.getCount());
        assertEquals("https://" + host(), row.getString(row.getColumnIndex("address")));
        byte[] blob = row.getBlob(row.getColumnIndex("data"));
        // ISO-8859-1 maps each byte to one character, so this string check is a check that the raw
        // secret bytes do not appear anywhere in the blob.
        assertFalse(new String(blob, "ISO-8859-1").contains(new String(gateway.secrets.get("alice"), "ISO-8859-1")));
        assertArrayEquals(gateway.secrets.get("alice"), AesCipher.decrypt(blob));
    }

    /**
     * First waits for the page to show the code for the current 30-second step. It then waits for
     * the seconds text to change, so the check runs just after a tick.
     */
    @Test
    public void theCodePageShowsTheCodeOfTheSecretAndTheServerTimeAndTheSecondsLeft() throws Exception {
        gateway();
        store("https://" + host(), SECRET);
        MainActivity main = open(MainActivity.class, null).get();
        OtpFragment page = main.pagerAdapter.getServer(0);
        waitFor(() -> shownCode(page).equals(code(SECRET, System.currentTimeMillis(), 30)));
        TextView left = ((PairingBinding) page.binding).secondsText;
        String shown = left.getText().toString();
        waitFor(() -> !left.getText().toString().equals(shown));
        long second = System.currentTimeMillis() / 1000;
        // Just after its tick the page shows the seconds left on the gateway's clock, a second at most from the test's.
        assertTrue(LongStream.rangeClosed(second - 1, second + 1)
                .anyMatch(s -> left.getText().toString().equals(String.format("%02d", 30 - s % 30))));
    }

    /**
     * Computes the code both before and after the click, so the check still passes if a 30-second
     * step boundary falls during the tap.
     */
    @Test
    public void aTapOnTheCodeCopiesItAndSaysSo() throws Exception {
        gateway();
        store("https://" + host(), SECRET);
        MainActivity main = open(MainActivity.class, null).get();
        OtpFragment page = main.pagerAdapter.getServer(0);
        long before = System.currentTimeMillis();
        ((PairingBinding) page.binding).codeLayout.performClick();
        long after = System.currentTimeMillis();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.equals(code(SECRET, before, 30)) || copied.equals(code(SECRET, after, 30)));
        assertEquals(main.getString(R.string.code_copied), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The gateway's clock runs an hour ahead. The stored offset must come within 3000 ms of
     * 3,600,000, and the page must then show the code for that shifted time.
     */
    @Test
    public void aTapOnTheSyncAreaTakesTheGatewaysClock() throws Exception {
        gateway("skew=3600");
        store("https://" + host(), SECRET);
        // Created but not resumed: no timer syncs, so only the tap does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        OtpFragment page = main.pagerAdapter.getServer(0);
        idle();
        ((PairingBinding) page.binding).syncLayout.performClick();
        waitFor(() -> page.syncTask == null);
        Cursor row = servers();
        assertEquals(3600_000, row.getInt(row.getColumnIndex("time_differ")), 3000);
        waitFor(() -> shownCode(page).equals(code(SECRET, System.currentTimeMillis() + 3600_000, 30)));
    }

    /**
     * The add button's intent gives the form a visible back control, and tapping it only finishes
     * the form.
     */
    @Test
    public void addServerOpensTheFormWithItsBackControlAndShowsTheNewPageLast() throws Exception {
        gateway("users=bob:pw");
        store("https://" + host(), SECRET);
        ActivityController<MainActivity> controller = open(MainActivity.class, null);
        ActivityMainBinding binding = (ActivityMainBinding) controller.get().binding;
        binding.addServerLayout.performClick();
        Intent add = next(controller.get());
        LoginActivity back = open(LoginActivity.class, add).get();
        ActivityLoginBinding backForm = (ActivityLoginBinding) back.binding;
        assertEquals(View.VISIBLE, backForm.container.getVisibility());
        backForm.container.performClick();
        assertTrue(back.isFinishing());

        // The second form registers under a "/corp" alias. Its next intent is delivered to the
        // running MainActivity through newIntent, which must leave two pages with the new one,
        // index 1, selected and titled with its full address.
        LoginActivity login = open(LoginActivity.class, add).get();
        register(login, host() + "/corp", "bob", "pw");
        controller.newIntent(next(login));
        idle();
        MainActivity main = controller.get();
        assertEquals(2, main.pagerAdapter.c());
        assertEquals(1, main.binding.pager.getCurrentItem());
        assertEquals("https://" + host() + "/corp", main.binding.titleText.getText().toString());
    }

    /**
     * Two servers are stored. Cancel must close the dialog and keep both rows.
     */
    @Test
    public void deleteAsksFirstCancelKeepsConfirmRemovesAndTheLastOpensTheForm() throws Exception {
        gateway();
        store("https://" + host(), SECRET);
        store("https://" + host() + "/corp", SECRET);
        MainActivity main = open(MainActivity.class, null).get();
        View delete = ((ActivityMainBinding) main.binding).deleteServerLayout;
        delete.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), main.getString(R.string.cancel));
        assertFalse(dialog.isShowing());
        assertEquals(2, servers().getCount());

        // Confirming removes the current first page. The row left is "/corp", read from the second
        // column in the table's column order. With one page left, the indicator is hidden.
        delete.performClick();
        idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.confirm));
        idle();
        assertEquals(1, servers().getCount());
        assertEquals("https://" + host() + "/corp", servers().getString(1));
        assertEquals(1, main.binding.pager.getChildCount());
        assertEquals(View.INVISIBLE, main.binding.indicator.getVisibility());

        // Deleting the last server leaves the table empty, starts LoginActivity and finishes
        // MainActivity.
        delete.performClick();
        idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.confirm));
        assertEquals(0, servers().getCount());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Tapping the indicator labelled "2" selects page index 1 and retitles with its address.
     */
    @Test
    public void switchingPagesRetitlesWithThePagesAddressShrinkingALongOne() throws Exception {
        gateway();
        String longAddress = "https://" + host() + "/a-rather-long-alias-for-the-office";
        store("https://" + host(), SECRET);
        store(longAddress, SECRET);
        MainActivity main = open(MainActivity.class, null).get();
        idle();
        assertEquals("https://" + host(), main.binding.titleText.getText().toString());
        tap(main.binding.indicator, "2");
        idle();
        assertEquals(1, main.binding.pager.getCurrentItem());
        assertEquals(longAddress, main.binding.titleText.getText().toString());
        float size = main.getResources().getDimension(R.dimen.activity_main_address_text_size);
        // The shrunk size is the larger of a third of the normal size and 15/length of it. This
        // address is about 58 characters, so 15/58 is about 0.26, which is below 1/3, and the
        // third wins.
        assertEquals(Math.max(size / 3, 15f / longAddress.length() * size), main.binding.titleText.getTextSize(), 0.01);
    }

    /**
     * No gateway is running. A stored server plus the kept privacy choice take splash to login to
     * MainActivity, and the form's binding stays null.
     */
    @Test
    public void aStartWithAStoredServerOpensTheCodes() {
        store("https://localhost:8443", SECRET);
        ServerStore.instance.prefs.edit().putInt("PREF_AGREE_PRIVACY", 1).commit();
        SplashActivity splash = open(SplashActivity.class, null).get();
        LoginActivity login = open(LoginActivity.class, next(splash)).get();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNull(login.binding);
    }

    /**
     * Sets up an older install: the address, offset and interval in preferences, and an encrypted
     * secret in the client temp file. The first query of the database is the step that moves them.
     */
    @Test
    public void anOlderInstallsAddressAndSecretMoveIntoTheDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServerStore.instance.prefs.edit().putString(ServerStore.PREF_SERVER_ADDRESS, "HTTPS://old.example:8443/")
                .putInt("PREF_TIME_DIFFER", 1500).putInt("PREF_INTERVAL", 60).commit();
        try (FileOutputStream out = new FileOutputStream(DynamicCodeClient.getTempFile(app))) {
            out.write(new AesCipher().encrypt(SECRET));
        }
        Cursor row = servers();
        assertEquals("https://old.example:8443", row.getString(row.getColumnIndex("address")));
        assertArrayEquals(SECRET, AesCipher.decrypt(row.getBlob(row.getColumnIndex("data"))));
        assertEquals(1500, row.getInt(row.getColumnIndex("time_differ")));
        assertEquals(60, row.getInt(row.getColumnIndex("dynamic_interval")));
        // After the move, both the preference and the temp file must be gone.
        assertFalse(ServerStore.instance.prefs.contains(ServerStore.PREF_SERVER_ADDRESS));
        assertFalse(new File(app.getFilesDir(), "temp/client").exists());
    }

    /**
     * Builds a version 1 servers table with no interval column and one row in it. Opening it
     * through the app's helper must add the column with 30 for that row.
     */
    @Test
    public void aVersionOneDatabaseGainsTheInterval() {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("otp.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE servers (id INTEGER PRIMARY KEY,address TEXT,data BLOB,time_differ INTEGER)");
        db.execSQL("INSERT INTO servers (address) VALUES (?)", new Object[] {"https://old.example"});
        db.setVersion(1);
        db.close();
        Cursor row = servers();
        assertEquals(30, row.getInt(row.getColumnIndex("dynamic_interval")));
    }

    /**
     * Startup must already have installed CrashLogHandler as the default handler. A recorder then
     * replaces it, so the new handler should pass the crash on to that recorder.
     */
    @Test
    public void anUncaughtExceptionIsLoggedToCrashLogAndPassedOn() throws Exception {
        assertSame(CrashLogHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        Throwable[] passed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passed[0] = ex);
        Context app = RuntimeEnvironment.getApplication();
        // External storage is marked mounted, so the log file can be written under the external
        // Logs directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeException crash = new RuntimeException("boom");
        new CrashLogHandler(app).uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passed[0]);
        File log = new File(app.getExternalFilesDir("Logs"), "crash.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("RuntimeException: boom"));
    }
}
