/*
 * Wraps an OkHttp response body so that reading it reports cumulative progress. Type and length
 * are delegated to the wrapped body, while source() lazily builds a single buffered, counting
 * source over the wrapped source and reuses it. Each read adds the bytes received to a running
 * total and passes that total, the wrapped length and an end-of-stream flag to the listener.
 */
package com.gardevik.glm.mobileattendance.https.base;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    //实际的待包装响应体
    private final ResponseBody responseBody;
    //进度回调接口
    private final ProgressResponseListener progressListener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;

    /**
     * 构造函数，赋值
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override public long contentLength() {
        return responseBody.contentLength();
    }

    @Override public BufferedSource source() {
        // Built once and cached: a second wrapper would restart its count at zero and lose any
        // bytes the first had already buffered.
        if (bufferedSource == null) {
            //包装
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * 读取，回调进度接口
     */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            //当前读取字节数
            long totalBytesRead = 0L;

            // With a length of 1000 and reads returning 400, 600 and then -1, the listener sees
            // (400,1000,false), then (1000,1000,false), then (1000,1000,true).
            @Override public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                //回调，如果contentLength()不知道长度，会返回-1
                if (progressListener != null) {
                    progressListener.onResponseProgress(totalBytesRead,
                            responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
