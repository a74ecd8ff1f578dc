/*
 * Encodes text as a QR code with ZXing and copies the module matrix into an ARGB bitmap pixel by
 * pixel. It can then draw a logo scaled into the centre square. The high error-correction level is
 * what keeps the code readable under the logo. Encoding errors propagate to the caller as
 * WriterException.
 */
package com.alvavex.readerlib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成带中间图标的二维码
 */
public class QRCodeUtil {

    /**
     * @param content 二维码内容
     * @param logo    中间图标，可为空；占二维码边长的 1/5
     * @param size    二维码边长，像素
     */
    public static Bitmap createQRCode(String content, Bitmap logo, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 容错级别高，中间盖上图标后仍可识别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module, instead of ZXing's default of four, leaves more of the
        // requested size for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        // ZXing scales the matrix up to the requested size, so width and height equal size unless
        // size is smaller than the code's minimum dimension.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row-major at y * width + x. Set modules become opaque black
                // and all others opaque white.
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            // The logo square is one fifth of the side: a 500px code gives a 100px logo with its
            // corner at (200, 200). drawBitmap stretches the logo into that square without keeping
            // its aspect ratio.
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
