package app.util.text;

import android.util.Log;

public class TextUtils2 {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Logs the prefix and the message of the error under the tag. */
    public static void logError(Throwable e, StringBuilder prefix, String tag) {
        Log.e(tag, prefix.append(e.getMessage()).toString());
    }
}
