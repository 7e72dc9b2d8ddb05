/*
 * Handles any exception that no other code catches. It logs the app's version name and prints the
 * stack trace. When external storage is mounted, it also writes the trace to crash.log in the
 * app's external Logs directory. It then passes the same thread and exception to the handler that
 * was the default when it was constructed. It must be constructed before it is installed with
 * Thread.setDefaultUncaughtExceptionHandler, so that defaultHandler holds the earlier handler and
 * not itself.
 */
package app.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import app.util.text.TextUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured in the constructor and called last in uncaughtException, so the usual crash
     * handling still runs after the log is written.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Context context;
    public static CrashLogHandler instance;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("ArrayExceptionHandler", "uncaughtException");
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            pi = null;
            Log.i("ArrayExceptionHandler", "Cannot found version name.");
        }
        if (pi != null) {
            Log.e("ArrayExceptionHandler", TextUtils2.newBuilder("uncaughtException ")
                    .append(pi.versionName).toString());
        }

        ex.printStackTrace();
        File logDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = context.getExternalFilesDir("Logs");
            if (logDir != null) {
                // isDirectory is false both when a plain file holds the Logs name and when nothing
                // exists yet; the delete clears a plain file so mkdirs can create the directory in
                // its place.
                if (!logDir.isDirectory()) {
                    logDir.delete();
                    Log.i("ArrayExceptionHandler", "log delete file that has same name of log directory!");
                }
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
            }
        }
        if (logDir != null) {
            try {
                String fileName = logDir.getAbsolutePath() + File.separatorChar + "crash.log";
                // Opening a PrintStream on a path creates or truncates the file, so each crash
                // overwrites the previous crash.log.
                PrintStream out = new PrintStream(fileName);

                ex.printStackTrace(out);
                out.close();
            } catch (FileNotFoundException fileError) {
                Log.e("ArrayExceptionHandler", TextUtils2.newBuilder("")
                        .append(fileError.getMessage()).toString());
            }
        }
        defaultHandler.uncaughtException(thread, ex);
    }

    public CrashLogHandler(Context context) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
    }
}
