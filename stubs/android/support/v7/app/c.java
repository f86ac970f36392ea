/*
 * Stand-in for the shrunk name under which Gallery97110 calls the support library's AlertDialog
 * and its Builder; the real jar holds no class of that name. It hands on to the real
 * android.support.v7.app.AlertDialog.Builder.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class c {

    public static class a {

        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        // The message
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        // The positive button
        public a a(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        // The negative button
        public a b(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        public AlertDialog a() {
            return builder.create();
        }
    }
}
