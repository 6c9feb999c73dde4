/*
 * A pop-up menu for one personal-trainer appointment, opened with the schedule entry under "data"
 * and the trainer profile under "pt". A touch outside the window closes it. Its buttons open a
 * chat with the trainer, open the phone dialer, or cancel the appointment through the account
 * controller.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResPTTrainerProfile;
import cn.net.evvotor.scu.contract.res.ResPTTrainerSchedule;
import cn.net.evvotor.scu.data.dao.User;
import cn.net.evvotor.scu.ui.BaseActivity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class PTAppointMenuActivity extends BaseActivity {

    ResPTTrainerSchedule resData;
    ResPTTrainerProfile ptData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the window closes the menu, just like the back button.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_ptappoint_menu);

        resData = (ResPTTrainerSchedule) getIntent().getSerializableExtra("data");
        ptData = (ResPTTrainerProfile) getIntent().getSerializableExtra("pt");

        findViewById(R.id.lnlPanel).startAnimation(AnimationUtils.loadAnimation(this,R.anim.push_bottom_in));
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onMessage(View view) {
        if (ptData != null){
            // Reuses the stored local user for this account, or creates one, then overwrites its
            // name and avatar so the chat screen shows the trainer's current details.
            User user = ctrAccount.getDataManager().getUser(ptData.accountId);
            if (user == null) {
                user = new User(ptData.accountId);
            }

            user.setRealName(ptData.name);
            // Without an avatar address, the drawable id of the male face, written as text, is
            // stored as the face icon.
            user.setFaceIcon(ptData.avatar == null ? String.valueOf(R.drawable.male_face) : ptData.avatar);
            ctrAccount.getDataManager().updateUser(user);

            Intent intent = new Intent(this , ChatActivity.class);
            intent.putExtra("userId" , ptData.accountId);
            startActivity(intent);
            finish();
        }
    }

    public void onCall(View view) {
        if (ptData != null){
            // ACTION_DIAL only puts the number into the dialer; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + ptData.tel);
            intent.setData(data);
            startActivity(intent);
            finish();
        }
    }

    public void onCancel(View view) {
        // Sends the course id and appointment id taken from the "data" extra. On failure the menu
        // stays open, so the user can try again.
        ctrAccount.ptReservationPatch(resData.courseId, String.valueOf(resData.appointId), new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String value) {
                Toast.makeText(PTAppointMenuActivity.this, "成功取消" ,Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(PTAppointMenuActivity.this, ctrAccount.getErrorMessage(e) ,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
