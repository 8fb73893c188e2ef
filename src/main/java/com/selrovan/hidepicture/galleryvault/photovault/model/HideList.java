/*
 * Record for one hidden item: a numeric id, the path it came from, the path it is now stored at,
 * and a folder name. The no-argument constructor leaves all three strings empty and the id at 0.
 */
package com.selrovan.hidepicture.galleryvault.photovault.model;

public class HideList {
    private String originalPath ="";
    private String  hidePath ="";
    private String folderName="";
    private int id;
    public HideList() {
    }

    /**
     * Stores the values as given, so a null argument replaces the empty-string default.
     */
    public HideList(int id, String originalPath, String hidePath, String folderName) {
        this.id = id;
        this.originalPath = originalPath;
        this.hidePath = hidePath;
        this.folderName = folderName;
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getHidePath() {
        return hidePath;
    }

    public void setHidePath(String hidePath) {
        this.hidePath = hidePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
