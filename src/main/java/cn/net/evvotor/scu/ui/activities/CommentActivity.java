/*
 * Shows the trainer and course for a reservation and either collects a new comment or displays the
 * one already stored. loadData fetches the reservation by the "courseId" extra; its comment field
 * decides the mode. When it is null, the rating bar, checkboxes and text box are unlocked and the
 * submit control appears. Otherwise the stored text, star level and tags are shown read-only.
 * onSubmit sends the text, rating and checked tag labels, then calls loadData again so the screen
 * reflects what was stored.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResMemberCmtItem;
import cn.net.evvotor.scu.contract.res.ResMemberCmtTarget;
import cn.net.evvotor.scu.contract.res.ResMemberReservationGet;
import cn.net.evvotor.scu.ui.BaseActivity;

import com.bumptech.glide.Glide;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class CommentActivity extends BaseActivity {

    /**
     * Stored comment for the reservation; null means none exists yet, which puts the screen into
     * edit mode.
     */
    ResMemberCmtItem resData;
    String appointId;
    ProgressDialog pd;
    EditText txvCmt;
    ImageView imgUser;
    TextView txvName;
    RatingBar ratingBar;
    CheckBox ckb1,ckb2,ckb3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        appointId = getIntent().getStringExtra("courseId");

        imgUser = findViewById(R.id.imgUser);
        txvName = findViewById(R.id.txvName);
        ratingBar = findViewById(R.id.ratingBar);
        txvCmt = findViewById(R.id.txvCmt);
        ckb1 = findViewById(R.id.ckb1);
        ckb2 = findViewById(R.id.ckb2);
        ckb3 = findViewById(R.id.ckb3);
        loadData();
    }

    private void loadData() {
        ctrAccount.getMemberReservation(appointId, new Observer<ResMemberReservationGet>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResMemberReservationGet value) {
                resData = value.comment;
                boolean male = true;
                // Only a gender of "0" picks the female placeholder; null or any other value falls
                // back to the male one.
                if (value.gender != null && value.gender.equals("0"))
                    male  =false;
                Glide.with(CommentActivity.this).load(value.avatar).placeholder(male ? R.drawable.user_male : R.drawable.user_female).into(imgUser);
                txvName.setText(String.format("%s | %s", value.trainer, value.courseName));
                // Edit mode clears any earlier values so a reload never leaves stale input behind.
                if (resData == null) {
                    findViewById(R.id.txvSubmit).setVisibility(View.VISIBLE);
                    txvCmt.setEnabled(true);
                    ratingBar.setIsIndicator(false);
                    ckb1.setEnabled(true);
                    ckb2.setEnabled(true);
                    ckb3.setEnabled(true);
                    ckb1.setChecked(false);
                    ckb2.setChecked(false);
                    ckb3.setChecked(false);
                    txvCmt.setText("");
                    ratingBar.setProgress(0);
                } else {
                    findViewById(R.id.txvSubmit).setVisibility(View.GONE);
                    txvCmt.setEnabled(false);
                    ratingBar.setIsIndicator(true);
                    ckb1.setEnabled(false);
                    ckb2.setEnabled(false);
                    ckb3.setEnabled(false);
                    txvCmt.setText(resData.cmt);
                    ratingBar.setProgress(resData.starLevel);
                    // Every box is unchecked first so that only tags present in the stored comment
                    // end up checked.
                    ckb1.setChecked(false);
                    ckb2.setChecked(false);
                    ckb3.setChecked(false);

                    // Tags are matched by exact label text to a fixed box; unknown names are
                    // skipped, and a duplicate name just checks the same box again.
                    for (ResMemberCmtTarget item : resData.targets) {
                        if ("教练细心".equals(item.name)) {
                            ckb1.setChecked(true);
                        } else if ("教练很帅".equals(item.name)) {
                            ckb2.setChecked(true);
                        } else if ("效果明显".equals(item.name)) {
                            ckb3.setChecked(true);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(CommentActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onSubmit(View view) {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在提交评论...");
        pd.show();

        // The checkbox texts themselves are sent as tag names, so the layout labels must equal the
        // strings matched in loadData for stored tags to show again.
        ArrayList<String> targets = new ArrayList<>();
        if (ckb1.isChecked()) {
            targets.add(ckb1.getText().toString());
        }
        if (ckb2.isChecked()) {
            targets.add(ckb2.getText().toString());
        }
        if (ckb3.isChecked()) {
            targets.add(ckb3.getText().toString());
        }
        // The rating bar's progress value is sent as the rating, the same field read-only mode
        // sets from starLevel.
        ctrAccount.submitMemberComment(appointId, txvCmt.getText().toString(), ratingBar.getProgress(), targets, new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String value) {
                if (pd != null)
                    pd.cancel();
                Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                // Reloading after success fetches the stored comment, which switches the screen to
                // read-only mode.
                loadData();
            }

            @Override
            public void onError(Throwable e) {
                if (pd != null)
                    pd.cancel();
                Toast.makeText(CommentActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
