/*
 * Contract for a media player that loads a file path and is driven through playback, seeking,
 * progress callbacks and teardown.
 */
package com.selrovan.hidepicture.galleryvault.photovault.mediaPlayer;

public interface PlayerInterface {

    public void play();

    public void pause();

    public void reset();

    public boolean isPlaying();

    public void initializeProgressCallback();

    public void seekTo(int position);

    public void release();
    public void loadMedia(String path);

}
