package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for the support library's alert dialog: a plain android.app.AlertDialog. */
public class b extends AlertDialog {
    b(Context context) {
        super(context);
    }

    /** Stand-in for its builder. */
    public static class a {
        private final b dialog;

        public a(Context context) {
            dialog = new b(context);
        }

        /** Sets the message from a string resource. */
        public a a(int messageId) {
            dialog.setMessage(dialog.getContext().getText(messageId));
            return this;
        }

        /** Creates the dialog. */
        public b b() {
            return dialog;
        }
    }
}
