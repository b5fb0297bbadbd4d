package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Counts taps that follow each other within a second; the given number of them calls
 * onMultiClick and starts the count again.
 */
public abstract class MultiClickListener implements View.OnClickListener {

    private static final long MAX_INTERVAL = 1000;
    private final int clickCount;
    private int count;
    private long lastClickTime;

    public MultiClickListener(int clickCount) {
        this.clickCount = clickCount;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        count = now - lastClickTime > MAX_INTERVAL ? 1 : count + 1;
        lastClickTime = now;
        onClickCount(v, count);
        if (count >= clickCount) {
            count = 0;
            onMultiClick(v);
        }
    }

    public abstract void onClickCount(View v, int btnClickCount);

    public abstract void onMultiClick(View v);
}
