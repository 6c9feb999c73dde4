/*
 * Final step of a password reset: takes the phone number and SMS code from the launching intent,
 * asks ctrAccount to set the new password, then opens ResetPwSuccessActivity with the outcome
 * under request code 1. When that screen returns, onActivityResult passes the new password back to
 * this screen's caller on RESULT_OK and finishes only if the reset succeeded. A failed attempt
 * therefore leaves this page open to try again.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.ui.BaseActivity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

// 重置密码页面
public class ResetPwActivity extends BaseActivity {

    EditText edtPassword;
    /**
     * pw is kept in a field because onActivityResult, not onSubmit, hands it back to the caller.
     */
    String username, smsCode, pw;
    /**
     * Set in each callback and read in onActivityResult to decide whether to close this page.
     */
    boolean isSuccess = false;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pw);

        username = getIntent().getStringExtra("username");
        smsCode = getIntent().getStringExtra("smsCode");
        edtPassword = (EditText) findViewById(R.id.edtPassword);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onSubmit(final View view) {
        pw = edtPassword.getText().toString();
        if (TextUtils.isEmpty(pw)) {
            edtPassword.setError("密码不能为空");
        } else {
            edtPassword.setError(null);
            // Disabled while the request runs and re-enabled in both callbacks, so the reset
            // cannot be sent twice at once.
            view.setEnabled(false);
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在重置密码...");
            pd.show();
            ctrAccount.resetPw(username, pw, smsCode, new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    view.setEnabled(true);
                    if (pd != null)
                        pd.cancel();
                    isSuccess = true;
                    startActivityForResult(new Intent(ResetPwActivity.this, ResetPwSuccessActivity.class).putExtra("isSuccess", true), 1);
                }

                @Override
                public void onError(Throwable e) {
                    view.setEnabled(true);
                    if (pd != null)
                        pd.cancel();
                    isSuccess = false;
                    // A failure is reported both as a toast and through the result screen opened
                    // just below.
                    Toast.makeText(ResetPwActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(ResetPwActivity.this, ResetPwSuccessActivity.class).putExtra("isSuccess", false), 1);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The result is only recorded here; it reaches the caller when this page finishes.
                setResult(RESULT_OK, new Intent().putExtra("password", pw));
            }
            if (isSuccess) {
                finish();
            }
        }
    }
}
