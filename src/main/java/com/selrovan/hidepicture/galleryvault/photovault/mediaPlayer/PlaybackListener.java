/*
 * Connects player progress events to an audio seek bar and its play and pause buttons. A duration
 * change sets the bar's maximum, and each position update moves the thumb unless the user is
 * dragging it. When the player reaches the completed state, play is shown again and pause is
 * hidden.
 */
package com.selrovan.hidepicture.galleryvault.photovault.mediaPlayer;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

public class PlaybackListener extends PlaybackInfoListener {

    SeekBar mSeekbarAudio;
    public boolean mUserIsSeeking;
    ImageView btnPlay, btnPause;

    /**
     * mUserIsSeeking starts as the given value; this class never updates it, the seek bar's
     * listener in HideItemAdapter does.
     */
    public PlaybackListener(SeekBar mSeekbarAudio, boolean mUserIsSeeking,ImageView btnPlay, ImageView btnPause) {
        this.mSeekbarAudio = mSeekbarAudio;
        this.mUserIsSeeking = mUserIsSeeking;
        this.btnPlay = btnPlay;
        this.btnPause = btnPause;
    }

    @Override
    void onDurationChanged(int duration) {
        mSeekbarAudio.setMax(duration);
    }

    @Override
    void onPositionChanged(int position) {
        if (!mUserIsSeeking) {
            // The animated setProgress overload exists only from API 24 (N), so on older devices
            // this method leaves the bar where it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mSeekbarAudio.setProgress(position, true);
        }
    }

    @Override
    void onStateChanged(int state) {
        String stateToString = PlaybackInfoListener.convertStateToString(state);
        // The state is matched by the name returned from convertStateToString, so this depends on
        // that method returning exactly "COMPLETED".
        if(stateToString.equals("COMPLETED")) {
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
        }
    }

    @Override
    void onPlaybackCompleted() {
        super.onPlaybackCompleted();
    }
}
