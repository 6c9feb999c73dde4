/*
 * Lets the user pick a reminder lead time of 30 minutes, 1 hour or 2 hours from a three-slot
 * NumberPicker, preselects the slot matching the minutes passed in the "remindTime" extra, and
 * returns the chosen minutes as the "remindTime" result extra.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;

import cn.net.evvotor.scu.R;

// 选择提醒时间
public class SelectRemindTimeActivity extends AppCompatActivity {
    NumberPicker remindTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);//外部点击可以关闭
        setContentView(R.layout.activity_select_remind_time);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        remindTime = (NumberPicker) findViewById(R.id.remindTime);
        remindTime.setMinValue(0);
        remindTime.setMaxValue(2);
        remindTime.setDisplayedValues(new String[]{"30分钟", "1小时", "2小时"});
        // Any minutes other than 60 or 120, including the default of 30, leave the picker on slot
        // 0.
        int rt = getIntent().getIntExtra("remindTime", 30);
        if (rt == 60) {
            remindTime.setValue(1);
        } else if (rt == 120) {
            remindTime.setValue(2);
        }
        remindTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Maps slot 0/1/2 to 30/60/120 minutes; the result is set only here, so closing
                // without moving the picker sets no result in this screen.
                int remindTime = 30;
                if (newVal == 1) {
                    remindTime = 60;
                } else if (newVal == 2) {
                    remindTime = 120;
                }

                setResult(Activity.RESULT_OK, new Intent().putExtra("remindTime", remindTime));
            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
