/*
 * Plain data holder, filled field by field through setters after the no-argument constructor. The
 * timestamp is kept as the text it was given. Until its setter is called, each field stays null,
 * or 0 for the id, and the selection flag starts false.
 */
package com.selrovan.hidepicture.galleryvault.photovault.model;

/**
 * A row of the notes table: id, name (notename), note text and the insert timestamp.
 */
public class Note {
    private int id;
    private String name;
    private String note;
    private String timestamp;
    private boolean selection = false;

    public Note() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSelected() {
        return selection;
    }

    public void setSelected(boolean selection) {
        this.selection = selection;
    }
}
