/*
 * Lets the user register this device at a server by entering its address, user name and password.
 * onCreate sends the user straight to MainActivity when servers are already stored, unless the
 * intent asks to add one; otherwise it binds the form. attemptLogin in LoginViewModel validates
 * the fields against the stored addresses and starts one RegisterTask. The task talks to the
 * server off the UI thread, stores the server and its new secret on success, and maps the result
 * code to a screen change or an error message. registerTask is non-null only while a task runs,
 * which keeps attempts from overlapping.
 */
package com.zenlevik.authentication;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.syrotro.AddressFormat;
import app.syrotro.DynamicCodeClient;
import app.syrotro.HttpConnection;
import app.syrotro.LogoutTask;
import app.syrotro.ServerAddress;
import app.syrotro.ServerStore;
import app.syrotro.StatusInfo;
import app.databinding.LoginBinding;
import app.util.text.TextUtils2;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import net.zenlevik.vpn.NativeLib;

/**
 * A login screen that registers this device at a server with user name and password.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();

    // UI references.
    public LoginBinding binding;
    public LoginViewModel viewModel;
    /**
     * Bound as the layout's state; setProgress turns its refreshing flag on when a task starts and
     * off when the task ends or is cancelled.
     */
    public StatusInfo progressViewModel;

    /**
     * The running register task, or null.
     */
    public RegisterTask registerTask = null;

    /**
     * Hide keyboard input panel.
     *
     * @param activity The activity.
     */
    public static void hideKeyboard(LoginActivity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            inputManager.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
        }
    }

    /**
     * Set the refreshing state of the progress view model.
     *
     * @param activity     The activity
     * @param showProgress The showProgress state.
     */
    public static void setProgress(LoginActivity activity, boolean showProgress) {
        activity.progressViewModel.setRefreshing(showProgress);

    }

    public LoginActivity() {
        viewModel = new LoginViewModel();
        progressViewModel = new StatusInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, TextUtils2.newBuilder("").append(getResources().getDisplayMetrics().density).toString());
        // With ADD_NEW_SERVER true the stored-server check is skipped, so a further server can be
        // added while others exist.
        boolean addServer = getIntent().getBooleanExtra("ADD_NEW_SERVER", false);
        if (addServer) {
            viewModel.addingServer = true;
            viewModel.d(3);
        } else {
            boolean hasServer = false;
            // Any row in the servers table means the device is already registered: the activity
            // opens MainActivity and finishes, and the return skips building the form, so binding
            // stays null on that path.
            long num = DatabaseUtils.queryNumEntries(ServerStore.instance.dbHelper.getReadableDatabase(),
                    "servers");
            if (num > 0) {
                hasServer = true;
            }
            if (hasServer) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                return;
            }
        }
        binding = a.b.f.d(this, R.layout.activity_login);
        binding.setViewModel(viewModel);
        binding.setState(progressViewModel);
        viewModel.d(1);
        binding.password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The password field's IME action R.id.login, or IME_NULL from an Enter key,
                // submits the form; returning true marks the action as handled, while other
                // actions keep their default behaviour.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    viewModel.attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // A missing version name only prints the trace, and the form still works.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            binding.versionText.setText(versionName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pairing to server in background task.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Held final so the background work uses the values read when the attempt started, even if
         * the form changes meanwhile.
         */
        public final String address;
        public final String username;
        public final String password;

        public RegisterTask(String serverAddress, String name, String pass) {
            address = serverAddress;
            username = name;
            password = pass;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the keyboard hides and the progress
            // shows before any network call.
            LoginActivity.hideKeyboard(LoginActivity.this);
            LoginActivity.setProgress(LoginActivity.this, true);
        }

        @Override
        public Integer doInBackground(Void... params) {
            int res;
            int loginError = 0;
            ServerAddress serverInfo = new ServerAddress(-1, address);
            DynamicCodeClient client = new DynamicCodeClient(serverInfo);
            NativeLib.setLogLevel(Log.DEBUG, 0);
            // generate the secret sent to the server
            String seed = UUID.randomUUID().toString();
            byte[] secret;
            try {
                // The secret is 10 bytes from a SHA1PRNG generator seeded with a fresh random UUID
                // string; if the algorithm is missing, secret becomes null and the steps below
                // continue with it.
                SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                random.setSeed(seed.getBytes());
                secret = new byte[10];
                random.nextBytes(secret);
            } catch (NoSuchAlgorithmException e) {
                Log.e("DynamicCode", TextUtils2.newBuilder("getData ").append(e.getMessage()).toString());
                secret = null;
            }
            // The same array serves as the client's data and as the key bytes saved with the
            // server on success.
            client.data = secret;
            serverInfo.keyBytes = secret;
            String host = serverInfo.host;
            String alias = serverInfo.path;
            try {
                // Registration goes on when there is no alias, or when getAliasCookie
                // returns anything other than 10000. A 10000 from getAliasCookie becomes the result,
                // and a nonzero code from parseAnLoginJs does too.
                if (TextUtils.isEmpty(alias) || (res = client.getAliasCookie(host, alias)) != 10000) {
                    // Reached both with an empty alias, where the condition short-circuits so
                    // getAliasCookie is never called, and after getAliasCookie returned something
                    // other than 10000; only a 0 from here goes on to the POST.
                    res = client.parseAnLoginJs(host);
                    if (res == 0) {
                        Log.d("DynamicCode", "version " + client.otpVersion);
                        String path;
                        // A server reporting version 0 takes the login path. Others take the
                        // register path and need getRegisterMethodName first.
                        if (client.otpVersion == 0) {
                            path = "/prx/000/http/localhost/login";
                        } else {
                            path = "/prx/000/http/localhost/register";
                            client.getRegisterMethodName(host);
                        }
                        // A null or empty methodName ends the attempt with 10003, which is shown
                        // as the no-register-method message.
                        if (client.methodName != null && !client.methodName.isEmpty()) {
                            // The secret is sent natively encoded in the sm field. User name and
                            // password pass through Uri.encode, so characters such as & or =
                            // cannot split the form body; for example, a&b is sent as a%26b.
                            // methodName is inserted as it is.
                            byte[] encoded = NativeLib.encodeOptData(secret);
                            String encodedSecret = new String(encoded, "UTF-8");
                            String body = String.format("method=%s&uname=%s&pwd=%s&sm=%s", client.methodName,
                                    Uri.encode(username), Uri.encode(password), encodedSecret);
                            String standalone = "ANStandalone=true";
                            // The client-security value is added to the cookie only when
                            // clientSecurityOn is set.
                            if (client.clientSecurityOn) {
                                standalone = "ANStandalone=true;NSCOOKIE%3Blocalhost%3B%2F%3BAN_CLIENTSEC="
                                        + DynamicCodeClient.encodeCookieValue(DynamicCodeClient.onVpnClientSecurity(client.getClientSecuritySettings(host)));
                            }
                            // A cookie kept from the earlier steps goes first: with cookie A=1 and
                            // client security off, the header is A=1;ANStandalone=true.
                            String cookie = !TextUtils.isEmpty(client.cookie) ? client.cookie + ";" + standalone : standalone;
                            HttpConnection.HttpResponse response = new HttpConnection().sendSimpleRequest(host, "POST", path, body,
                                    null, cookie, false);
                            String setCookie = response.getHeader("Set-Cookie");
                            // A failed request maps to 10000, which shows the network-error
                            // message.
                            if (response.failed) {
                                Log.d("DynamicCode", "Network error occured, please try again!");
                                res = 10000;
                            } else if (response.statusCode == 302) {
                                String location = response.getHeader("Location");
                                Log.d("DynamicCode", "redirect " + location);
                                if (!location.contains("prx/000/http/localhost/welcome")) {
                                    if (location.contains("prx/000/http/localhost/login")) {
                                        loginError = response.getCookieError();
                                        Log.d("DynamicCode", "Error from cookie " + loginError);
                                    } else {
                                        loginError = 10002;
                                    }
                                }
                                // Whenever the redirect set a cookie, a LogoutTask with it runs on
                                // its own thread, after success and failure alike, without
                                // delaying the result.
                                if (setCookie != null) {
                                    new Thread(new LogoutTask(host, setCookie)).start();
                                }
                                res = loginError;
                            } else {
                                // Any status other than 302 takes its code from extractErrorCode
                                // applied to the response.
                                res = DynamicCodeClient.extractErrorCode(response);
                                Log.d("DynamicCode", "Error no redirect " + res + " " + response.statusCode);
                            }
                        } else {
                            Log.d("DynamicCode", "Failed to get register method name");
                            res = 10003;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception thrown in the exchange becomes 10002, which shows the
                // wrong-server-config message.
                TextUtils2.logError(e, TextUtils2.newBuilder("registerInServer "), "DynamicCode");
                res = 10002;
            }
            Log.d(TAG, "register result " + res);
            // Only a 0 result stores serverInfo, which carries the generated secret as its key
            // bytes and the interval held statically by DynamicCodeClient; the time difference is
            // then synced. Both steps run here on the background thread.
            if (res == 0) {
                // update server data
                serverInfo.interval = DynamicCodeClient.interval;
                ServerStore store = ServerStore.instance;
                store.insertServer(store.dbHelper.getWritableDatabase(), serverInfo);
                // sync time for new server
                client.syncTimeDiffer(address);
            }
            return res;
        }

        @Override
        public void onCancelled() {
            // Clearing the field lets attemptLogin start a new task after a cancel.
            registerTask = null;
            LoginActivity.setProgress(LoginActivity.this, false);
        }

        @Override
        public void onPostExecute(Integer res) {
            // Clearing registerTask first lets the user retry straight after an error.
            registerTask = null;
            LoginActivity.setProgress(LoginActivity.this, false);
            if (res == 0) {
                // REORDER_TO_FRONT brings an existing MainActivity forward, where onNewIntent
                // reloads the servers and shows the last page.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            } else {
                boolean authFailed = false;
                // Codes 202, 203, 205, 206, 207, 214 and 215 all show the wrong user or password
                // message; every other code falls to the second switch.
                switch (res) {
                    case 202:
                    case 203:
                    case 214:
                    case 215:
                        authFailed = true;
                        break;
                    case 205:
                    case 206:
                    case 207:
                        authFailed = true;
                        break;
                    default:
                        break;
                }
                if (authFailed) {
                    viewModel.showErrorRes(R.string.wrong_user_pass);
                } else {
                    switch (res) {
                        case 0: {
                            viewModel.errorMessage = "";
                            viewModel.d(8);
                            break;
                        }
                        case 805: {
                            viewModel.showErrorRes(R.string.already_bound);
                            break;
                        }
                        case 758: {
                            viewModel.showErrorRes(R.string.secret_mismatch);
                            break;
                        }
                        case 10000: {
                            viewModel.showErrorRes(R.string.network_error);
                            break;
                        }
                        case 10003: {
                            viewModel.showErrorRes(R.string.no_register_method);
                            break;
                        }
                        // 10002 and any code not listed here, such as an unexpected value from
                        // extractErrorCode, show the wrong-server-config message.
                        case 10002:
                        default: {
                            viewModel.showErrorRes(R.string.wrong_server_config);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the form values that attemptLogin reads and the error text shown to the user;
     * addingServer records that the screen was opened to add a further server.
     */
    public class LoginViewModel extends a.b.a_2 {
        public String serverAddress = "";
        public String userName = "";
        public String userPassword = "";
        public String errorMessage = "";
        public boolean addingServer = false;
        public LoginActivity activity = LoginActivity.this;

        /**
         * Resolves the resource id to text with the activity's getString and keeps it as
         * errorMessage.
         */
        public void showErrorRes(int res) {
            errorMessage = getString(res);
            d(8);
        }

        /**
         * Attempts to register the account specified by the login form.
         * If there are form errors (missing fields, existing address, etc.), the
         * errors are presented and no actual login attempt is made.
         */
        public void attemptLogin() {
            // While a task runs, further attempts return at once, so repeated taps or Enter
            // presses never start two registrations.
            if (registerTask != null) {
                return;
            }
            // Reset errors.
            binding.serverAddress.setError(null);
            binding.username.setError(null);
            binding.password.setError(null);
            // Store values at the time of the login attempt.
            String address = viewModel.serverAddress.trim();
            String name = viewModel.userName.trim();
            String pass = viewModel.userPassword;

            // Each later check runs only while cancel is false, so only the first failing field
            // gets an error and the focus.
            boolean cancel = false;
            View focusView = null;

            // Check for a valid server address(url, ip address).
            if (TextUtils.isEmpty(address)) {
                // Each error is shown on its own field: the address errors on serverAddress and
                // the user name error on username.
                binding.serverAddress.setError(getString(R.string.error_empty_address));
                focusView = binding.serverAddress;
                cancel = true;
            }

            if (!cancel && !isHttpsUrl(address)) {
                binding.serverAddress.setError(getString(R.string.only_support_https));
                focusView = binding.serverAddress;
                cancel = true;
            }

            // The duplicate lookup and the task both use the address returned by
            // AddressFormat.normalize, not the raw input.
            String formatAddress = AddressFormat.normalize(address);
            if (!cancel) {
                // check whether the address is already stored
                ServerStore store = ServerStore.instance;
                boolean exists;
                try {
                    SQLiteDatabase db = store.dbHelper.getReadableDatabase();
                    // Matches stored rows whose address equals the normalized address; any
                    // matching row blocks the attempt.
                    Cursor cursor = db.query("servers", new String[]{"id"}, "address=?", new String[]{formatAddress},
                            null, null, null);
                    exists = cursor.getCount() > 0;
                    cursor.close();
                } catch (Exception e) {
                    TextUtils2.logError(e, TextUtils2.newBuilder("addressExists "), "ServerStore");
                    // A failed lookup counts as an existing address, so the attempt stops with the
                    // address-exists error instead of going ahead unchecked.
                    exists = true;
                }
                if (exists) {
                    binding.serverAddress.setError(getString(R.string.error_address_exists));
                    focusView = binding.serverAddress;
                    cancel = true;
                }
            }

            // validate username
            if (!cancel && TextUtils.isEmpty(name)) {
                binding.username.setError(getString(R.string.error_empty_username));
                focusView = binding.username;
                cancel = true;
            }

            // validate password
            if (!cancel && TextUtils.isEmpty(pass)) {
                binding.password.setError(getString(R.string.error_empty_password));
                focusView = binding.password;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Kick off a background task to perform the user login attempt.
                registerTask = new RegisterTask(formatAddress, name, pass);
                // execute takes a Void varargs, which the single null fills; doInBackground
                // ignores its parameters.
                registerTask.execute((Void) null);
            }
        }

        private boolean isHttpsUrl(String url) {
            int start = url.indexOf("://");
            if (start > -1) {
                String protocol = url.substring(0, start);
                if (TextUtils.isEmpty(protocol) || "https".equals(protocol.toLowerCase())) {
                    return true;
                }
            } else {
                return true;
            }
            return false;
        }
    }
}
