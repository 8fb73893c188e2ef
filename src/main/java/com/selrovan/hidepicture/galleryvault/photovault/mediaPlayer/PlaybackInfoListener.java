/*
 * Declares the callbacks that MediaPlayerHolder invokes, together with the int states it passes to
 * onStateChanged; the source-retained @IntDef lets these states be checked at compile time. The
 * duration, position and state callbacks are abstract, while completion has an empty default.
 */
package com.selrovan.hidepicture.galleryvault.photovault.mediaPlayer;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Receives what MediaPlayerHolder reports: duration on load, position while playing, state
 * changes and completion.
 */
public abstract class PlaybackInfoListener {

    @IntDef({State.INVALID, State.PLAYING, State.PAUSED, State.RESET, State.COMPLETED})
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
        int INVALID = -1;
        int PLAYING = 0;
        int PAUSED = 1;
        int RESET = 2;
        int COMPLETED = 3;
    }

    /**
     * Any value outside the four named states, -1 included, maps to "INVALID".
     */
    public static String convertStateToString(@State int state) {
        switch (state) {
            case State.PLAYING:
                return "PLAYING";
            case State.PAUSED:
                return "PAUSED";
            case State.RESET:
                return "RESET";
            case State.COMPLETED:
                return "COMPLETED";
            default:
                return "INVALID";
        }
    }

    /**
     * Times are in milliseconds, as MediaPlayer reports them.
     */
    abstract void onDurationChanged(int duration);

    abstract void onPositionChanged(int position);

    abstract void onStateChanged(@State int state);

    void onPlaybackCompleted() {
    }
}
