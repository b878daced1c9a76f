/*
 * Builds a Dialog from the dialog_normal layout using values gathered on a Builder. build sets
 * title and message, then wires two buttons. A button with null text is hidden; otherwise it calls
 * its listener with the standard button constant, or dismisses the dialog when no listener was
 * given. The builder keeps the icon, progress bar and buttons of the last built dialog in public
 * fields, so callers can change them after build.
 */
package org.talvolio.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.studio.horizonbeta.R;

/** A dialog with a title, a message and up to two buttons; a button without text is hidden. */
public class NormalDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.build.
     */
    private NormalDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * A string resource id, passed to TextView.setText(int).
         */
        private int title;
        private String message;
        /**
         * Text and listener fields are set directly before build; build reads them once, so later
         * changes do not reach a dialog already built.
         */
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public ImageView dialogIcon;
        public ProgressBar dialogProgress;
        public Button positiveButton;
        public Button negativeButton;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public NormalDialog build() {
            NormalDialog dialog = new NormalDialog(activity);
            dialog.setContentView(R.layout.dialog_normal);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            // Overwritten by each build, so these fields refer to the most recent dialog.
            dialogIcon = dialog.findViewById(R.id.dialog_icon);
            dialogProgress = dialog.findViewById(R.id.dialog_progress);
            positiveButton = button(dialog, R.id.dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            negativeButton = button(dialog, R.id.dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /** A button calls its listener; one without a listener closes the dialog. */
        private static Button button(NormalDialog dialog, int id, String text, DialogInterface.OnClickListener listener, int which) {
            Button button = dialog.findViewById(id);
            button.setText(text);
            // Only null text hides the button.
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    // With a listener, the dialog stays open unless the listener dismisses it.
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
