/*
 * Holds one track's id, artist, name, path and duration as strings, all set once in the
 * constructor, plus a selection flag that starts false. The flag is public, so other code can set
 * it directly as well as through setSelected().
 */
package com.selrovan.hidepicture.galleryvault.photovault.model;

/**
 * A MediaStore music track. name is the display name (file name), path the file path.
 */
public class MusicModel {
    private String id;
    private String artist;
    private String name;
    private String path;
    private String duration;
    public boolean isSelected = false;

    public MusicModel(String id, String artist, String name, String path, String duration) {
        this.id = id;
        this.artist = artist;
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
