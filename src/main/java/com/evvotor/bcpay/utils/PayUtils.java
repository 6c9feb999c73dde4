/*
 * Runs one Alipay or WeChat Pay attempt for an order. alipay() or wxPay() checks the order fields
 * and openid, then starts a worker thread that posts the order data to the server to fetch a pay
 * string. Workers never touch the UI. They post messages to the handler, which shows or hides the
 * progress dialog and calls PayCallback on the handler's thread. The static alipayThread slot,
 * checked under the class lock, allows one attempt at a time across all instances.
 */
package com.evvotor.bcpay.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evvotor.bcpay.R;
import com.evvotor.bcpay.data.AliPayResult;
import com.evvotor.bcpay.data.OrderInfo;
import com.evvotor.bcpay.data.WxPayInfo;
import com.evvotor.bcpay.netapi.Address;
import com.evvotor.bcpay.netapi.HttpReq;
import com.evvotor.bcpay.netapi.ReqAlipayPayStrData;
import com.evvotor.bcpay.netapi.ReqWxpayStrData;
import com.evvotor.bcpay.netapi.ReturnResult;
import com.evvotor.bcpay.widgets.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;


public class PayUtils {
    /**
     * arg1 values for PROGRESS_DIALOG_SHOW messages.
     */
    private static final int SHOW = 0;
    private static final int HIDE = 1;
    /**
     * what codes for handler messages. PROGRESS_DIALOG_SHOW and HIDE both equal 1, but they are
     * read from different message fields.
     */
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int STATUS_CALLBACK = 0;
    private static final int SET_PROGRESS_ABLE_CANCEL = 2;
    /**
     * Status codes passed to PayCallback.onResult. The runnables start tempStatus at 1, which is
     * PAY_RESULT_FAIL, so a failed pay-string fetch is reported as a failure.
     */
    public static final int PAY_RESULT_SUCCESS = 0;
    public static final int PAY_RESULT_FAIL = 1;
    public static final int PAY_RESULT_UNKNOWN = 2;
    public static final int PAY_RESULT_USER_CANCEL = 3;
    public static final int PAY_RESULT_PARAM_ERROR = 4;
    /**
     * Set just before a WeChat request is sent. It is cleared by onStop, by cancelling the dialog,
     * or when a new attempt starts.
     */
    private volatile boolean isWxPaying;

    private Activity activity;
    private OrderInfo orderInfo;
    private String openid;
    private String appId;
    private PayCallback payCallback;
    private CustomProgressDialog progressDialog;
    /**
     * Shared by every instance and by both payment kinds. It is non-null while an attempt holds
     * the slot.
     */
    private static volatile Thread alipayThread;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so build PayUtils on
     * the UI thread. All dialog calls and callbacks then run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_CALLBACK:
                    // The slot is freed before the callback, so the callback can start another
                    // payment.
                    alipayThread = null;
                    cancelProgressDialog();
                    if (payCallback != null) {
                        payCallback.onResult(msg.arg1, (String) msg.obj);
                    }
                    break;
                case PROGRESS_DIALOG_SHOW:
                    if (msg.arg1 == SHOW) {
                        getProgressDialog().setMessage((String) msg.obj);
                        getProgressDialog().show();
                    } else {
                        cancelProgressDialog();
                    }
                    break;
                case SET_PROGRESS_ABLE_CANCEL:
                    getProgressDialog().setCancelable((Boolean) msg.obj);
                    break;
            }
        }
    };

    /**
     * appId is needed only by wxPay.
     */
    public PayUtils(Activity activity, OrderInfo orderInfo, String openid, String appId, PayCallback payCallback) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.openid = openid;
        this.payCallback = payCallback;
        this.appId = appId;
    }

    /**
     * An instance built without appId makes wxPay report "app id is null".
     */
    public PayUtils(Activity activity, OrderInfo orderInfo, String openid, PayCallback payCallback) {
        this(activity, orderInfo, openid, null, payCallback);
    }

    /**
     * Problems with the parameters are reported through the callback via the handler, never
     * thrown. If another attempt holds the slot, the call does nothing and no callback follows.
     */
    public void alipay() {
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderId)
                || TextUtils.isEmpty(orderInfo.productName) || TextUtils.isEmpty((orderInfo.orderExpense))
                || TextUtils.isEmpty(orderInfo.productInfo) || TextUtils.isEmpty(orderInfo.orderType)
                || TextUtils.isEmpty(orderInfo.sign)) {
            sendCallbackMsg(PAY_RESULT_PARAM_ERROR, "param error");
        } else if (TextUtils.isEmpty(openid)) {
            sendCallbackMsg(PAY_RESULT_PARAM_ERROR, "openid is null");
        } else {
            // Check and claim happen under one lock, so two calls cannot both find the slot empty.
            synchronized (PayUtils.class) {
                if (alipayThread == null) {
                    isWxPaying = false;
                    alipayThread = new Thread(new AlipayRunnable());
                    alipayThread.start();
                }
            }
        }
    }

    /**
     * Same checks and slot as alipay, with appId also required.
     */
    public void wxPay() {
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderId)
                || TextUtils.isEmpty(orderInfo.productName) || TextUtils.isEmpty((orderInfo.orderExpense))
                || TextUtils.isEmpty(orderInfo.productInfo) || TextUtils.isEmpty(orderInfo.orderType)
                || TextUtils.isEmpty(orderInfo.sign)) {
            sendCallbackMsg(PAY_RESULT_PARAM_ERROR, "param error");
        } else if (TextUtils.isEmpty(openid)) {
            sendCallbackMsg(PAY_RESULT_PARAM_ERROR, "openid is null");
        } else if (TextUtils.isEmpty(appId)) {
            sendCallbackMsg(PAY_RESULT_PARAM_ERROR, "app id is null");
        } else {
            synchronized (PayUtils.class) {
                if (alipayThread == null) {
                    isWxPaying = false;
                    alipayThread = new Thread(new WxPayRunnable());
                    alipayThread.start();
                }
            }
        }

    }

    /**
     * Created lazily. It cannot be cancelled while the server fetch runs; it becomes cancelable
     * only after a WeChat request is sent. Cancelling it clears isWxPaying.
     */
    private CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(activity);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isWxPaying = false;
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    /**
     * cancel() rather than dismiss() fires the OnCancelListener, so isWxPaying is cleared as well.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * The handler processes messages in the order they are sent. A dialog-show posted earlier is
     * therefore handled before this callback.
     */
    private void sendCallbackMsg(int status, String message) {
        Message msg = new Message();
        msg.arg1 = status;
        msg.obj = message;
        msg.what = STATUS_CALLBACK;
        handler.sendMessage(msg);
    }

    private void sendShowProgressDialog(boolean isShow, String message) {
        Message msg = new Message();
        msg.arg1 = isShow ? SHOW : HIDE;
        msg.obj = message;
        msg.what = PROGRESS_DIALOG_SHOW;
        handler.sendMessage(msg);
    }

    private void sendAbleCancelProgressDialog(boolean isAbleCancel) {
        Message msg = new Message();
        msg.obj = isAbleCancel;
        msg.what = SET_PROGRESS_ABLE_CANCEL;
        handler.sendMessage(msg);
    }

    /**
     * Has an effect only after a WeChat request was sent. It closes the dialog that was left
     * showing once the request went out.
     */
    public void onStop() {
        if (isWxPaying) {
            isWxPaying = false;
            cancelProgressDialog();
        }
    }

    /**
     * Fetches WeChat prepay data and hands a PayReq to the WeChat app. The payment outcome is not
     * reported by this class.
     */
    private class WxPayRunnable implements Runnable {

        @Override
        public void run() {
            sendShowProgressDialog(true, activity.getString(R.string.getting_order_info));
            // Becomes 0 only when the HTTP response code and the body code are both "200" and
            // returnVal is non-empty. Examples: HTTP 404 gives "fail to get pay string", and HTTP
            // 200 with body code "500" gives the server's message.
            int tempStatus = 1;
            String msg = "get pay string abnormal";
            WxPayInfo payInfo = null;

            HttpReq req = new HttpReq(Address.reqWxpayPayStr);
            req.setPostData(new ReqWxpayStrData(orderInfo.originData, openid, appId).getPostData());
            req.addHeaderContentTypeJson();
            ReturnResult returnResult = new ReturnResult(req.post());
            // Response codes are compared as strings.
            if (returnResult.responseCode != null && returnResult.responseCode.equals("200")
            ) {
                if (!TextUtils.isEmpty(returnResult.code)) {
                    if (returnResult.code.equals("200")) {
                        if (!TextUtils.isEmpty(returnResult.returnVal)) {
                            tempStatus = 0;
                            payInfo = new WxPayInfo(returnResult.returnVal);
                        }
                    } else {
                        msg = returnResult.message;
                    }
                }
            } else {
                msg = "fail to get pay string";
            }

            if (tempStatus != 0) {
                sendCallbackMsg(tempStatus, msg);
            } else {
                // The API object is created without an app id and registered with appId
                // afterwards.
                IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, null);
                wxapi.registerApp(appId);

                PayReq payReq = new PayReq();
                payReq.appId = payInfo.appId;
                payReq.partnerId = payInfo.partnerId;
                payReq.prepayId = payInfo.prepayId;
                payReq.nonceStr = payInfo.nonceStr;
                payReq.timeStamp = payInfo.timeStamp;
                payReq.packageValue = payInfo.packageValue;
                payReq.sign = payInfo.sign;

                // Set before sending, so onStop can close the dialog once the request is out.
                isWxPaying = true;
                // If sending fails, the callback frees the slot through the handler. If it
                // succeeds, no callback is made here; the dialog becomes cancelable and the slot
                // is freed directly.
                if (!wxapi.sendReq(payReq)) {
                    sendCallbackMsg(PAY_RESULT_FAIL, "no weixin app or may others");
                } else {
                    sendAbleCancelProgressDialog(true);
                    alipayThread = null;
                }
            }
        }
    }

    /**
     * Fetches an Alipay order string and runs the Alipay SDK's checkout on this worker thread.
     */
    private class AlipayRunnable implements Runnable {

        @Override
        public void run() {
            sendShowProgressDialog(true, activity.getString(R.string.getting_order_info));
            int tempStatus = 1;
            String msg = "get pay string abnormal";
            String payInfoStr = "";

            HttpReq req = new HttpReq(Address.reqAlipayPayStr);
            req.setPostData(new ReqAlipayPayStrData(orderInfo.originData, openid).getPostData());
            req.addHeaderContentTypeJson();
            ReturnResult returnResult = new ReturnResult(req.post());
            if (returnResult.responseCode != null && returnResult.responseCode.equals("200")
                    ) {
                if (!TextUtils.isEmpty(returnResult.code)) {
                    if (returnResult.code.equals("200")) {
                        tempStatus = 0;
                        // returnVal is passed on as it is, even if it is empty.
                        payInfoStr = returnResult.returnVal;
                    } else {
                        msg = returnResult.message;
                    }
                }
            } else {
                msg = "fail to get pay string";
            }

            if (tempStatus != 0) {
                sendCallbackMsg(tempStatus, msg);
            } else {
                PayTask alipay = new PayTask(activity);
                // Our dialog is hidden before payV2 opens the Alipay screens. payV2 blocks this
                // thread until the user finishes, which is why it runs off the UI thread.
                sendShowProgressDialog(false, null);
                Map<String, String> result = alipay.payV2(payInfoStr, true);
                AliPayResult payResult = new AliPayResult(result);

                // Maps the Alipay status to our codes. "9000" means success (0), "8000" or "6004"
                // means unknown (2), and "6001" means user cancel (3). Empty becomes fail with
                // "pay return error", and any other value, such as "4000", becomes fail (1).
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.isEmpty(resultStatus)) {
                    sendCallbackMsg(PAY_RESULT_FAIL, "pay return error");
                } else if (resultStatus.equals("9000")) {
                    tempStatus = 0;
                    msg = "pay success";
                    sendCallbackMsg(tempStatus, msg);
                } else if (resultStatus.equals("8000")
                        || resultStatus.equals("6004")) {
                    tempStatus = 2;
                    msg = "don't know pay result";
                    sendCallbackMsg(tempStatus, msg);
                } else if (resultStatus.equals("6001")) {
                    sendCallbackMsg(PAY_RESULT_USER_CANCEL, "user cancel pay");
                } else {
                    sendCallbackMsg(PAY_RESULT_FAIL, "pay fail");
                }
            }
        }
    }

    /**
     * Runs on the handler's thread. Every Alipay run and every rejected call reports once. A
     * WeChat request that was sent successfully reports nothing here.
     */
    public interface PayCallback {
        void onResult(int status, String message);
    }
}
