package res;

import com.gardevik.glm.mobileattendance.R;

/**
 * Small icon of the core service's foreground notification.
 */
public class NotificationIcon {
    public static final int iconRes = R.drawable.ic_notify_service;
}
