/*
 * Trainer detail page that loads a trainer's profile and lets the user pick one of the trainer's
 * courses before returning an appointment choice. Course options come from the "courses" extra and
 * become radio buttons, with the first one checked. The profile is fetched once from onCreate
 * through loadData. onAppoint returns the loaded profile and the checked course to the caller as a
 * RESULT_OK result, so it does nothing until the profile has arrived.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberTrainerCourse;
import cn.net.evvotor.scu.contract.res.ResPTTrainerProfile;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

// 教练详情页面
public class PTDetailActivity extends BaseActivity {

    ImageView imgFace, imgGender;
    TextView txvName, txvLevel, txvTag, txvSpecialty, txvIntroduction;
    RadioGroup rgCourses;

    String ptId;
    ResPTTrainerProfile resData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pt_detail);

        // The trainer id is read from the extra named "courseId" and passed unchanged to
        // getPTDetail.
        ptId = getIntent().getStringExtra("courseId");
        ArrayList<ResMemberTrainerCourse> courses = (ArrayList<ResMemberTrainerCourse>) getIntent().getSerializableExtra("courses");

        imgFace = (ImageView) findViewById(R.id.imgFace);
        imgGender = (ImageView) findViewById(R.id.imgGender);
        txvName = (TextView) findViewById(R.id.txvName);
        txvLevel = (TextView) findViewById(R.id.txvLevel);
        txvTag = (TextView) findViewById(R.id.txvTag);
        txvSpecialty = (TextView) findViewById(R.id.txvSpecialty);
        txvIntroduction = (TextView) findViewById(R.id.txvIntroduction);
        rgCourses = (RadioGroup) findViewById(R.id.rgCourses);

        if (courses != null) {
            for (ResMemberTrainerCourse course : courses) {
                RadioButton rb = new RadioButton(this);
                // The label is the course name followed by its duration in minutes in full-width
                // brackets, so a 60-minute course reads "name（60分钟）".
                rb.setText(course.courseName + "（" + course.duration + "分钟）");
                // The tag carries the course object so onAppoint can recover it from the checked
                // button.
                rb.setTag(course);
                rgCourses.addView(rb);
                // RadioGroup gives an added child without an id a generated one, so check must
                // follow addView; only the first course is checked because the checked id is -1
                // until then.
                if (rgCourses.getCheckedRadioButtonId() == -1) {
                    rgCourses.check(rb.getId());
                }
            }
        }

        loadData();
    }

    public void onBack(View view) {
        onBackPressed();
    }

    private void loadData() {
        ctrAccount.getPTDetail(ptId, new Observer<ResPTTrainerProfile>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResPTTrainerProfile value) {
                // Stored for onAppoint, which treats null as not loaded yet.
                resData = value;
                Glide.with(PTDetailActivity.this).load(value.avatar)
                        .placeholder(value.sex == 1 ? R.drawable.male_face : R.drawable.female_face).into(imgFace);
                // Sex 1 selects the male placeholder and icon; any other value selects the female
                // ones.
                imgGender.setImageResource(value.sex == 1 ? R.drawable.male : R.drawable.female);
                txvName.setText(value.name);
                txvLevel.setText(value.level);
                txvTag.setText(value.tag);
                txvSpecialty.setText(value.specialty);
                txvIntroduction.setText(value.introduction);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PTDetailActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void onAppoint(View view) {
        // Tapping before the profile loads, or after loading failed, leaves the page open with no
        // result.
        if (resData == null) {
            return;
        }
        Intent intent = new Intent().putExtra("pt", resData);
        // With nothing checked the id is -1, findViewById finds nothing and only the "pt" extra is
        // returned.
        View checked = rgCourses.findViewById(rgCourses.getCheckedRadioButtonId());
        if (checked != null) {
            intent.putExtra("course", (ResMemberTrainerCourse) checked.getTag());
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
