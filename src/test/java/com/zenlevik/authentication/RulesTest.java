/*
 * Checks one rule at a time: the form's validation order, how result codes map to messages, the
 * gateway's refusals, how the login script is parsed and its interval clamped, error-code and
 * device extraction, address normalization, and how a broken encrypted blob is refused. Some tests
 * go through a local gateway and the activities, while others call the static helpers directly.
 */
package com.zenlevik.authentication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.EditText;

import app.databinding.PairingBinding;
import app.syrotro.AddressFormat;
import app.syrotro.AesCipher;
import app.syrotro.DynamicCodeClient;
import app.syrotro.HttpConnection;
import app.syrotro.OtpFragment;
import app.syrotro.ServerAddress;
import app.syrotro.ServerStore;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppCase {
    /**
     * With this extra, the form opens even when a server is stored; without it, a stored server
     * sends login straight to MainActivity.
     */
    static final Intent ADD = new Intent().putExtra("ADD_NEW_SERVER", true);

    /**
     * Fills and submits the form without waiting, for cases where validation should stop before
     * any task starts.
     */
    static void submit(LoginActivity login, String address, String user, String password) {
        login.binding.serverAddress.setText(address);
        login.binding.username.setText(user);
        login.binding.password.setText(password);
        login.binding.loginButton.performClick();
    }

    /** The one field of the form that shows an error, and the error. */
    static void assertError(LoginActivity login, EditText field, int message) {
        for (EditText each : new EditText[] {login.binding.serverAddress, login.binding.username,
                login.binding.password}) {
            assertEquals(each == field ? login.getString(message) : null,
                    each.getError() == null ? null : each.getError().toString());
        }
        assertNull(login.registerTask);
    }

    /**
     * A stored server is added first so the duplicate check has something to match.
     */
    @Test
    public void theFormsChecksStopAtTheFirstAndShowItBesideItsField() {
        store("https://stored.example", JobsTest.SECRET);
        LoginActivity login = open(LoginActivity.class, ADD).get();
        // A blank address counts as empty. Later fields are empty too, but only the first failing
        // field gets an error.
        submit(login, " ", "", "");
        assertError(login, login.binding.serverAddress, R.string.error_empty_address);
        submit(login, "http://host.example", "", "");
        assertError(login, login.binding.serverAddress, R.string.only_support_https);
        submit(login, "stored.example/", "", "");
        assertError(login, login.binding.serverAddress, R.string.error_address_exists);
        // A username of one space counts as empty.
        submit(login, "https://host.example", " ", "");
        assertError(login, login.binding.username, R.string.error_empty_username);
        submit(login, "https://host.example", "alice", "");
        assertError(login, login.binding.password, R.string.error_empty_password);
    }

    /**
     * Feeds each result code straight to onPostExecute. Both 202 and 205 must give the
     * wrong-password message, and idle() lets the posted UI update run before the read.
     */
    @Test
    public void eachResultCodeShowsItsMessage() {
        LoginActivity login = open(LoginActivity.class, null).get();
        // One code of each branch of the map.
        int[][] table = {{202, R.string.wrong_user_pass}, {205, R.string.wrong_user_pass},
                {805, R.string.already_bound}, {758, R.string.secret_mismatch}, {10000, R.string.network_error},
                {10003, R.string.no_register_method}, {10002, R.string.wrong_server_config}};
        for (int[] row : table) {
            login.new RegisterTask("https://h", "u", "p").onPostExecute(row[0]);
            idle();
            assertEquals("code " + row[0], login.getString(row[1]), login.binding.errorText.getText().toString());
        }
    }

    /**
     * A wrong password is refused, and a second registration for bob under another alias gives
     * already_bound.
     */
    @Test
    public void theGatewaysRefusalsComeBackAsTheirMessages() throws Exception {
        gateway("users=alice:pw,bob:pw");
        LoginActivity login = open(LoginActivity.class, null).get();
        register(login, host(), "alice", "wrong");
        assertEquals(login.getString(R.string.wrong_user_pass), login.binding.errorText.getText().toString());
        register(login, host(), "bob", "pw");
        LoginActivity again = open(LoginActivity.class, ADD).get();
        register(again, host() + "/second", "bob", "pw");
        assertEquals(login.getString(R.string.already_bound), again.binding.errorText.getText().toString());
        // The host is saved before the stop, so the third attempt targets the stopped gateway's
        // port and must report a network error.
        String host = host();
        gateway.stop();
        LoginActivity offline = open(LoginActivity.class, ADD).get();
        register(offline, host + "/third", "alice", "pw");
        assertEquals(login.getString(R.string.network_error), offline.binding.errorText.getText().toString());
    }

    /**
     * Here the gateway asks for the register path, an alias and client security. An empty error
     * text and a secret held by the gateway for alice show the whole registration went through.
     */
    @Test
    public void registrationTakesTheAliasTheRegisterPathAndClientSecurity() throws Exception {
        gateway("users=alice:pw", "register=true", "favorite=corp", "method=radius");
        LoginActivity login = open(LoginActivity.class, null).get();
        register(login, "https://" + host() + "/office", "alice", "pw");
        assertEquals("", login.binding.errorText.getText().toString());
        assertTrue(gateway.secrets.containsKey("alice"));
    }

    /**
     * parseAnLoginJs returns 0 when it succeeds. An interval of 10 is raised to 30, and
     * DynamicCodeClient.interval is static, so it is read through the class.
     */
    @Test
    public void anLoginJsGivesTheFlagsTheMethodAndAnIntervalWithin30To300() throws Exception {
        gateway("register=true", "favorite=corp", "method=radius", "interval=10");
        DynamicCodeClient client = new DynamicCodeClient(new ServerAddress(-1, "https://" + host()));
        assertEquals(0, client.parseAnLoginJs(host()));
        assertEquals(1, client.otpVersion);
        assertTrue(client.clientSecurityOn);
        assertEquals("corp", client.favoriteName);
        assertEquals("radius", client.methodName);
        assertEquals(30, DynamicCodeClient.interval);
        gateway.stop();
        // A script with only an interval of 500 resets the flags to their defaults, version 0, no
        // client security and the "otp" method, and clamps the interval to 300.
        gateway("interval=500");
        assertEquals(0, client.parseAnLoginJs(host()));
        assertEquals(0, client.otpVersion);
        assertEquals(false, client.clientSecurityOn);
        assertEquals("otp", client.methodName);
        assertEquals(300, DynamicCodeClient.interval);
        String host = host();
        gateway.stop();
        // With nothing answering, the parse returns 10000, the code that the message table maps to
        // network_error.
        assertEquals(10000, client.parseAnLoginJs(host));
    }

    /**
     * The server is stored with an hour's offset and the gateway is then stopped, so the sync tap
     * gets no time. The offset must stay in both the generator and the database, and the code must
     * keep using it.
     */
    @Test
    public void aSyncThatGetsNoTimeKeepsTheOffsetAndItsCode() throws Exception {
        gateway();
        ServerAddress server = new ServerAddress(-1, "https://" + host());
        server.keyBytes = JobsTest.SECRET;
        server.timeDiffer = 3600_000;
        ServerStore.instance.insertServer(ServerStore.instance.dbHelper.getWritableDatabase(), server);
        gateway.stop();
        // Created but not resumed: no timer syncs, so only the tap does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        OtpFragment page = main.pagerAdapter.getServer(0);
        idle();
        ((PairingBinding) page.binding).syncLayout.performClick();
        waitFor(() -> page.syncTask == null);
        assertEquals(3600_000, page.generator.timeDiffer);
        assertEquals(3600_000, JobsTest.servers().getInt(JobsTest.servers().getColumnIndex("time_differ")));
        waitFor(() -> JobsTest.shownCode(page)
                .equals(JobsTest.code(JobsTest.SECRET, System.currentTimeMillis() + 3600_000, 30)));
    }

    /**
     * An _AN_msg_id variable in the body gives its number. A body without it, or a null body,
     * gives 10002, which maps to wrong_server_config.
     */
    @Test
    public void theErrorCodeIsReadFromTheBody() {
        HttpConnection.HttpResponse response = new HttpConnection.HttpResponse();
        response.body = "<script>var _AN_msg_id = \"805\";</script>";
        assertEquals(805, DynamicCodeClient.extractErrorCode(response));
        response.body = "<html>welcome</html>";
        assertEquals(10002, DynamicCodeClient.extractErrorCode(response));
        response.body = null;
        assertEquals(10002, DynamicCodeClient.extractErrorCode(response));
    }

    /**
     * Laptop, the first device not named Default, wins over Phone and Default. A named device with
     * no SuccessURL does not count, so Default's token is used, and a truncated document gives an
     * empty string.
     */
    @Test
    public void clientSecurityTakesTheFirstNamedDeviceOverDefault() {
        String device = "<Device Name=\"%s\" SuccessURL=\"/prx/000/http/localhost/welcome?data=%s\"/>";
        assertEquals("corp-token", DynamicCodeClient.onVpnClientSecurity("<ArrayConfig>"
                + String.format(device, "Default", "default-token") + String.format(device, "Laptop", "corp-token")
                + String.format(device, "Phone", "other-token") + "</ArrayConfig>"));
        assertEquals("default-token", DynamicCodeClient.onVpnClientSecurity("<ArrayConfig>"
                + String.format(device, "Default", "default-token") + "<Device Name=\"Laptop\"/></ArrayConfig>"));
        assertEquals("", DynamicCodeClient.onVpnClientSecurity("<ArrayConfig><Device"));
    }

    /**
     * The part after the host is the alias path, and with no alias the path is null.
     */
    @Test
    public void addressesSplitIntoHostAndAliasAndAreStoredInOneForm() {
        ServerAddress withAlias = new ServerAddress(3, "https://host.example:8443/corp");
        assertEquals("host.example:8443", withAlias.host);
        assertEquals("corp", withAlias.path);
        ServerAddress plain = new ServerAddress(3, "host.example");
        assertEquals("host.example", plain.host);
        assertNull(plain.path);
        for (String address : new String[] {"host:8443", "https://host:8443/", "HTTPS://host:8443", "host:8443//"}) {
            assertEquals("https://host:8443", AddressFormat.normalize(address));
        }
        assertEquals("https://host:8443/corp", AddressFormat.normalize("https://host:8443/corp/"));
    }

    @Test
    public void secretsSurviveEncryptionAndABrokenBlobIsRefused() throws Exception {
        byte[] blob = new AesCipher().encrypt(JobsTest.SECRET);
        assertArrayEquals(JobsTest.SECRET, AesCipher.decrypt(blob));
        // Each broken blob must throw an Exception: null, empty (too short for the IV), and one
        // byte short (not a whole cipher block). If a call returned instead, it would fall through
        // to fail(). An AssertionError from assertNull is not an Exception, so it is not caught
        // here.
        for (byte[] broken : new byte[][] {null, new byte[0], Arrays.copyOf(blob, blob.length - 1)}) {
            try {
                assertNull(AesCipher.decrypt(broken));
            } catch (Exception expected) {
                continue;
            }
            fail();
        }
    }
}
