package camera;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Where the scanner's frame lies: in view pixels for drawing, in preview pixels for decoding.
 */
public interface ScanFrameProvider {

    /** The scan frame in the view's coordinates, or null before the view has a size. */
    Rect getFramingRect();

    /** The same frame in the camera preview's coordinates, or null while no camera is open. */
    Rect getFramingRectInPreview();

    /** The view's size in pixels. */
    Point getScreenResolution();
}
