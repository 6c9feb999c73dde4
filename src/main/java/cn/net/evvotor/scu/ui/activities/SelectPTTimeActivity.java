/*
 * A dialog-like picker for a training session's start time, where the end time is the start plus a
 * fixed duration in minutes. Hour pickers hold indexes from 0 to dayEnd - dayStart, shown as real
 * hours, and minute pickers hold indexes 0 to 3, shown as quarter hours. Each change to a start
 * picker is added as a delta to selectedCalendar, which is written as the "time" result in
 * milliseconds. The end pickers are disabled for the user and are recomputed from that time.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectPTTimeActivity extends BaseActivity {

    NumberPicker startHour;
    NumberPicker startMinute;
    NumberPicker endHour;
    NumberPicker endMinute;

    Date startDate;
    Calendar selectedCalendar;
    int duration;
    int[] timeline;
    /**
     * Bounds of the bookable day in hours, from the "startHour" and "endHour" extras; picker index
     * i means hour dayStart + i.
     */
    int dayStart, dayEnd;

    String[] minutes = new String[]{"00", "15", "30", "45"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the window closes the screen; the result is whatever the last picker
        // change set, or the default cancelled result if nothing was changed.
        setFinishOnTouchOutside(true);

        setContentView(R.layout.activity_select_pttime);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        startDate = new Date(getIntent().getLongExtra("startTime", 0));
        duration = getIntent().getIntExtra("duration", 0);
        timeline = getIntent().getIntArrayExtra("timeline");
        dayStart = getIntent().getIntExtra("startHour", 0);
        dayEnd = getIntent().getIntExtra("endHour", 0);

        startHour = (NumberPicker) findViewById(R.id.startHour);
        startMinute = (NumberPicker) findViewById(R.id.startMinute);
        endHour = (NumberPicker) findViewById(R.id.endHour);
        endMinute = (NumberPicker) findViewById(R.id.endMinute);

        endHour.setEnabled(false);
        endMinute.setEnabled(false);

        startHour.setMinValue(0);
        // The ranges are set before the labels because setDisplayedValues needs at least max - min
        // + 1 entries.
        startHour.setMaxValue(dayEnd - dayStart);
        startMinute.setMinValue(0);
        startMinute.setMaxValue(3);
        endHour.setMinValue(0);
        endHour.setMaxValue(dayEnd - dayStart);
        endMinute.setMinValue(0);
        endMinute.setMaxValue(3);

        // Example: dayStart 8 and dayEnd 22 give 15 labels, "08" to "22", for indexes 0 to 14.
        String[] hourStr = new String[dayEnd - dayStart + 1];
        String[]  minuteStr= new String[]{"00", "15", "30", "45"};
        for (int i = 0; i < hourStr.length; i++) {
            hourStr[i] = String.format("%02d", dayStart + i);
        }

        startHour.setDisplayedValues(hourStr);
        startMinute.setDisplayedValues(minuteStr);
        endHour.setDisplayedValues(hourStr);
        endMinute.setDisplayedValues(minuteStr);

        selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(startDate);
        // Example: a start of 10:37 with dayStart 8 gives hour index 2 and minute index 37 / 15 =
        // 2, shown as 10 and 30.
        int currentHour = selectedCalendar.get(Calendar.HOUR_OF_DAY) - dayStart;
        int currentMinute = selectedCalendar.get(Calendar.MINUTE) / 15;
        startHour.setValue(currentHour);
        startMinute.setValue(currentMinute);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(selectedCalendar.getTime());
        // End = start + duration; with a duration of 60, the 10:37 start gives an end at hour
        // index 3 and minute index 2.
        endCalendar.add(Calendar.MINUTE, duration);
        endHour.setValue(endCalendar.get(Calendar.HOUR_OF_DAY) - dayStart);
        endMinute.setValue(endCalendar.get(Calendar.MINUTE) / 15);

        startHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Moving the hour from index 2 to 4 adds 2 hours to the stored timestamp, and the
                // end pickers are then recomputed from the new start.
                selectedCalendar.add(Calendar.HOUR_OF_DAY, newVal - oldVal);
                setResult(RESULT_OK, new Intent().putExtra("time", selectedCalendar.getTimeInMillis()));
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(selectedCalendar.getTime());
                endCalendar.add(Calendar.MINUTE, duration);
                endHour.setValue(endCalendar.get(Calendar.HOUR_OF_DAY) - dayStart);
                endMinute.setValue(endCalendar.get(Calendar.MINUTE) / 15);
            }
        });

        startMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Each minute step is 15 minutes, so going from index 1 to 3 adds 30 minutes.
                selectedCalendar.add(Calendar.MINUTE, (newVal - oldVal) * 15);
                setResult(RESULT_OK, new Intent().putExtra("time", selectedCalendar.getTimeInMillis()));
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(selectedCalendar.getTime());
                endCalendar.add(Calendar.MINUTE, duration);
                endHour.setValue(endCalendar.get(Calendar.HOUR_OF_DAY) - dayStart);
                endMinute.setValue(endCalendar.get(Calendar.MINUTE) / 15);
            }
        });

    }

    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Collects the NumberPicker children of the group and recurses into nested LinearLayouts; as
     * soon as a nested layout yields any picker, that nested list is returned instead of the
     * pickers found so far.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<>();
        View child = null;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private void setNumberPickerTextSize(ViewGroup viewGroup) {
        List<NumberPicker> npList = findNumberPicker(viewGroup);
        if (npList != null) {
            for (NumberPicker mMinuteSpinner : npList) {
                // View.toString can include the view's resource id name, so this matches a picker
                // whose id ends in minute and gives it the four quarter hour labels from minutes.
                if (mMinuteSpinner.toString().contains("id/minute")) {
                    mMinuteSpinner.setMinValue(0);
                    mMinuteSpinner.setMaxValue(minutes.length - 1);
                    mMinuteSpinner.setDisplayedValues(minutes);
                }
            }
        }
    }
}
