/*
 * Screen for comparing the faces in two images the user picks. Each pick button opens a system
 * content picker through its own activity-result launcher. The result callback decodes the
 * returned image into bitmap1 or bitmap2 and shows it in the matching preview. The compare button
 * passes both bitmaps to the FaceCompareManager singleton and stays disabled until the success or
 * failure callback writes the score text and re-enables it. The title-bar back area is the only
 * view routed through onClick, and it finishes the activity.
 */
package com.gardevik.glm.mobileattendance.activity.face_compare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;

import java.io.IOException;
import java.io.InputStream;

public class FaceCompare1v1Activity extends MVPBaseActivity implements View.OnClickListener {

    private LinearLayout layoutBack;
    private TextView titleText;

    private ImageView imageView1;
    private ImageView imageView2;
    private Button pickButton1;
    private Button pickButton2;
    private Button compareButton;
    private TextView scoreText;

    /**
     * Each bitmap is null until its pick succeeds and is replaced by every later pick of the same
     * slot. BitmapFactory returns null for data it cannot decode, so such a pick sets the slot
     * back to null, and compare then asks for two images.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;

    /**
     * The launchers are registered as field initializers, so registration happens before the
     * activity starts, as the Activity Result API requires. Each slot has its own launcher, so its
     * callback knows which bitmap to fill.
     */
    private final ActivityResultLauncher<Intent> pickImage1Launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImage1Result);

    private final ActivityResultLauncher<Intent> pickImage2Launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImage2Result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_compare_1v1);

        layoutBack = findViewById(R.id.fl_title_bar_back);
        layoutBack.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title_bar_title);
        titleText.setText("1V1人脸比对");

        imageView1 = findViewById(R.id.ivImage1);
        imageView2 = findViewById(R.id.ivImage2);
        pickButton1 = findViewById(R.id.btnPick1);
        pickButton2 = findViewById(R.id.btnPick2);
        compareButton = findViewById(R.id.btnCompare);
        scoreText = findViewById(R.id.tvScore);

        // Pick and compare buttons use method references, which leaves onClick handling only the
        // back button.
        pickButton1.setOnClickListener(this::pickImage1);
        pickButton2.setOnClickListener(this::pickImage2);
        compareButton.setOnClickListener(this::onCompareClick);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_title_bar_back) {
            closePage();
        }
    }

    private void closePage() {
        this.finish();
    }

    private void startCompare() {
        // Checking here avoids disabling the button or starting a request when an image is
        // missing; the manager checks again on its side.
        if (bitmap1 == null || bitmap2 == null) {
            Toast.makeText(this, "请先选择两张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        scoreText.setText("比对中...");
        // Disabled during a request so repeated taps do not start overlapping comparisons; both
        // callbacks re-enable it.
        compareButton.setEnabled(false);

        FaceCompareManager.getInstance().compare(this, bitmap1, bitmap2, new FaceCompareManager.FaceCompareCallback() {
            @Override
            public void onSuccess(float score) {
                // The manager posts callbacks to the main thread, so views can be updated
                // directly. The score is 0..1: 0.87456 shows as "相似度：87.46%".
                scoreText.setText(String.format("相似度：%.2f%%", score * 100));
                compareButton.setEnabled(true);
            }

            @Override
            public void onFailure(String message) {
                // The manager's failure message appears both in the score area and as a toast.
                scoreText.setText(message);
                Toast.makeText(FaceCompare1v1Activity.this, message, Toast.LENGTH_SHORT).show();
                compareButton.setEnabled(true);
            }
        });
    }

    private void onImage1Result(ActivityResult result) {
        // A cancelled pick, or a result without data or URI, leaves the current bitmap and preview
        // unchanged.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            if (uri == null) {
                return;
            }
            // try-with-resources closes the stream after decoding. If the URI cannot be opened,
            // only a toast is shown and the previous bitmap is kept.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap1 = BitmapFactory.decodeStream(in);
                imageView1.setImageBitmap(bitmap1);
            } catch (IOException e) {
                Toast.makeText(this, "读取图片1失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onImage2Result(ActivityResult result) {
        // Same flow as onImage1Result, but it fills slot 2 and its preview.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            if (uri == null) {
                return;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap2 = BitmapFactory.decodeStream(in);
                imageView2.setImageBitmap(bitmap2);
            } catch (IOException e) {
                Toast.makeText(this, "读取图片2失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void pickImage1(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        pickImage1Launcher.launch(intent);
    }

    private void pickImage2(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        pickImage2Launcher.launch(intent);
    }

    private void onCompareClick(View v) {
        startCompare();
    }
}
