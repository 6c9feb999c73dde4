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
import cn.net.evvotor.scu.ui.BaseActivity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

// 找回密码页面
public class ForgetPwActivity extends BaseActivity {

    EditText edtUserName, edtVerification;
    TextView txvTime;
    View btnSendSms;

    ProgressDialog pd;
    Timer secTimer;
    int sec = 60;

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
        if (TextUtils.isEmpty(username)) {
            edtUserName.setError("手机号码不能为空");
        } else if (TextUtils.isEmpty(smsCode)) {
            edtVerification.setError("短信验证码不能为空");
        } else {
            edtUserName.setError(null);
            edtVerification.setError(null);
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

    public void onSendSms(View view) {
        //  验证输入内容
        final String username = edtUserName.getText().toString();
        if (TextUtils.isEmpty(username)) {
            edtUserName.setError("手机号码不能为空");
        } else {
            edtUserName.setError(null);
            btnSendSms.setEnabled(false);
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("正在获取验证码...");
            pd.show();
            ctrAccount.sendSms(username, new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    if (pd != null)
                        pd.cancel();
                    startSecTimer();
                    Toast.makeText(ForgetPwActivity.this, "短信验证码已发送", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable e) {
                    btnSendSms.setEnabled(true);
                    if (pd != null)
                        pd.cancel();
                    Toast.makeText(ForgetPwActivity.this, "短信验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void startSecTimer() {
        if (secTimer != null) {
            secTimer.cancel();
            secTimer = null;
        }
        secTimer = new Timer();
        TimerTask secTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (sec <= 0) {
                    if (secTimer != null) {
                        secTimer.cancel();
                        secTimer = null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txvTime.setText("获取验证码");
                            btnSendSms.setEnabled(true);
                        }
                    });
                } else {
                    sec--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txvTime.setText(sec + "s后重试");
                        }
                    });
                }
            }
        };
        sec = 60;
        secTimer.schedule(secTimerTask, 1000, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent().putExtra("username", edtUserName.getText().toString()).putExtra("password", data.getStringExtra("password")));
            }
            finish();
        }
    }
}
