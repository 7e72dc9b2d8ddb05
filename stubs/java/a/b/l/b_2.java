package a.b.l;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/** Stand-in for the data-binding library's TextView adapters. */
public class b_2 {
    /** The view's text as a String. */
    public static String H(TextView view) {
        return view.getText().toString();
    }

    /** Sets the text only where it differs, so that typing is not reset. */
    public static void h0(TextView view, CharSequence text) {
        String old = view.getText().toString();
        if (!old.equals(text == null ? "" : text.toString())) {
            view.setText(text);
        }
    }

    /** Calls the listener after each change of the text. The three middle arguments are unused. */
    public static void j0(TextView view, Object before, Object on, Object after, final a.b.g listener) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int changed) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.a();
            }
        });
    }
}
