// Stand-in for mhiew android-pdf-viewer's listener (com.github.barteksc.pdfviewer), whose pdfium is native.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
