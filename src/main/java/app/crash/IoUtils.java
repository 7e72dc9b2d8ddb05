package app.crash;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes the stream, if any, ignoring errors. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
