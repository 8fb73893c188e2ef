/*
 * Holds a document's name and path, both fixed at construction, with a selection flag that starts
 * false and is the only field other code can change.
 */
package com.selrovan.hidepicture.galleryvault.photovault.model;

/**
 * A document found on external storage, with its selection state in FilesActivity.
 */
public class DocModel {
    private String fileName;
    private String filePath;
    private boolean selected = false;

    public DocModel(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
