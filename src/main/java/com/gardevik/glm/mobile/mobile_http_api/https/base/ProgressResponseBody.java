/*
 * Wraps an OkHttp response body so that every read of its bytes reports running progress to a
 * listener. Content type and length are taken from the wrapped body. source() builds one buffered
 * source over a counting ForwardingSource the first time it is called and returns that same
 * instance afterwards, so all reads share one running total.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.base;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 显示下载进度的ResponseBody
 *
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    /**
     * May be null; the counting source then passes bytes through and reports nothing.
     */
    private final ProgressResponseListener progressListener;

    private BufferedSource bufferedSource;


    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and reused; a second wrapper would keep its own count starting again at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            // Running total of bytes delivered by this stream, changed only inside read().
            long totalBytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    // contentLength() is -1 when the length is unknown, so a listener that
                    // computes a percentage must handle it. The last argument is true only on the
                    // read that hits end of stream; for a 16384-byte body read as 8192, 8192 and
                    // then -1, the calls are (8192, 16384, false), (16384, 16384, false) and
                    // (16384, 16384, true). Calls run on whichever thread reads the body.
                    progressListener.onResponseProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }

}
