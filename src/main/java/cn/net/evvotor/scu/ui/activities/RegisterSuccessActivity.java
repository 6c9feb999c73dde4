/*
 * Reuses the reset-password result screen for registration, overwriting its title and result text
 * after the parent's onCreate; a missing "isSuccess" extra shows the failure text.
 */
package cn.net.evvotor.scu.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import cn.net.evvotor.scu.R;

// 注册结果页面：与重置密码结果页相同，只是文字不同
public class RegisterSuccessActivity extends ResetPwSuccessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txvTitle)).setText("注册");
        ((TextView) findViewById(R.id.txvResult)).setText(getIntent().getBooleanExtra("isSuccess", false) ? "注册成功" : "注册失败");
    }
}
