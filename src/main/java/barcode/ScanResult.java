package barcode;

import com.google.zxing.Result;

/**
 * One decoded code, as zxing read it.
 */
public class ScanResult {
    private final Result result;

    public ScanResult(Result result) {
        this.result = result;
    }

    public String getText() {
        return result.getText();
    }
}
