// Stand-in for the QR encoder of the in-house qrCode package that QrCodeActivity uses; no registry
// serves that package. Written from its one caller: a contact bundle ("name" as "last,first", the
// Contents.PHONE_KEYS phones, "email", "URL_KEY") becomes a MECARD text, any other type encodes
// the data as given; zxing draws the code into a square bitmap of the given size.
package qrCode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeEncoder {

    private static final String CONTACT_TYPE = "CONTACT_TYPE";

    private final String mContents;
    private final BarcodeFormat mFormat;
    private final int mDimension;

    public QrCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        mContents = CONTACT_TYPE.equals(type) && bundle != null ? toMeCard(bundle) : data;
        mFormat = BarcodeFormat.valueOf(format);
        mDimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** MECARD text of the contact; empty fields are left out. */
    private static String toMeCard(Bundle bundle) {
        StringBuilder card = new StringBuilder("MECARD:");
        append(card, "N", bundle.getString("name"));
        for (String key : Contents.PHONE_KEYS) {
            append(card, "TEL", bundle.getString(key));
        }
        append(card, "EMAIL", bundle.getString("email"));
        append(card, "URL", bundle.getString("URL_KEY"));
        return card.append(';').toString();
    }

    private static void append(StringBuilder card, String field, String value) {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.replace(",", "").trim())) {
            card.append(field).append(':').append(value.replaceAll("([\\\\;:])", "\\\\$1")).append(';');
        }
    }
}
