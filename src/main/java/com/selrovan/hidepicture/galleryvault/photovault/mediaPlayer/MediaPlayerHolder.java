/*
 * Wraps a single android.media.MediaPlayer that loadMedia() creates once and afterwards reuses
 * through reset(), opening the file path synchronously with prepare(). play() and pause() drive
 * the player and report state changes. While the player is playing, a Runnable posted on a
 * main-looper Handler reports the position every 500 ms. Completion, a failed load and release()
 * all cancel that Runnable, and release() also drops the player so the next loadMedia() builds a
 * new one. Every report goes to one optional PlaybackInfoListener, and each call checks it for
 * null first.
 */
package com.selrovan.hidepicture.galleryvault.photovault.mediaPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Plays one audio file at a time with android.media.MediaPlayer and reports to the
 * PlaybackInfoListener set on it. The position is reported every 500 ms while playing.
 */
public class MediaPlayerHolder implements PlayerInterface {

    public static final int PLAYBACK_POSITION_REFRESH_INTERVAL_MS = 500;

    private final Context mContext;
    /**
     * Bound to the main looper, so position reports run on the UI thread whichever thread calls
     * play().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private String mPath;
    private PlaybackInfoListener mPlaybackInfoListener;

    /**
     * Reposts itself only while playing, so once playback stops the chain ends at the next tick
     * without another post.
     */
    private final Runnable mPositionUpdater = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (mPlaybackInfoListener != null) {
                    mPlaybackInfoListener.onPositionChanged(mMediaPlayer.getCurrentPosition());
                }
                mHandler.postDelayed(this, PLAYBACK_POSITION_REFRESH_INTERVAL_MS);
            }
        }
    };

    public MediaPlayerHolder(Context context) {
        // Keeps the application context, which outlives any Activity passed in.
        mContext = context.getApplicationContext();
    }

    public void setPlaybackInfoListener(PlaybackInfoListener listener) {
        mPlaybackInfoListener = listener;
    }

    /**
     * Loading again (also the same file) starts over from the beginning. A file that can't be
     * opened leaves no player, so play() does nothing.
     */
    @Override
    public void loadMedia(String path) {
        mPath = path;
        // Cancels the reports for the previous file before the player is reset or replaced.
        stopUpdatingPosition();
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopUpdatingPosition();
                    if (mPlaybackInfoListener != null) {
                        mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.COMPLETED);
                        mPlaybackInfoListener.onPlaybackCompleted();
                    }
                }
            });
        } else {
            // reset() returns the existing player to its idle state, which setDataSource()
            // requires.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setDataSource(mContext, Uri.fromFile(new File(path)));
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            return;
        }
        // For example, a three-minute file reports a duration of 180000 ms, followed by position
        // 0.
        initializeProgressCallback();
    }

    @Override
    public void initializeProgressCallback() {
        if (mMediaPlayer != null && mPlaybackInfoListener != null) {
            mPlaybackInfoListener.onDurationChanged(mMediaPlayer.getDuration());
            mPlaybackInfoListener.onPositionChanged(0);
        }
    }

    @Override
    public void play() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.PLAYING);
            }
            // Removing any queued updater first keeps a single report chain, so a quick pause and
            // play does not double the 500 ms ticks.
            stopUpdatingPosition();
            mHandler.post(mPositionUpdater);
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            stopUpdatingPosition();
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.PAUSED);
            }
        }
    }

    @Override
    public void reset() {
        if (mMediaPlayer != null) {
            // Re-opens mPath from the start, which reports the duration and position 0 before
            // RESET is sent.
            loadMedia(mPath);
            if (mPlaybackInfoListener != null) {
                mPlaybackInfoListener.onStateChanged(PlaybackInfoListener.State.RESET);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    @Override
    public void release() {
        stopUpdatingPosition();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void stopUpdatingPosition() {
        mHandler.removeCallbacks(mPositionUpdater);
    }
}
