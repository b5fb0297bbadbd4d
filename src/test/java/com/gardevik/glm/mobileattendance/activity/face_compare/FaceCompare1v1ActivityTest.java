package com.gardevik.glm.mobileattendance.activity.face_compare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FaceCompare1v1ActivityTest {

    @Test
    public void twoPickedImagesShowTheScoreAsPercent() throws Exception {
        FaceCompare1v1Activity activity = Robolectric.setupActivity(FaceCompare1v1Activity.class);
        pick(activity, R.id.btnPick1, "content://media/external/images/media/1");
        pick(activity, R.id.btnPick2, "content://media/external/images/media/2");

        activity.findViewById(R.id.btnCompare).performClick();
        TextView score = activity.findViewById(R.id.tvScore);
        for (int i = 0; i < 1000 && score.getText().toString().endsWith("..."); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric decodes both picks to the same blank image: similarity 1, shown as 100%.
        assertEquals("相似度：100.00%", score.getText().toString());
    }

    private static void pick(Activity activity, int button, String image) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(image)));
    }
}
