package sound;

import com.gardevik.glm.mobileattendance.R;

/**
 * The clip MediaPlayerManager plays (at volume 0) to keep the process alive: half a second of
 * silence.
 */
public class SoundResources {
    public static final int SOUND = R.raw.silence;
}
