/*
 * Shows a full-screen payment choice and returns the outcome to the caller as status and message
 * extras, always with RESULT_OK. A tap on an option builds a PayUtils for that method, and its
 * callback sets the result and closes the screen without an animation. The pay-type query in
 * getPayMethods runs only when IS_JUDGE_PAY_METHOD is true; otherwise the fixed layout from
 * initView stays. Unconsumed touches, the back key and a new intent carrying wxPay each end the
 * screen through exit.
 */
package com.evvotor.bcpay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.evvotor.bcpay.R;
import com.evvotor.bcpay.data.OrderInfo;
import com.evvotor.bcpay.netapi.HttpReq;
import com.evvotor.bcpay.netapi.HttpReqCallback;
import com.evvotor.bcpay.netapi.PayMethodsResult;
import com.evvotor.bcpay.netapi.ReqPayMethods;
import com.evvotor.bcpay.netapi.ReqResult;
import com.evvotor.bcpay.utils.Constants;
import com.evvotor.bcpay.utils.PayUtils;
import com.evvotor.bcpay.widgets.CustomProgressDialog;

public class PaySelectActivity extends Activity {
    private static final boolean IS_JUDGE_PAY_METHOD = false;
    private OrderInfo orderInfo;
    private String openid;
    private String payData;
    /**
     * Kept so onStop can forward to the PayUtils of the latest tap; each tap replaces it.
     */
    private PayUtils payUtils;
    private CustomProgressDialog progressDialog;
    private LinearLayout layoutAlipay;
    private LinearLayout layoutWxpay;
    private LinearLayout layoutAlipayItem;
    private LinearLayout layoutWxpayItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // An intent flagged wxPay closes the screen at once, without setting a result or reading
        // the order data.
        if (getIntent().getBooleanExtra("wxPay", false)) {
            finish();
        } else {
            initVal();
            initView();
            if(IS_JUDGE_PAY_METHOD) {
                getPayMethods();
            }
        }

    }

    /**
     * Looks up the four option views and builds OrderInfo from the data extra; must run before
     * initView, which uses these views.
     */
    private void initVal() {
        layoutAlipayItem = (LinearLayout) findViewById(R.id.alipay_item);
        layoutWxpayItem = (LinearLayout) findViewById(R.id.wxpay_item);
        layoutAlipay = (LinearLayout) findViewById(R.id.alipay_layout);
        layoutWxpay = (LinearLayout) findViewById(R.id.wxpay_layout);

        payData = getIntent().getStringExtra("data");
        openid = getIntent().getStringExtra("openid");
        orderInfo = new OrderInfo(payData);
    }

    private void initView() {
        // Only the first option's item is shown; the second stays hidden unless getPayMethods
        // makes it visible.
        layoutAlipayItem.setVisibility(View.VISIBLE);
        layoutWxpayItem.setVisibility(View.GONE);
        layoutAlipay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Whatever status and message PayUtils reports, failures included, are passed back
                // as extras under RESULT_OK.
                payUtils = new PayUtils(PaySelectActivity.this, orderInfo, openid,
                        new PayUtils.PayCallback() {

                            @Override
                            public void onResult(int resultStatus, String resultMsg) {
                                setResult(Activity.RESULT_OK, new Intent().putExtra("status", resultStatus)
                                        .putExtra("message", resultMsg));
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        });
                payUtils.alipay();

            }
        });
        layoutWxpay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the first option, this one also passes Constants.APP_ID to PayUtils.
                payUtils = new PayUtils(PaySelectActivity.this, orderInfo, openid,
                        Constants.APP_ID, new PayUtils.PayCallback() {

                    @Override
                    public void onResult(int resultStatus, String resultMsg) {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("status", resultStatus)
                                .putExtra("message", resultMsg));
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
                payUtils.wxPay();

            }
        });
    }

    private void getPayMethods() {
        // orderInfo.orderType is the value sent as the appid parameter, so an empty one ends the
        // screen with PAY_RESULT_PARAM_ERROR before any request.
        if (TextUtils.isEmpty(orderInfo.orderType)) {
            exit(PayUtils.PAY_RESULT_PARAM_ERROR, "appId is null");
        } else {
            getProgressDialog().setMessage(getString(R.string.getting_pay_methods));
            HttpReq req = new HttpReq(new ReqPayMethods(orderInfo.orderType)
                    .getReqString());
            req.addHeaderContentTypeJson();
            req.setAsyncCallback(new HttpReqCallback() {

                @Override
                public void OnReqResult(ReqResult reqResult) {
                    getProgressDialog().dismiss();
                    // A null result from a failed request, any status other than 200, or a body
                    // naming neither pay type all fall through to the failure exit; the return
                    // skips it once an item is shown.
                    if (reqResult != null && reqResult.getResponseCode() == 200) {
                        PayMethodsResult result = new PayMethodsResult();
                        result.parseData(reqResult.getDataString());
                        if (result.hasWxPay || result.hasAlipay) {
                            if (result.hasAlipay) {
                                layoutAlipayItem.setVisibility(View.VISIBLE);
                            }
                            if (result.hasWxPay) {
                                layoutWxpayItem.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                    }
                    exit(PayUtils.PAY_RESULT_FAIL, "no pay methods");
                }
            });
            req.asyncGet();

        }

    }

    /**
     * Created lazily and made non-cancelable, so neither a back press nor an outside tap closes
     * it.
     */
    private CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null until an option has been tapped.
        if (payUtils != null) {
            payUtils.onStop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP ends the screen, so one tap cancels once; returning true consumes the
        // whole gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            exit(PayUtils.PAY_RESULT_USER_CANCEL, "user cancel");
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cancel result is set before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(PayUtils.PAY_RESULT_USER_CANCEL, "user cancel");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without the wxPay flag are ignored; a missing status extra becomes
        // PAY_RESULT_UNKNOWN.
        if (intent != null && intent.getBooleanExtra("wxPay", false)) {
            exit(intent.getIntExtra("status", PayUtils.PAY_RESULT_UNKNOWN), intent.getStringExtra("message"));
        }
    }

    /**
     * Every exit path reports RESULT_OK with the real outcome in the status extra;
     * overridePendingTransition(0, 0) right after finish turns off the closing animation.
     */
    private void exit(int status, String msg) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("status", status)
                .putExtra("message", msg));
        finish();
        overridePendingTransition(0, 0);
    }
}
