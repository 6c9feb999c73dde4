/*
 * Scanner screen that adds a top bar with a back button above the inherited scan UI and sends each
 * scanned string to a check-in request on AccountController. Either outcome opens
 * AppointSuccessActivity with a message and finishes this screen; the "fail" extra is set only on
 * error.
 */
package cn.net.evvotor.scu.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.controller.AccountController;

import com.google.zxing.client.android.QTCodeActivity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class ScanQRCodeActivity extends QTCodeActivity {

    @Override
    protected void onCreateUI(LinearLayout lnlTop) {
        super.onCreateUI(lnlTop);
        // Inflated with no parent because it is attached to lnlTop once its click handler is set.
        View view = View.inflate(getBaseContext(), R.layout.activity_scan_qrcode, null);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        lnlTop.addView(view);
    }

    @Override
    protected void onScanResult(String qtStr) {
        AccountController.getInstance().checkIn(qtStr, new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String value) {
                // On success a fixed message is passed and no "fail" extra is added.
                startActivity(new Intent(ScanQRCodeActivity.this, AppointSuccessActivity.class).putExtra("message", "签到成功,请到前台领取手环"));
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // On error the text from AccountController.getErrorMessage is passed along with a
                // "fail" extra of true.
                startActivity(new Intent(ScanQRCodeActivity.this, AppointSuccessActivity.class).putExtra("message", AccountController.getInstance().getErrorMessage(e)).putExtra("fail", true));
                finish();
            }
        });
    }
}
