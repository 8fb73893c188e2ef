package com.selrovan.hidepicture.galleryvault.photovault.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A file or folder of the vault by name and path. file_list holds the HideList rows of a folder
 * for the Drive backup.
 */
public class FolderModel implements Serializable {
    private String name;
    private String path;
    public boolean isSelected = false;
    private ArrayList<HideList> file_list = new ArrayList<>();

    public FolderModel(String name, String path) {
        this.name = name;
        this.path = path;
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

    public ArrayList<HideList> getFile_list() {
        return file_list;
    }

    public void setFile_list(ArrayList<HideList> file_list) {
        this.file_list = file_list;
    }
}
