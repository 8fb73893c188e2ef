package com.selrovan.hidepicture.galleryvault.photovault.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A MediaStore bucket and the files found in it, in query order.
 */
public class AlbumFolder implements Serializable {
    private String name;
    private ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public AlbumFolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    /** Adds one file to the folder. */
    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }
}
