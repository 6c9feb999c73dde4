/*
 * Password recovery step that checks a phone number and SMS code before handing off to the reset
 * screen. The input fields and progress dialog come from the parent class and are bound here after
 * the layout is set. A successful check starts ResetPwActivity with request code 1, passing the
 * username and the id returned by the check. A successful reset result is passed back to this
 * screen's caller with the username and new password. This screen then closes.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResSmsValidation;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

// 找回密码页面
public class ForgetPwActivity extends SmsCodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        edtUserName = findViewById(R.id.edtUserName);
        edtVerification = findViewById(R.id.edtVerification);
        txvTime = findViewById(R.id.txvTime);
        btnSendSms = findViewById(R.id.btnSendSms);

    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onNext(final View view) {
        //  验证输入内容
        final String username = edtUserName.getText().toString();
        final String smsCode = edtVerification.getText().toString();
        // The phone number is checked first; only one error is shown at a time, and both are
        // cleared once the input passes.
        if (TextUtils.isEmpty(username)) {
            edtUserName.setError("手机号码不能为空");
        } else if (TextUtils.isEmpty(smsCode)) {
            edtVerification.setError("短信验证码不能为空");
        } else {
            edtUserName.setError(null);
            edtVerification.setError(null);
            // Disabling the tapped view until a callback arrives prevents a second request while
            // one is pending.
            view.setEnabled(false);
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在验证短信验证码...");
            pd.show();
            ctrAccount.smsValidate(username, smsCode, false, new SingleObserver<ResSmsValidation>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(ResSmsValidation value) {
                    view.setEnabled(true);
                    if (pd != null)
                        pd.cancel();
                    // The returned fid, not the typed code, is what travels under the "smsCode"
                    // key; the username is read again from the field at this moment.
                    startActivityForResult(new Intent(ForgetPwActivity.this, ResetPwActivity.class)
                            .putExtra("username", edtUserName.getText().toString())
                            .putExtra("smsCode", value.fid), 1);
                }

                @Override
                public void onError(Throwable e) {
                    view.setEnabled(true);
                    if (pd != null)
                        pd.cancel();
                    Toast.makeText(ForgetPwActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the reset screen, is handled here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent().putExtra("username", edtUserName.getText().toString()).putExtra("password", data.getStringExtra("password")));
            }
            // The screen closes whatever the reset screen returned, but the username and password
            // are forwarded only on RESULT_OK.
            finish();
        }
    }
}
