/*
 * Shows the result of an operation: the message extra, when present, replaces the default text,
 * and a true fail extra swaps in the failure image; the OK button only closes the screen.
 */
package cn.net.evvotor.scu.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.ui.BaseActivity;

public class AppointSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_success);

        if (getIntent().hasExtra("message")) {
            ((TextView) this.findViewById(R.id.txvResult)).setText(getIntent().getStringExtra("message"));
        }
        if (getIntent().getBooleanExtra("fail", false)) {
            ((ImageView) this.findViewById(R.id.imgResult)).setImageResource(R.drawable.failed);
        }
    }

    public void onOK(View view) {
        this.finish();
    }
}
