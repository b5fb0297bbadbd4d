// Stand-in for InspireFace's com.insightface.sdk.inspireface.base.ImageStream (closed native SDK):
// holds the bitmap handed to the SDK.
package com.insightface.sdk.inspireface.base;

import android.graphics.Bitmap;

public class ImageStream {
    public Bitmap bitmap;
}
