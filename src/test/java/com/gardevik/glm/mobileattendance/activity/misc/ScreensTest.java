/*
 * Checks three small screens. For the QR screen, a synthetic NV21 camera frame holding a QR code
 * of TEXT is fed straight into the ScannerView. The test then polls until a toast appears or the
 * screen finishes, which are the outcomes of debug and normal mode. The salary screen must finish
 * with a true result extra, and the keep-alive screen's window must be 1 by 1 pixel.
 */
package com.gardevik.glm.mobileattendance.activity.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobileattendance.activity.qr_activity.QRActivity;
import com.gardevik.glm.mobileattendance.activity.salary_activity.SaralyVerifyActivity;
import com.gardevik.glm.mobileattendance.activity.single_pixel.SinglePixelActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** QR scanning, salary verify and the 1-px keep-alive screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String TEXT = "https://site.example/project?id=7";

    /** A 640x480 camera frame (NV21, as the stand-in camera delivers) holding a QR code of TEXT. */
    private static byte[] qrFrame() throws Exception {
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane: 640*480*3/2
        // = 460800 bytes, of which the first 307200 are luminance. Filling with 0xFF sets full
        // brightness.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        BitMatrix matrix = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (matrix.get(x, y)) {
                    // Writes dark modules into the luminance plane only, centred in the frame:
                    // (640-300)/2 = 170 and (480-300)/2 = 90. Module (0, 0) therefore lands at
                    // index 90*640+170 = 57770.
                    frame[(y + 90) * 640 + x + 170] = 0;
                }
            }
        }
        return frame;
    }

    private static QRActivity scan(boolean debug) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, QRActivity.class).putExtra("IS_DEBUG", debug);
        QRActivity activity = Robolectric.buildActivity(QRActivity.class, intent).setup().get();
        ScannerView scanner = activity.findViewById(R.id.scanner_view);
        // A single frame is delivered; the loop below waits for what the screen does with it.
        scanner.onPreviewFrame(qrFrame(), null);
        // At most 250 rounds of 20 ms, about 5 s. The main looper runs each round so the decoded
        // result can reach the screen.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void scannedCodeGoesBackToCaller() throws Exception {
        QRActivity activity = scan(false);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra("QR_SCAN_MSG"));
    }

    @Test
    public void debugModeShowsCodeAndKeepsScanning() throws Exception {
        QRActivity activity = scan(true);
        assertEquals(TEXT, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void salaryVerifyReturnsSuccess() {
        SaralyVerifyActivity activity = Robolectric.buildActivity(SaralyVerifyActivity.class).setup().get();
        activity.findViewById(R.id.button_finish_saraly_verify).performClick();
        assertTrue(activity.isFinishing());
        // The default of false makes a missing extra fail the check as well.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("SALARY_VERIFY_RESULT", false));
    }

    @Test
    public void singlePixelWindowIsOnePixel() {
        SinglePixelActivity activity = Robolectric.buildActivity(SinglePixelActivity.class).setup().get();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertEquals(1, attributes.width);
        assertEquals(1, attributes.height);
    }
}
