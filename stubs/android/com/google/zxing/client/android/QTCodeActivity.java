// Stand-in for the scanner library's com.google.zxing.client.android.QTCodeActivity (not served by any registry): no camera; decodeFrame(Bitmap) decodes a frame with ZXing core.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public abstract class QTCodeActivity extends Activity {

    public QTCodeActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout lnlTop = new LinearLayout(this);
        lnlTop.setOrientation(LinearLayout.VERTICAL);
        root.addView(lnlTop);
        onCreateUI(lnlTop);
        root.addView(new View(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    protected void onCreateUI(LinearLayout lnlTop) {
    }

    protected abstract void onScanResult(String qtStr);

    public boolean decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            final String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanResult(text);
                }
            });
            return true;
        } catch (ReaderException e) {
            return false;
        }
    }
}
