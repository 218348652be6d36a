// Stand-in for ML Kit's barcode detector delegate, under the obfuscated name the app calls. The decoding is handed to
// ZXing (com.google.zxing:core): the luminance plane of an NV21 frame is searched for QR codes.
package f.c.c.b.a.d;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class f_2 {

    /** The barcodes in the image; an empty list when there is none. */
    public List<f.c.c.b.a.a_2> a(f.c.c.b.b.a_2 image) throws ChecksumException, FormatException {
        ByteBuffer buffer = image.buffer.duplicate();
        buffer.rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, image.width, image.height, 0, 0, image.width, image.height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        List<f.c.c.b.a.a_2> barcodes = new ArrayList<>();
        try {
            for (Result result : new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)) {
                barcodes.add(new f.c.c.b.a.a_2(result.getText()));
            }
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return barcodes;
    }
}
