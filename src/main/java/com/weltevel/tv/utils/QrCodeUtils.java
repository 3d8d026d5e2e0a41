/*
 * Renders a string as a 200 by 200 QR code bitmap: ZXing encodes it into a bit matrix, and each
 * module is copied into a black or white ARGB pixel. A UTF-8 character-set hint is passed only
 * when the text holds a character above 0xFF. Any encoding error is caught, and the result is then
 * null.
 */
package com.weltevel.tv.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

    public static Bitmap drawTwodimensioncode(String uri) {
        Bitmap bitmap = null;
        Log.i(GSYVideoManager.TAG, "uri: " + uri);
        try {
            bitmap = encodeAsBitmap(uri, BarcodeFormat.QR_CODE, 200, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String encCh = guessAppropriateEncoding(contents);
        Map<EncodeHintType, Object> hint;
        if (encCh != null) {
            hint = new HashMap<EncodeHintType, Object>(2);
            hint.put(EncodeHintType.CHARACTER_SET, encCh);//设置编码方式防止乱码
        } else{
            hint = null;
        }
        // Width and height are read back from the matrix rather than assumed to equal the
        // requested 200.
        BitMatrix result = new MultiFormatWriter().encode(contents, format,img_width, img_height, hint);
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are row-major, so module (x, y) goes to index y * width + x; in a 200-wide
        // matrix, (3, 2) lands at 403.
        int[] pixels = new int[width * height];
        for(int y = 0; y < height; y++){
            int offset = y * width;
            for(int x = 0; x < width; x++){
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            // Text made only of characters up to 0xFF gets no hint, leaving the writer's default
            // charset; a single character such as 0x4E2D switches the hint to UTF-8.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
