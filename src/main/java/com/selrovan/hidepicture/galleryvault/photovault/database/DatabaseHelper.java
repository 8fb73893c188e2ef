/*
 * Stores notes and hidden-file records in a local SQLite database with two tables. The notes table
 * holds a uniquely named text with a creation timestamp. The HideList table maps each hidden
 * file's path to its original path and a folder name. Each method opens its own database handle
 * through the SQLiteOpenHelper getters and runs a single query or change. Lookups, updates and
 * deletes match notes by id and hidden items by hidePath or by id.
 */
package com.selrovan.hidepicture.galleryvault.photovault.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrovan.hidepicture.galleryvault.photovault.model.FolderModel;
import com.selrovan.hidepicture.galleryvault.photovault.model.HideList;
import com.selrovan.hidepicture.galleryvault.photovault.model.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "myDb.db";
    /**
     * Raising this number makes onUpgrade run, and onUpgrade drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    public HashMap<String, FolderModel> foldersmap = new HashMap<>();
    Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Both tables are dropped before onCreate runs, because its CREATE TABLE statements have no IF
     * NOT EXISTS and would fail on tables that are still there. Any version change therefore loses
     * all notes and hidden-item records.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS notes");
        db.execSQL("DROP TABLE IF EXISTS HideList");
        onCreate(db);
    }

    /**
     * The id and timestamp columns come from the table defaults. Because notename is UNIQUE,
     * inserting a name that already exists makes insert return -1 and adds no row, so callers can
     * test noteNameExists first.
     */
    public void insertNote(String name, String note) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("note", note);
        values.put("notename", name);

        db.insert("notes", null, values);
        db.close();
    }

    /**
     * The newest notes come first. The timestamp is set only on insert, and updateNote does not
     * change it. An empty table gives an empty list, because moveToFirst returns false.
     */
    public List<Note> getAllNotes() {
        List<Note> notes = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM notes ORDER BY timestamp DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Note note = new Note();
                note.setId(c.getInt(c.getColumnIndex("id")));
                note.setName(c.getString(c.getColumnIndex("notename")));
                note.setNote(c.getString(c.getColumnIndex("note")));
                note.setTimestamp(c.getString(c.getColumnIndex("timestamp")));

                notes.add(note);
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return notes;
    }

    /** Returns true if a note with the given name already exists. */
    public boolean noteNameExists(String name) {
        boolean check = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from notes where notename=?", new String[]{name});
        cursor.moveToFirst();

        // For an empty cursor isAfterLast is already true, so the method returns false exactly
        // when no row matches.
        if (!cursor.isAfterLast()) {
            check = true;
        }
        cursor.close();

        return check;
    }

    /**
     * Only the note text is written, so the name and timestamp stay as they are. A Note whose id
     * matches no row changes nothing.
     */
    public void updateNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("note", note.getNote());

        db.update("notes", values, "id = ?", new String[]{String.valueOf(note.getId())});
    }

    public void deleteNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notes", "id = ?", new String[]{String.valueOf(note.getId())});
        db.close();
    }

    /**
     * hidePath has no UNIQUE constraint, so inserting the same path twice stores two rows.
     * checkHidePath tells whether a path is already present.
     */
    public void insertHideItem(String originalPath, String hidePath, String folderName) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("originalPath", originalPath);
        values.put("hidePath", hidePath);
        values.put("fName", folderName);

        db.insert("HideList", null, values);
        db.close();
    }

    /**
     * The row is found by id, and only hidePath and fName are replaced, so originalPath keeps its
     * first value.
     */
    public void updateHideItem(HideList hideItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("hidePath", hideItem.getHidePath());
        values.put("fName", hideItem.getFolderName());

        db.update("HideList", values, "id = ?", new String[]{String.valueOf(hideItem.getId())});
    }

    /**
     * The argument is matched against hidePath, not against the id column. Returns null when no row
     * has that path.
     */
    public HideList getSingleHideList(String hidePath) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("HideList", new String[]{"id",
                        "originalPath", "hidePath", "fName"}, "hidePath=?",
                new String[]{hidePath}, null, null, null, null);
        // If several rows share the path, the result is whichever row the cursor yields first,
        // since the query has no ordering.
        if (cursor != null)
            cursor.moveToFirst();

        HideList hideItem = null;
        if (cursor != null && cursor.getCount() > 0) {
            hideItem = new HideList(
                    cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("originalPath")),
                    cursor.getString(cursor.getColumnIndex("hidePath")),
                    cursor.getString(cursor.getColumnIndex("fName"))
            );
        }
        if (cursor != null)
            cursor.close();
        return hideItem;
    }

    public ArrayList<HideList> getFolderList(String fName) {
        ArrayList<HideList> hideList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Every row whose fName equals the argument is returned, and a folder with no rows gives
        // an empty list.
        Cursor cursor = db.rawQuery("select * from HideList where fName=?", new String[]{fName});

        // A fresh cursor sits before the first row, so this first moveToNext lands on row 0 just
        // as moveToFirst would.
        if (cursor.moveToNext()) {
            do {
                hideList.add(readHideItem(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return hideList;
    }

    /**
     * Reads the cursor's current row only; the caller must already have positioned the cursor on a
     * valid row.
     */
    private HideList readHideItem(Cursor cursor) {

        HideList hideItem = new HideList();
        hideItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
        hideItem.setOriginalPath(cursor.getString(cursor.getColumnIndex("originalPath")));
        hideItem.setHidePath(cursor.getString(cursor.getColumnIndex("hidePath")));
        hideItem.setFolderName(cursor.getString(cursor.getColumnIndex("fName")));
        return hideItem;
    }

    /**
     * Deletes every row with this hidden path, not only the first one.
     */
    public void deleteHideItem(String hidePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("HideList", "hidePath = ?", new String[]{hidePath});
        db.close();
    }

    /** Returns true if an entry with the given hidden path already exists. */
    public boolean checkHidePath(String path) {
        boolean check = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from HideList where hidePath=?", new String[]{path});
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            check = true;
        }
        cursor.close();

        return check;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CURRENT_TIMESTAMP stores UTC text such as "2020-01-31 08:05:00". Because the fields run
        // from largest to smallest, ORDER BY timestamp sorts this text in time order.
        db.execSQL("CREATE TABLE notes(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",notename TEXT UNIQUE" +
                ",note TEXT" +
                ",timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" + ")");
        db.execSQL("CREATE TABLE HideList(id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",originalPath text" +
                ",hidePath text" +
                ",fName text" +
                ")");
    }
}
