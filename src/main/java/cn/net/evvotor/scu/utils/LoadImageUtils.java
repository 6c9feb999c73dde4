/*
 * Encodes text as a black-and-white QR code Bitmap with ZXing, using the UTF-8 character set so
 * that non-ASCII content survives. Empty content or an encoding failure returns null, and the logo
 * argument is accepted but never drawn.
 */
package cn.net.evvotor.scu.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class LoadImageUtils {
    private static final int DEFAULT_SIZE = 400;

    /**
     * 生成二维码图片，logo暂不使用
     */
    public static Bitmap create2DCoderBitmap(String content, int width, int height, Bitmap logo) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // If either dimension is zero or negative, both become 400, so the result is a 400 by 400
        // code.
        if (width <= 0 || height <= 0) {
            width = DEFAULT_SIZE;
            height = DEFAULT_SIZE;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        // The size is read back from the matrix because ZXing can return a matrix larger than
        // requested when the code needs more room than the requested size allows.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The pixels are filled row by row, so pixel (x, y) sits at index y * w + x, which
                // matches the stride w passed to setPixels.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
