// Stand-in for QMUI's QMUIDialog (com.qmuiteam:qmui needs androidx, which this support-library app can't mix): a small
// working message dialog with the builder calls the app makes: a title, a message and a row of action buttons, each
// handing (dialog, index) to its listener.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class MessageDialogBuilder {
        private final Context context;
        private int title;
        private int message;
        private final List<Integer> actionTexts = new ArrayList<>();
        private final List<QMUIDialogAction.ActionListener> listeners = new ArrayList<>();

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(int resId) {
            title = resId;
            return this;
        }

        public MessageDialogBuilder setMessage(int resId) {
            message = resId;
            return this;
        }

        /** iconRes and prop (the action's look) are not drawn here. */
        public MessageDialogBuilder addAction(int iconRes, int textRes, int prop, QMUIDialogAction.ActionListener listener) {
            actionTexts.add(textRes);
            listeners.add(listener);
            return this;
        }

        /** An action with only its text. */
        public MessageDialogBuilder addAction(int textRes, QMUIDialogAction.ActionListener listener) {
            return addAction(0, textRes, 0, listener);
        }

        /** The dialog in the default dialog theme. */
        public QMUIDialog create() {
            return create(0);
        }

        public QMUIDialog create(int style) {
            final QMUIDialog dialog = new QMUIDialog(context, style);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            // The title is shown in the content, like the message, so it shows under any dialog theme.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (title != 0) {
                TextView heading = new TextView(context);
                heading.setText(title);
                content.addView(heading);
            }
            if (message != 0) {
                TextView text = new TextView(context);
                text.setText(message);
                content.addView(text);
            }
            LinearLayout actions = new LinearLayout(context);
            for (int i = 0; i < actionTexts.size(); i++) {
                final int index = i;
                Button button = new Button(context);
                button.setText(actionTexts.get(i));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listeners.get(index).onClick(dialog, index);
                    }
                });
                actions.addView(button);
            }
            content.addView(actions);
            dialog.setContentView(content);
            return dialog;
        }
    }
}
