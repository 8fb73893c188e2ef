/*
 * Mutable holder for one Drive item's metadata. DriveServiceHelper fills only id and name, and its
 * methods report that nothing was found or that a request failed through a null id. The time
 * fields, size and starred keep their defaults of null, 0 and null unless a caller sets them.
 */
package com.selrovan.hidepicture.galleryvault.photovault.drive;

import com.google.api.client.util.DateTime;

public final class GoogleDriveFileHolder {
    private DateTime createdTime;
    private String id;
    private DateTime modifiedTime;
    private String name;
    /**
     * Holds 0 both when unset and for an empty file, so the two cannot be told apart.
     */
    private long size;
    private Boolean starred;

    public final DateTime getCreatedTime() {
        return this.createdTime;
    }

    public final void setCreatedTime(DateTime createdTime) {
        this.createdTime = createdTime;
    }

    public final Boolean getStarred() {
        return this.starred;
    }

    public final void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final DateTime getModifiedTime() {
        return this.modifiedTime;
    }

    public final void setModifiedTime(DateTime modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long size) {
        this.size = size;
    }
}
