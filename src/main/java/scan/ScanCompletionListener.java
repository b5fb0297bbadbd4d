package scan;

import android.graphics.Bitmap;

import barcode.ScanResult;
import parse.ParsedContent;

/**
 * Told on the main thread when the scanner has decoded a code. barcode is the frame's grey
 * thumbnail.
 */
public interface ScanCompletionListener {
    void onScanCompleted(ScanResult result, ParsedContent content, Bitmap barcode);
}
