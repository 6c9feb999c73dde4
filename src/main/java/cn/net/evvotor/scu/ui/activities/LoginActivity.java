/*
 * Login and registration screen that switches between the two modes on one layout, using phone,
 * code and SMS-button fields inherited from SmsCodeActivity. isReg, first read from the "reg"
 * extra, decides which fields are visible and whether submit calls login or register. Registration
 * only checks the SMS code here, then hands the phone number, password and returned fid to
 * SelectClubActivity. When that screen or the forgotten-password screen returns RESULT_OK,
 * onActivityResult fills in the password and logs in automatically. A successful login leads to
 * club selection or the main page depending on the club type.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.res.ResSmsValidation;
import cn.net.evvotor.scu.jpush.JPushProcess;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

// 登录、注册页面
public class LoginActivity extends SmsCodeActivity {

    /**
     * Request codes that let onActivityResult tell the forgotten-password flow from the
     * registration flow.
     */
    static final int REQ_FORGET = 1;
    static final int REQ_REG = 2;

    EditText edtPassword;
    TextView btnSubmit, txvSwitch;
    View lnlVerification;

    /**
     * true means registration mode, false login mode; set from the intent extra and flipped by
     * onSwitch.
     */
    boolean isReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // edtUserName, edtVerification, txvTime and btnSendSms are not declared in this class, so
        // these lines fill fields inherited from SmsCodeActivity.
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtVerification = (EditText) findViewById(R.id.edtVerification);
        txvTime = (TextView) findViewById(R.id.txvTime);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        txvSwitch = (TextView) findViewById(R.id.txvSwitch);
        lnlVerification = findViewById(R.id.lnlVerification);
        btnSendSms = findViewById(R.id.btnSendSms);

        isReg = getIntent().getBooleanExtra("reg", false);
        showMode();
    }

    private void showMode() {
        // Only registration needs the SMS code row, so in login mode it is removed from the layout
        // entirely rather than just hidden.
        lnlVerification.setVisibility(isReg ? View.VISIBLE : View.GONE);
        btnSubmit.setText(isReg ? "注册" : "登录");
        txvSwitch.setText(isReg ? "已有账号？去登录" : "没有账号？去注册");
    }

    public void onSwitch(View view) {
        // Typed text is kept across the switch; only visibility and labels change.
        isReg = !isReg;
        showMode();
    }

    public void onSubmit(View view) {
        if (isReg) {
            register(view);
        } else {
            login();
        }
    }

    public void onForget(View view) {
        startActivityForResult(new Intent(this, ForgetPwActivity.class), REQ_FORGET);
    }

    private void login() {
        final String username = edtUserName.getText().toString();
        final String password = edtPassword.getText().toString();
        // Checks run in order and stop at the first empty field, so only one error is shown per
        // tap.
        if (TextUtils.isEmpty(username)) {
            edtUserName.setError("手机号码不能为空");
        } else if (TextUtils.isEmpty(password)) {
            edtPassword.setError("密码不能为空");
        } else {
            edtUserName.setError(null);
            edtPassword.setError(null);
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在登录...");
            pd.show();
            // The dialog cannot be dismissed by touching outside it and is cancelled in both
            // callbacks below.
            ctrAccount.login(username, password, new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    if (pd != null)
                        pd.cancel();
                    // Uses the application context because this activity finishes a few lines
                    // later.
                    JPushProcess.setAlias(getApplicationContext());
                    // A null or 0 club type means no club is set yet, so the user must pick one
                    // before reaching the main page.
                    if (ctrAccount.getLoginUser().getClubType() == null || ctrAccount.getLoginUser().getClubType() == 0)
                        startActivity(new Intent(LoginActivity.this, SetUserClubActivity.class));
                    else
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen, so back from the next page does not
                    // return here.
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    if (pd != null)
                        pd.cancel();
                    Toast.makeText(LoginActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void register(final View view) {
        final String username = edtUserName.getText().toString();
        final String smsCode = edtVerification.getText().toString();
        final String password = edtPassword.getText().toString();
        if (TextUtils.isEmpty(username)) {
            edtUserName.setError("手机号码不能为空");
        } else if (TextUtils.isEmpty(smsCode)) {
            edtVerification.setError("短信验证码不能为空");
        } else if (TextUtils.isEmpty(password)) {
            edtPassword.setError("密码不能为空");
        } else {
            edtUserName.setError(null);
            edtVerification.setError(null);
            edtPassword.setError(null);
            // The submit button stays disabled while the code is checked and is re-enabled in both
            // callbacks, which prevents duplicate requests.
            view.setEnabled(false);
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在验证短信验证码...");
            pd.show();
            ctrAccount.smsValidate(username, smsCode, true, new SingleObserver<ResSmsValidation>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(ResSmsValidation value) {
                    view.setEnabled(true);
                    if (pd != null)
                        pd.cancel();
                    // No account exists yet at this point; the values travel to
                    // SelectClubActivity, whose RESULT_OK brings control back under REQ_REG.
                    startActivityForResult(new Intent(LoginActivity.this, SelectClubActivity.class)
                            .putExtra("username", username)
                            .putExtra("password", password)
                            .putExtra("fid", value.fid), REQ_REG);
                }

                @Override
                public void onError(Throwable e) {
                    view.setEnabled(true);
                    if (pd != null)
                        pd.cancel();
                    Toast.makeText(LoginActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_FORGET) {
                // The forgotten-password flow returns both the phone number and the new password,
                // so both fields are filled before logging in.
                edtUserName.setText(data.getStringExtra("username"));
                edtPassword.setText(data.getStringExtra("password"));
                login();
            } else if (requestCode == REQ_REG) {
                // Only the password comes back for REQ_REG; the phone number is still in
                // edtUserName from the register step.
                edtPassword.setText(data.getStringExtra("password"));
                login();
            }
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }
}
