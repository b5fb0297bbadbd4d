/*
 * Decodes the source at a power-of-two sample size, then re-encodes it as JPEG at falling quality
 * until it fits maxSizeKb or reaches the quality floor. The bytes are written to a new file in
 * outputDir.
 */
package compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Compresses an image file to JPEG under a size limit, on a worker thread. setListener starts the
 * run; the listener hears back on the main thread. The compress level (1 to 5) sets how far the
 * picture is scaled down first (level 4: the long side at most 1280 px) and how big each quality
 * step is.
 */
public class ImageCompressor {
    /**
     * Indexed by compressLevel - 1, so level 1 allows 2560 px and level 5 allows 960 px.
     */
    private static final int[] MAX_SIDES = {2560, 1920, 1600, 1280, 960};
    private final File source;
    private final File outputDir;
    private int maxSizeKb = 200;
    private int compressLevel = 3;

    private ImageCompressor(File source, File outputDir) {
        this.source = source;
        this.outputDir = outputDir;
    }

    public static ImageCompressor compress(File source, File outputDir) {
        return new ImageCompressor(source, outputDir);
    }

    /**
     * Not checked; a limit of 0 or less makes the loop run down to the lowest quality.
     */
    public ImageCompressor setMaxSize(int maxSizeKb) {
        this.maxSizeKb = maxSizeKb;
        return this;
    }

    public ImageCompressor setCompressLevel(int compressLevel) {
        // Clamped: 0 becomes 1 and 9 becomes 5.
        this.compressLevel = Math.max(1, Math.min(5, compressLevel));
        return this;
    }

    public void setListener(CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // Posted before the worker starts, so onStart always reaches the main queue ahead of
        // onSuccess or onError.
        main.post(listener::onStart);
        new Thread(() -> {
            try {
                File output = run();
                main.post(() -> listener.onSuccess(output));
            } catch (Exception e) {
                main.post(() -> listener.onError(e));
            }
        }, "ImageCompressor").start();
    }

    private File run() throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        // A file the decoder cannot read leaves the bounds unset, so longSide is not positive.
        if (longSide <= 0) {
            throw new IllegalArgumentException("无法读取图片: " + source);
        }
        int maxSide = MAX_SIDES[compressLevel - 1];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the long side fits: 4000 px at level 4 (1280) goes 4000,
        // 2000, 1000, giving a sample size of 4.
        while (longSide / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // Level 3 gives step 15, so the qualities are 95, 80, 65, 50, 35, 20 and 5. The loop stops
        // at 5 because 5 is not above 15, so the output can still exceed the limit.
        int step = compressLevel * 5;
        int quality = 95;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSizeKb * 1024 && quality > step) {
            quality -= step;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        File output = new File(outputDir, "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(output)) {
            out.writeTo(fos);
        }
        return output;
    }
}
