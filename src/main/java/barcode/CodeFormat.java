package barcode;

import com.google.zxing.BarcodeFormat;

/**
 * The code types the scanner can be limited to.
 */
public enum CodeFormat {
    QR_CODE(BarcodeFormat.QR_CODE);

    private final BarcodeFormat barcodeFormat;

    CodeFormat(BarcodeFormat barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
    }

    public BarcodeFormat toBarcodeFormat() {
        return barcodeFormat;
    }
}
