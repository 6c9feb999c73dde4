/*
 * Displays the logged-in member's profile and opens an editor for it. onCreate only binds views.
 * onResume calls loadData, which fetches the profile through ctrAccount.getMemberProfile and
 * writes name, icon, birthday, address, gender and ID card into the views. onEdit passes the
 * current values from ctrAccount.getLoginUser() to ImproveSelfInfoActivity with "jump" set to
 * false.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.data.dao.User;
import cn.net.evvotor.scu.ui.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class UserInfoActivity extends BaseActivity {
    ImageView imgUser;
    TextView txvName;
    TextView txvBirthday;
    TextView txvAddress;
    TextView txvGender;
    TextView txvCard;
    TextView txvArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        imgUser= (ImageView) findViewById(R.id.imgUser);
        txvName= (TextView) findViewById(R.id.txvName);
        txvBirthday= (TextView) findViewById(R.id.txvBirthday);
        txvAddress=(TextView) findViewById(R.id.txvAddress);
        txvGender=(TextView)findViewById(R.id.txvGender);
        txvCard=(TextView)findViewById(R.id.txvCard);
        txvArea=(TextView)findViewById(R.id.txvArea);

    }

    public void onBack(View view) {
        this.onBackPressed();
    }

    /**
     * The async result is applied on onNext; errors only show a toast and leave the current text
     * in place.
     */
    private void loadData() {
        ctrAccount.getMemberProfile(new Observer<User>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(User user) {
                txvName.setText(user.getRealName());
                // The icon is loaded by ctrAccount into imgUser rather than taken from the
                // returned user object.
                ctrAccount.setUserIcon(UserInfoActivity.this,imgUser);
                txvBirthday.setText(user.getBirthday());
                txvAddress.setText(user.getAddress());
                // The null check comes first so a missing gender is not unboxed. Gender 0 shows
                // the female label, and null or any other value shows the male label.
                txvGender.setText(user.getGender()!=null && user.getGender()==0?"女":"男");
                txvCard.setText(user.getIdCard());
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(UserInfoActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the profile after returning from the
        // edit screen as well as on first display.
        loadData();
    }

    public void onEdit(View view) {
        // The editor is prefilled from ctrAccount.getLoginUser(), not from the User object fetched
        // in loadData.
        startActivity(new Intent(this,ImproveSelfInfoActivity.class)
                .putExtra("jump",false)
                .putExtra("realName",ctrAccount.getLoginUser().getRealName())
                .putExtra("address",ctrAccount.getLoginUser().getAddress())
                .putExtra("idCard",ctrAccount.getLoginUser().getIdCard())
                .putExtra("birthday",ctrAccount.getLoginUser().getBirthday())
                .putExtra("gender",ctrAccount.getLoginUser().getGender()));
    }
}
