/*
 * ImageCompressor's main-thread callbacks: start, then the written file or the error.
 */
package compress;

import java.io.File;

public interface CompressListener {
    void onStart();

    void onSuccess(File output);

    void onError(Throwable e);
}
