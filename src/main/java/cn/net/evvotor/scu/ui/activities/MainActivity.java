/*
 * Main page that hosts five tab fragments in one container and switches among them by showing one
 * and hiding the rest. tabIds and fragments are parallel arrays in the same order, so index i
 * pairs a radio button with its fragment. A broadcast receiver, registered in onCreate and removed
 * in onDestroy, listens for the system-message actions from JPushProcess and refreshes the message
 * tab and the unread badge.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.config.SCUAppSharePreference;
import cn.net.evvotor.scu.jpush.JPushProcess;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.ui.fragments.AppointFragment;
import cn.net.evvotor.scu.ui.fragments.FindFragment;
import cn.net.evvotor.scu.ui.fragments.GymFragment;
import cn.net.evvotor.scu.ui.fragments.MeFragment;
import cn.net.evvotor.scu.ui.fragments.MessageFragment;

// 主页：首页 预约 发现 消息 我的
public class MainActivity extends BaseActivity {

    RadioGroup rgTabs;
    TextView txvMsgCount;
    MessageFragment messageFragment;
    /**
     * Order must match tabIds one for one, since showTab pairs them by index.
     */
    Fragment[] fragments;
    int[] tabIds = {R.id.rbGym, R.id.rbAppoint, R.id.rbFind, R.id.rbMessage, R.id.rbMe};
    BroadcastReceiver msgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 每次都新建页面，不恢复旧的 Fragment
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        rgTabs = (RadioGroup) findViewById(R.id.rgTabs);
        txvMsgCount = (TextView) findViewById(R.id.txvMsgCount);

        messageFragment = new MessageFragment();
        // The home fragment's click callback checks the appoint radio button, which fires the
        // change listener and so switches tabs through showTab.
        fragments = new Fragment[]{GymFragment.newInstance(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgTabs.check(R.id.rbAppoint);
            }
        }), new AppointFragment(), new FindFragment(), messageFragment, new MeFragment()};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // All fragments are added up front and afterwards only shown or hidden, so each keeps its
        // state across tab switches.
        for (Fragment fragment : fragments) {
            ft.add(R.id.fragmentContainer, fragment);
        }
        ft.commit();
        // Called directly because the listener is not attached yet; this shows the home tab and
        // hides the other four on start.
        showTab(R.id.rbGym);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });

        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messageFragment.refreshMessage();
                showMsgCount();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushProcess.ACTION_SYS_MSG_RECEIVE);
        filter.addAction(JPushProcess.ACTION_SYS_MSG_OPEN);
        // Must stay paired with unregisterReceiver in onDestroy, or the receiver would outlive the
        // activity.
        registerReceiver(msgReceiver, filter);
        showMsgCount();
    }

    private void showTab(int checkedId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            RadioButton rb = (RadioButton) findViewById(tabIds[i]);
            // The tab matching checkedId has its fragment shown and gets the highlight text color;
            // every other tab is hidden and gets the plain color.
            if (tabIds[i] == checkedId) {
                ft.show(fragments[i]);
                rb.setTextColor(0xFFE85731);
            } else {
                ft.hide(fragments[i]);
                rb.setTextColor(0xFF666666);
            }
        }
        ft.commit();
    }

    private void showMsgCount() {
        int count = new SCUAppSharePreference(this).unreadSysMsgCount();
        txvMsgCount.setText(String.valueOf(count));
        // A count of 0 hides the badge; a count of 3 shows it with the text "3".
        txvMsgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }
}
