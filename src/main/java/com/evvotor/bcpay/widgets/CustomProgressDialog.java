/*
 * A title-less dialog built in code, with a spinner and a message side by side. The message may be
 * set before the dialog is created: setMessage stores it, and onCreate copies it into the TextView
 * once that view exists.
 */
package com.evvotor.bcpay.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带文字的加载框
 */
public class CustomProgressDialog extends Dialog {
    private CharSequence message;
    private TextView txvMessage;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels using the screen density, so density 2.0 gives 32 px of
        // padding.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        txvMessage = new TextView(getContext());
        txvMessage.setPadding(padding, 0, 0, 0);
        txvMessage.setText(message);
        layout.addView(txvMessage);
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (txvMessage != null) {
            txvMessage.setText(message);
        }
    }
}
