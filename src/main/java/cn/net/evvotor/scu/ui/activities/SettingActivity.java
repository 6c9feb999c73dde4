/*
 * Settings page whose logout calls ctrAccount.logout and JPushProcess.deleteAlias, then opens
 * LoginActivity as the only screen left.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.jpush.JPushProcess;
import cn.net.evvotor.scu.ui.BaseActivity;

// 设置页面
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onLogout(View view) {
        ctrAccount.logout();
        JPushProcess.deleteAlias(getApplicationContext());
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login page cannot
        // reach earlier screens.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
