/*
 * Screen that shows an access QR code. Each time it resumes, it asks the account controller for
 * the code string and draws it as a bitmap sized to the image view; on failure it shows the error
 * message in a toast.
 */
package cn.net.evvotor.scu.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.ui.BaseActivity;
import cn.net.evvotor.scu.utils.LoadImageUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * 门禁二维码
 */
public class AccessDoorActivity extends BaseActivity {

    ImageView imgCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_door);
        // A translucent status bar lets the layout draw beneath the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        imgCode = (ImageView) findViewById(R.id.imgCode);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ctrAccount.getACQrCode(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(final String value) {
                // Posting queues the drawing on the view's message queue, so the bitmap is sized
                // from the view's laid-out width and height rather than from zero before layout.
                imgCode.post(new Runnable() {
                    @Override
                    public void run() {
                        imgCode.setImageBitmap(LoadImageUtils.create2DCoderBitmap(value, imgCode.getWidth(), imgCode.getHeight(), null));
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(AccessDoorActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
