/*
 * Collects a title, a message and buttons in a builder, then build lays them out in a vertical
 * LinearLayout, the message above a horizontal row of buttons in the order they were added. Each
 * button calls its own listener with the dialog and the button's index; nothing here dismisses the
 * dialog, so each listener must do that itself.
 */
package com.tencent.klevin.ads.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a message and a row of buttons, each with its own listener.
 */
public class ExitDialog extends Dialog {

    /**
     * Package-private, so code outside this package gets a dialog only through
     * ExitDialogBuilder.build.
     */
    ExitDialog(Context context) {
        super(context);
    }

    public static class ExitDialogBuilder {
        private final Context context;
        private String title;
        private String message;
        /**
         * labels and listeners are parallel lists: only addButton appends, to both at once, so
         * index i pairs a label with its listener.
         */
        private final List<String> labels = new ArrayList<>();
        private final List<DialogInterface.OnClickListener> listeners = new ArrayList<>();

        public ExitDialogBuilder(Context context) {
            this.context = context;
        }

        public ExitDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ExitDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ExitDialogBuilder addButton(String label, DialogInterface.OnClickListener listener) {
            labels.add(label);
            listeners.add(listener);
            return this;
        }

        /**
         * Can be called more than once; each call makes a new dialog over the same collected
         * values.
         */
        public ExitDialog build() {
            final ExitDialog dialog = new ExitDialog(context);
            dialog.setTitle(title);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(32, 16, 32, 16);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            layout.addView(messageView);
            // LinearLayout defaults to horizontal, so the buttons sit side by side.
            LinearLayout buttons = new LinearLayout(context);
            for (int i = 0; i < labels.size(); i++) {
                // Copied into a final local so each anonymous listener captures its own index.
                final int which = i;
                Button button = new Button(context);
                button.setText(labels.get(i));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // which is the button's position, 0 for the first added, not one of
                        // DialogInterface's BUTTON_POSITIVE style constants.
                        listeners.get(which).onClick(dialog, which);
                    }
                });
                buttons.addView(button);
            }
            layout.addView(buttons);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
