/*
 * Keeps a muted, non-looping sound playing over and over, recovering from failures through
 * messages handled on its own thread. start(context) marks the manager active and posts a create
 * after 1 s. createPlayer builds and starts the player, the completion listener posts a play 3 s
 * later, and each error path nulls player and posts a recreate after 3, 5 or 10 s. A recreate runs
 * restart, which releases the player, handler and thread and then builds them anew. The active
 * flag gates playback and rescheduling.
 */
package beacon;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import logging.Logger;

import sound.SoundResources;

/***
 * 循环播放音乐
 * 恢复机制：
 * 1、创建MediaPlayer（静音）并调用start方法
 * 2、播放完成后3秒再次播放，如果调用start时抛出异常了，就重建播放器
 * 3、如果遇到OutOfMemoryError和其他异常，采用延迟重试
 */
public class MediaPlayerManager {
    private MediaPlayer player;
    private HandlerThread playerThread;
    private PlayerHandler handler;
    private Context context;
    /**
     * Set by start and cleared by release. startPlayback and both listeners schedule nothing while
     * it is false.
     */
    private boolean active = false;
    /**
     * Holds the wall-clock time in milliseconds of the last successful player.start(), shared
     * statically.
     */
    public static long lastPlayTime = 0;

    private MediaPlayerManager() {
    }

    public static MediaPlayerManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder-class singleton: the instance is created when getInstance first loads the holder, and
     * JVM class initialization runs that creation once.
     */
    private static class InstanceHolder {
        private static final MediaPlayerManager instance = new MediaPlayerManager();
    }

    private void createPlayer() {
        try {
            // Without a context nothing is created and no retry is scheduled, so start must have
            // supplied one.
            if (context == null) {
                Logger.error("MyMedia", "");
                return;
            }

            //先停止并释放之前的播放器
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                } catch (Exception e) {
                    Logger.error("MyMedia", "" + e.getMessage());
                }
                player = null;
            }

            try {
                //创建MediaPlayer
                player = MediaPlayer.create(context, SoundResources.SOUND);
                if (player == null) {
                    Logger.error("MyMedia", "MediaPlayer.create()返回null");
                    throw new IllegalStateException("");
                }

                //设置静音
                player.setVolume(0, 0);
                player.setLooping(false);

            } catch (OutOfMemoryError e) {
                // An out-of-memory failure waits 10 s before recreating, and other creation
                // failures wait 5 s. Removing the message first keeps a single recreate pending.
                Logger.error("MyMedia", "内存不足，无法创建MediaPlayer: " + e.getMessage());

                //清理播放器对象
                player = null;

                // 通知内存不足，延时一段时间再尝试创建
                if (handler != null) {
                    handler.removeMessages(MSG_RECREATE_PLAYER);
                    handler.sendEmptyMessageDelayed(MSG_RECREATE_PLAYER, 10000);
                }
                return;
            } catch (Exception e) {
                Logger.error("MyMedia", "" + e.getMessage());

                // 清理播放器对象
                player = null;

                // 通知其他原因导致创建失败，稍后重试
                if (handler != null) {
                    handler.removeMessages(MSG_RECREATE_PLAYER);
                    handler.sendEmptyMessageDelayed(MSG_RECREATE_PLAYER, 5000);
                }
                return;
            }

            //检查播放器是否成功创建
            if (player == null) {
                return;
            }

            //播放完成监听
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.info("MyMedia", "");
                    // 如果状态还是活动的，播放完成后再次播放
                    if (active && handler != null) {
                        // Replaces any queued play message, so each completion yields one replay
                        // 3000 ms later.
                        handler.removeMessages(MSG_PLAY);
                        handler.sendEmptyMessageDelayed(MSG_PLAY, 3000); // 播放间隔
                    }
                }
            });

            //设置错误监听
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // The failed player is released and dropped, and a recreate is posted after 5 s
                // only while the manager is active. Returning true marks the error as handled, so
                // MediaPlayer does not also call the completion listener.
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.error("MyMedia", "" + what + ", extra=" + extra);

                    // 清理可能存在的问题MediaPlayer
                    if (mp != null) {
                        try {
                            mp.release();
                        } catch (Exception e) {
                            Logger.error("MyMedia", "清理出错MediaPlayer失败: " + e.getMessage());
                        }
                    }

                    //设置播放器为空
                    player = null;

                    if (handler != null && active) {
                        // 清理重新创建消息
                        handler.removeMessages(MSG_RECREATE_PLAYER);
                        //通知出错了，并重试一次
                        handler.sendEmptyMessageDelayed(MSG_RECREATE_PLAYER, 5000);

                    }
                    return true;
                }
            });

            //启动播放器
            startPlayback();

            Logger.info("MyMedia", "播放器初始化完成");
        } catch (OutOfMemoryError e) {
            Logger.error("MyMedia", "初始化时内存不足: " + e.getMessage());
            player = null;
            if (handler != null) {
                handler.removeMessages(MSG_RECREATE_PLAYER);
                handler.sendEmptyMessageDelayed(MSG_RECREATE_PLAYER, 10000);
            }
        } catch (Exception e) {
            Logger.error("MyMedia", "播放器异常了：" + e.getMessage());
            player = null;
            // 通知初始化失败，尝试延迟后重新创建
            if (handler != null) {
                handler.removeMessages(MSG_RECREATE_PLAYER);
                handler.sendEmptyMessageDelayed(MSG_RECREATE_PLAYER, 5000);
            }
        }
    }

    private void startPlayback() {
        Logger.info("MyMedia", "");

        if (!active) {
            return; // 如果管理器已停止，不播放
        }

        // With no player, creation is requested again after 1 s instead of playing.
        if (player == null) {
            Logger.warn("MyMedia", "");
            // 通知没有播放器，触发创建
            if (handler != null) {
                handler.removeMessages(MSG_CREATE_PLAYER);
                handler.sendEmptyMessageDelayed(MSG_CREATE_PLAYER, 1000); //播放器为空，1秒后重试创建
            }
            return;
        }

        try {
            // 检查播放器状态
            if (!player.isPlaying()) {

                // start is called only when the player is not already playing, and a successful
                // start updates lastPlayTime.
                player.start();
                lastPlayTime = System.currentTimeMillis();
            }

        } catch (IllegalStateException e) {
            // A failed start drops the player and posts a recreate after 3 s; both catch branches
            // behave the same way.
            Logger.error("MyMedia", "" + e.getMessage());
            //播放器状态异常，将其置为空，稍后重建
            player = null;
            if (handler != null) {
                handler.removeMessages(MSG_RECREATE_PLAYER);
                handler.sendEmptyMessageDelayed(MSG_RECREATE_PLAYER, 3000);
            }
        } catch (Exception e) {
            Logger.error("MyMedia", "" + e.getMessage());
            //其他异常，也将其置为空，稍后重建
            player = null;
            if (handler != null) {
                handler.removeMessages(MSG_RECREATE_PLAYER);
                handler.sendEmptyMessageDelayed(MSG_RECREATE_PLAYER, 3000);
            }
        }

    }

    public void stop() {
        Logger.error("MyMedia", "");
        release();
    }

    public void restart(Context context) {
        Logger.info("MyMedia", "");
        stop();
        start(context);
    }

    /**
     * Clears active first so the listeners and startPlayback stop scheduling work. Then it
     * releases the player, removes every queued message and quits the thread once its current
     * message ends. Handler and thread are nulled, so the next start builds fresh ones.
     */
    public void release() {
        Logger.info("MyMedia", "");
        active = false; // 标记为非活动状态，阻止外部再立即调用createPlayer和startPlayback

        //释放播放器
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
            Logger.error("MyMedia", "" + e.getMessage());
            player = null;
        }

        // 清理Handler和线程
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (playerThread != null) {
            try {
                playerThread.quitSafely();
            } catch (Exception e) {
                Logger.error("MyMedia", "" + e.getMessage());
            }
            playerThread = null;
        }
    }

    /**
     * If a player already exists, only context and active are updated and nothing is posted.
     * Otherwise the thread and handler are created when missing, and a create is posted after 1 s,
     * replacing any earlier pending create.
     */
    public void start(Context context) {
        this.context = context;
        active = true;
        if (player != null) {
            Logger.info("MyMedia", "播放器正在运行");
            return;
        }

        if (playerThread == null) {
            playerThread = new HandlerThread("MyMediaHandler");
            playerThread.start();
        }

        if (handler == null) {
            handler = new PlayerHandler(playerThread.getLooper());
        }

        //发送初始播放消息
        handler.removeMessages(MSG_CREATE_PLAYER);
        handler.sendEmptyMessageDelayed(MSG_CREATE_PLAYER, 1000);
    }

    /**
     * These are the message codes PlayerHandler handles. Every post removes its own code first, so
     * at most one message of each code is pending.
     */
    private final int MSG_CREATE_PLAYER = 100; // 创建播放器
    private final int MSG_PLAY = 200; // 播放音频
    private final int MSG_RECREATE_PLAYER = 300; // 重新创建播放器（用于异常恢复）

    private class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CREATE_PLAYER:
                    createPlayer();
                    break;
                case MSG_PLAY:
                    startPlayback();
                    break;
                // Recreate goes through restart on this handler's own thread: release quits this
                // looper and drops this handler, and start posts the new create to a new thread
                // and handler.
                case MSG_RECREATE_PLAYER:
                    // 重新创建播放器
                    restart(context);
                    break;
            }
        }
    }
}
