/*
 * Renders text as a bitmap through ZXing with UTF-8 encoding. It makes either a CODE_128 barcode
 * at 600 by 200 with no margin or a 400 by 400 QR code with a margin the caller chooses.
 */
package brameza.commerce.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 条形码、二维码生成
 */
public class BarcodeUtils {

    public static Bitmap createBarcode(String content) {
        return encode(content, BarcodeFormat.CODE_128, 600, 200, 0);
    }

    public static Bitmap createQrBitmap(String content, int margin) {
        return encode(content, BarcodeFormat.QR_CODE, 400, 400, margin);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height, int margin) {
        // Empty or null content gives null instead of an image, and so does any encoding failure
        // below.
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            // The matrix's own size is used rather than the requested one, since ZXing may return
            // a larger matrix.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are filled row by row: for width 600, module (x=5, y=2) goes to index
                    // 1205.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
