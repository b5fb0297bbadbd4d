/*
 * Drives the one-to-one comparison screen end to end. Two generated PNG files reach the screen
 * through its pick buttons, as if returned by a picker. The compare button is then pressed, and
 * the score text is read once it stops ending in an ellipsis. Different layouts must not score
 * 100.00%, and the same picture on both sides must.
 */
package com.gardevik.glm.mobileattendance.activity.face_compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FaceCompare1v1ActivityTest {

    @Test
    public void differentPicturesScoreApartAndEqualOnesScoreFull() throws Exception {
        FaceCompare1v1Activity activity = Robolectric.setupActivity(FaceCompare1v1Activity.class);
        // Each picture has 512 dark and 512 light pixels, so a score that only counted dark pixels
        // could not tell them apart. They differ only in where the dark half lies.
        Uri leftDark = picture(activity, "left.png", true);
        Uri topDark = picture(activity, "top.png", false);

        pick(activity, R.id.btnPick1, leftDark);
        pick(activity, R.id.btnPick2, topDark);
        assertNotEquals("相似度：100.00%", compare(activity));

        // Picking again on the second button replaces its picture, so both sides now hold the same
        // file.
        pick(activity, R.id.btnPick2, leftDark);
        assertEquals("相似度：100.00%", compare(activity));
    }

    /** A 32x32 picture, dark on its left half or its top half. */
    private static Uri picture(Activity activity, String name, boolean leftHalf) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                // For example, pixel (20, 5) is white in the left-dark picture, since x = 20 is
                // not below 16. In the top-dark picture it is black, since y = 5 is below 16.
                bitmap.setPixel(x, y, (leftHalf ? x : y) < 16 ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static String compare(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.btnCompare).performClick();
        TextView score = activity.findViewById(R.id.tvScore);
        // Waits at most 1000 rounds of 20 ms, about 20 s, while the text still ends in the
        // ellipsis. Each round runs the main looper so anything posted back to it reaches the
        // view. On timeout the in-progress text is returned and the caller's assertion fails.
        for (int i = 0; i < 1000 && score.getText().toString().endsWith("..."); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return score.getText().toString();
    }

    private static void pick(Activity activity, int button, Uri image) {
        activity.findViewById(button).performClick();
        // This is null if the click started nothing for result, and the next line then throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
    }
}
