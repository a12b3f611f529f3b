/*
 * Dialog built through its Builder. The setters only record a title, a message, an extra view and
 * up to two buttons with listeners. create inflates dialog_default, hides each part left unset and
 * attaches the button handlers. A click goes to the listener together with the matching
 * DialogInterface button constant; with no listener, the dialog dismisses itself. Each create call
 * makes a new dialog.
 */
package com.obnonia.primeschool.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnonia.primeschool.R;

/**
 * 应用通用的对话框（kdialog 样式）：可选的标题、消息、自定义内容和两个按钮，由 Builder 组装。
 */
public class DefaultDialog extends Dialog {

    public DefaultDialog(Context context) {
        super(context, R.style.kdialog);
    }

    /**
     * Builder fields stay null until set, and null is how create knows to hide a part.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resolves the string resource at call time through the builder's context.
         */
        public Builder setTitle(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 放在消息和按钮之间的自定义内容
         */
        public Builder setView(View view) {
            // A View can have only one parent, so a builder used for a second create needs a fresh
            // view here.
            this.contentView = view;
            return this;
        }

        /**
         * A null text hides the button whatever listener is given.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 未设置的部分不显示。按钮点击交给对应的监听器（由它决定是否关闭），没有监听器时直接关闭。
         */
        public DefaultDialog create() {
            final DefaultDialog dialog = new DefaultDialog(context);
            // Inflated with a null parent, so the root's layout_ params from the XML are ignored.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_default, null);

            TextView titleTv = layout.findViewById(R.id.tv_default_dialog_title);
            titleTv.setText(title);
            // GONE rather than INVISIBLE, so a missing title takes no space.
            titleTv.setVisibility(title == null ? View.GONE : View.VISIBLE);
            TextView messageTv = layout.findViewById(R.id.tv_default_dialog_message);
            messageTv.setText(message);
            messageTv.setVisibility(message == null ? View.GONE : View.VISIBLE);
            if (contentView != null) {
                ((FrameLayout) layout.findViewById(R.id.fl_default_dialog_content)).addView(contentView);
            }
            setButton(dialog, (Button) layout.findViewById(R.id.btn_default_dialog_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.btn_default_dialog_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // With both texts null, the whole button row is hidden as well as each button.
            if (positiveText == null && negativeText == null) {
                layout.findViewById(R.id.ll_default_dialog_buttons).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * which is fixed per button at create time, so one listener can serve both buttons and
         * branch on it.
         */
        private void setButton(final DefaultDialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the dialog and which, for example BUTTON_POSITIVE
                    // (-1), and must dismiss the dialog itself if it should close.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
