package com.selrovan.hidepicture.galleryvault.photovault.model;

import java.io.Serializable;

/**
 * One image or video of a MediaStore bucket. name holds the bucket name, path the file path.
 */
public class AlbumFile implements Serializable {
    private String name;
    private String path;
    private boolean selection = false;

    public AlbumFile() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selection;
    }

    public void setSelected(boolean selection) {
        this.selection = selection;
    }
}
