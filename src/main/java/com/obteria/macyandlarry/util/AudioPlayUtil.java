/*
 * Plays one audio clip at a time from a local path or URL and shows a frame animation on the
 * ImageButton that asked for it. Each playMusic call stores the requested path and starts a worker
 * thread. That thread runs a synchronized initMediaplayer, which creates the shared MediaPlayer on
 * first use or resets it, then prepares and starts it. Asking again for the path still marked as
 * playing stops it instead, so one button acts as a play/stop toggle. Completion and error
 * callbacks restore the button image and notify the optional BaseStatusListener, and stopMusic
 * releases the player so the next request builds a new one.
 */
package com.obteria.macyandlarry.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.util.cache.BaseStatusListener;

import java.io.IOException;

public class AudioPlayUtil {
    /**
     * Button of the latest playMusic call; its animation is stopped when another clip is
     * requested, on player error and in stopMusic.
     */
    private ImageButton   lastPressVoiceButton;
    private MediaPlayer mMediaPlayer;
    /**
     * Path currently treated as playing; an empty string means none, so the next request for any
     * path plays instead of toggling off.
     */
    private String lastPath;
    protected Context mCtx;
    /**
     * Both ids stay -1 until configResource is called; -1 selects the built-in drawables in
     * startDongHua and stopDongHua.
     */
    private int mDefaultId = -1;
    private int    mAnimId    = -1;
    /**
     * Set when a clip completes or when a repeat request stops it; isPlaying and resumeMusic read
     * this flag instead of the player's own state.
     */
    private boolean playEnd      = false;
    /**
     * Cleared by each playMusic call and set once the worker thread has prepared the player.
     */
    private boolean isPrepared   = false;
    private Thread  mThread      = null;
    private BaseStatusListener mLisener;
    private String             mUrl       = null;

    /**
     * The context is later cast to Activity for runOnUiThread, so it must be an Activity or the
     * animation and error paths throw ClassCastException.
     */
    public AudioPlayUtil(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * 播放器初始化
     */
    private synchronized void initMediaplayer(final ImageButton voiceButton, String path) throws IOException {
        // The player is built once and then reused; the error listener is installed only here, so
        // it stays attached across resets until stopMusic discards the player.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer player, int arg1, int arg2) {
                    try {
                        mMediaPlayer.reset();
                    } catch (Exception e) {
                        LogUtil.e("crash in AudioPlayUtil:initMediaplayer");
                    }
                    stopDongHua(lastPressVoiceButton);
                    if (mLisener != null) {
                        mLisener.onError(-1);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            startDongHua(voiceButton);
            lastPath = path;
        } else {
            // Toggle example: a first request for "a.mp3" plays and stores it. A second request
            // for "a.mp3" matches, so playEnd becomes true and nothing starts. A third request
            // sees an empty lastPath and plays again.
            if (path.equals(lastPath)) { // 同一条语音停止
                stopDongHua(voiceButton);
                playEnd = true;
                lastPath = "";
            } else {
                startDongHua(voiceButton);
                lastPath = path;
                playEnd = false;
            }
            // Reset returns the player to the idle state that setDataSource requires, and it also
            // halts whatever was playing, in either branch.
            mMediaPlayer.reset();
        }

        LogUtil.i("url:" + path);

        if (!playEnd) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(path);
            // prepare blocks until the source is ready, network sources included, which is why
            // this method is run from a worker thread.
            mMediaPlayer.prepare();
            isPrepared = true;
            mMediaPlayer.start();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    isPrepared = true;
                }
            });
            // Clearing lastPath here means the next tap on the same clip plays it again instead of
            // being taken as a stop request.
            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    stopDongHua(voiceButton);
                    playEnd = true;
                    lastPath = "";
                    if (mLisener != null) {
                        mLisener.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * 播放器初始化，并从指定位置开始播放
     */
    private synchronized void initMediaplayer(final ImageButton voiceButton, String path, final
    int msec) throws IOException {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer player, int arg1, int arg2) {
                    try {
                        mMediaPlayer.reset();
                    } catch (Exception e) {
                        LogUtil.e("crash in AudioPlayUtil:initMediaplayer");
                    }
                    stopDongHua(voiceButton);
                    if (mLisener != null) {
                        mLisener.onError(-1);
                    }
                    return true;
                }
            });
            startDongHua(voiceButton);
        } else {
            if (path.equals(lastPath)) { // 同一条语音停止
                stopDongHua(voiceButton);
                playEnd = true;
                lastPath = "";
            } else {
                startDongHua(voiceButton);
                lastPath = path;
                playEnd = false;
            }
            mMediaPlayer.reset();
        }

        LogUtil.i("url:" + path);
        if (!playEnd) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            isPrepared = true;
            mMediaPlayer.setLooping(false);
            // With a non-zero offset the start is deferred to the seek-complete callback, so
            // playback begins at msec instead of at 0.
            if (msec == 0) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer arg0) {
                        arg0.start();
                    }
                });
                mMediaPlayer.seekTo(msec); // after the listener: the seek may complete before it would be set
            }
            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    stopDongHua(voiceButton);
                    playEnd = true;
                    lastPath = "";
                    if (mLisener != null) {
                        mLisener.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * 配置默认资源以及动画效果
     *
     * @param defaultId 默认图片的id
     * @param animId    播放动画效果的显示id
     */
    public void configResource(int defaultId, int animId) {
        this.mDefaultId = defaultId;
        this.mAnimId = animId;
    }

    /**
     * Returns 0 whenever the player is absent or not actively playing, so a paused clip also
     * reports 0.
     */
    public int getCurrentTime() {
        int curTime = 0;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                curTime = mMediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            LogUtil.e("crash in AudioPlayUtil:getCurrentTime");
        }
        return curTime;
    }

    public int getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Returns the path exactly as passed to playMusic, before any download base URL is prepended.
     */
    public String getPlayUrl() {
        return mUrl;
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        // Based on playEnd and not on MediaPlayer.isPlaying, so a paused clip, or one still being
        // prepared, counts as playing.
        if (mMediaPlayer != null && !playEnd) {
            isPlaying = true;
        }
        return isPlaying;
    }

    public boolean isPrepared() {
        boolean isPre = false;
        if (mMediaPlayer != null) {
            isPre = isPrepared;
        }
        return isPre;
    }

    /**
     * 暂停播放
     */
    public void pauseMusic() {
        if (mMediaPlayer != null) {
            try {
                // Pause is called only while playing; any exception from the player is logged and
                // dropped.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            } catch (Exception e) {
                LogUtil.e("crash in AudioPlayUtil:pauseMusic");
            }
        }
    }

    /**
     * 播放
     */
    @SuppressWarnings("deprecation")
    public void playMusic(String path, final ImageButton voiceButton) {
        try {
            mUrl = path;
            isPrepared = false;
            // Restores the image of the previously pressed button before the new request, even
            // when it is the same button.
            stopDongHua(lastPressVoiceButton);
            // Relative cache paths are made absolute, e.g. "/cache/x.amr" becomes the download
            // base URL followed by "/cache/x.amr"; other paths are used as given.
            if (path.startsWith("/cache")) {
                path = Init.getInstance().getDownLoadBaseUrl() + path;
            }
            // Only the newest worker thread is kept, so a later call replaces the reference to the
            // earlier one. The interrupt doesn't stop a running worker: the workers take turns on
            // the player, as initMediaplayer is synchronized.
            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
            final String url = path;
            mThread = new Thread() {
                public void run() {
                    try {
                        initMediaplayer(voiceButton, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while preparing, such as an IOException from setDataSource
                        // or prepare, ends here. The animation is reset, and the listener reports
                        // it on the UI thread, or a toast does when no listener is set.
                        stopDongHua(voiceButton);
                        ((Activity) mCtx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mLisener != null) {
                                    mLisener.onError(-1);
                                } else {
                                    Toast.makeText(mCtx, "播放失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            };
            mThread.start();
            // Recorded so that stopMusic, the error callback and the next playMusic can reset this
            // button's image.
            lastPressVoiceButton = voiceButton;
        } catch (Exception e) {
            e.printStackTrace();
            stopDongHua(voiceButton);
        }
    }

    /**
     * Same flow as the two-argument playMusic, but the worker calls the overload that starts
     * playback at msec milliseconds.
     */
    public void playMusic(String path, final ImageButton voiceButton, final
    int msec) {
        try {
            mUrl = path;
            isPrepared = false;
            stopDongHua(lastPressVoiceButton);
            if (path.startsWith("/cache")) {
                path = Init.getInstance().getDownLoadBaseUrl() + path;
            }
            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
            final String url = path;
            mThread = new Thread() {
                public void run() {
                    try {
                        initMediaplayer(voiceButton, url, msec);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopDongHua(voiceButton);
                        ((Activity) mCtx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mLisener != null) {
                                    mLisener.onError(-1);
                                } else {
                                    Toast.makeText(mCtx, "播放失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            };
            mThread.start();
            lastPressVoiceButton = voiceButton;
        } catch (Exception e) {
            e.printStackTrace();
            stopDongHua(voiceButton);
        }
    }

    /**
     * Clears the toggle state, so the next playMusic call plays even if its path equals the one
     * last requested.
     */
    public void reset() {
        this.playEnd = false;
        lastPath = "";
    }

    /**
     * 恢复播放
     */
    public void resumeMusic() {
        if (mMediaPlayer != null) {
            try {
                // A finished clip is not restarted: after completion playEnd is true, and this
                // does nothing until a new playMusic call.
                if (!mMediaPlayer.isPlaying() && !playEnd) {
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                LogUtil.e("crash in AudioPlayUtil:resumeMusic");
            }
        }
    }

    public void seekTo(int msec) {
        try {
            // Seeking happens only while the clip is playing; calls made while paused or stopped
            // are ignored.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(msec);
            }
        } catch (Exception e) {
            LogUtil.e("crash in AudioPlayUtil:seekTo");
        }
    }

    public void setStatusListener(BaseStatusListener listener) {
        this.mLisener = listener;
    }

    /**
     * 开始播放动画效果
     */
    public void startDongHua(final ImageButton voiceButton) {
        // The work is posted to the UI thread because this is also called from the worker thread
        // and from player callbacks.
        if (voiceButton != null) {
            ((Activity) mCtx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mAnimId == -1) {
                        voiceButton.setImageResource(R.drawable.voice_play_notice);
                    } else {
                        voiceButton.setImageResource(mAnimId);
                    }
                    // The resource set above must be an AnimationDrawable, or this cast throws on
                    // the UI thread.
                    AnimationDrawable ad = (AnimationDrawable) voiceButton.getDrawable();
                    ad.start();
                }
            });
        }
    }

    /**
     * 停止播放动画效果
     */
    public void stopDongHua(final ImageButton voiceButton) {
        if (voiceButton != null) {
            ((Activity) mCtx).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (voiceButton != null) {
                        voiceButton.clearAnimation();
                        if (mDefaultId == -1) {
                            voiceButton.setImageResource(R.drawable.voice_play_03);
                        } else {
                            voiceButton.setImageResource(mDefaultId);
                        }
                    }
                }
            });
        }
    }

    /**
     * 停止播放
     */
    public void stopMusic() {
        stopDongHua(lastPressVoiceButton);
        if (mMediaPlayer != null) {
            try {

                // A released player cannot be reused, so the field is nulled below and the next
                // initMediaplayer builds a new one with a fresh error listener.
                mMediaPlayer.stop();
                mMediaPlayer.release();
            } catch (Exception e) {
                LogUtil.e("crash in AudioPlayUtil:stopMusic");
            }
            mMediaPlayer = null;
            // Resetting playEnd and lastPath lets the next request play from scratch, including
            // the path that was just playing.
            playEnd = false;
            lastPath = "";
        }
    }

}
