// Stand-in for mhiew android-pdf-viewer's FitPolicy (com.github.barteksc.pdfviewer), whose pdfium is native.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
