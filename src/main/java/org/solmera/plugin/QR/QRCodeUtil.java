/*
 * Encodes text as a black-and-white QR code and saves it as a PNG file, returning whether that
 * worked.
 */
package org.solmera.plugin.QR;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * Encodes the content as a QR code of the given size and writes it as a PNG at path.
     *
     * @return false when it cannot
     */
    public static boolean createQRCodeSaveFile(String content, int width, int height, String path) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Leaves a margin of 1 module around the code, narrower than the library's default.
            hints.put(EncodeHintType.MARGIN, 1);
            // The matrix can come back larger than requested when the code needs more modules, so
            // the bitmap uses the matrix's real size.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row-major, so pixel (x, y) goes to index y * w + x.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            try (OutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // Any failure, such as empty content or an unwritable path, returns false.
            e.printStackTrace();
            return false;
        }
    }
}
