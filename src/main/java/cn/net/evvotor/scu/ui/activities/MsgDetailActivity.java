/*
 * Shows one notice in full, taking its title and body from the "title" and "content" extras of the
 * launching intent; it makes no request of its own, and a missing extra leaves that text empty.
 */
package cn.net.evvotor.scu.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.ui.BaseActivity;

/**
 * 短信公告详情
 */
public class MsgDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ((TextView) findViewById(R.id.txvTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.txvContent)).setText(getIntent().getStringExtra("content"));
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
