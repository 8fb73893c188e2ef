/*
 * Lets the user write a note with a name and text and save it through DatabaseHelper. When started
 * with a "noteId" extra, it fills both fields from the extras and saving calls updateNote;
 * otherwise saving first rejects a name that noteNameExists reports and then calls insertNote.
 * Every save that succeeds closes the screen, while an empty field or a taken name shows a toast
 * and keeps the screen open. Theme, language and shake-close are set up the same way as on the
 * app's other screens.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.model.Note;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

/**
 * Writes a new note, or edits the one NoteAdapter passes as "noteId", "noteName" and "noteText".
 */
public class NoteActivity extends AppCompatActivity {
    Toolbar toolbar;
    EditText noteName, noteText;
    TextView save;
    DatabaseHelper db;
    /**
     * -1 means a new note. Any other value comes from the intent and sends the save button down
     * the update path.
     */
    int noteId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is chosen before super.onCreate, so the screen is built in the right
        // theme from the start.
        if (InitApplication.isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the layout's strings load in the stored language, or
        // in "en" when none is stored.
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
        setContentView(R.layout.activity_note);

        Constant.addActivities("NoteActivity", this);

        toolbar = findViewById(R.id.toolbar);
        noteName = findViewById(R.id.note_name);
        noteText = findViewById(R.id.note_text);
        save = findViewById(R.id.save);
        db = new DatabaseHelper(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getResources().getString(R.string.note_title));

        // Edit mode depends only on the extra being present. The name and text extras are shown as
        // passed.
        if (getIntent().hasExtra("noteId")) {
            noteId = getIntent().getIntExtra("noteId", -1);
            noteName.setText(getIntent().getStringExtra("noteName"));
            noteText.setText(getIntent().getStringExtra("noteText"));
            // updateNote stores only the text, so the name cannot be edited.
            noteName.setEnabled(false);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed before it is stored or compared, but the text is kept as
                // typed. Example: name "  Shop " is saved as "Shop", while text made only of
                // spaces or line breaks is refused by the check below.
                String name = noteName.getText().toString().trim();
                String text = noteText.getText().toString();
                if (name.equals("") || text.trim().equals("")) {
                    Toast.makeText(NoteActivity.this, getResources().getString(R.string.note_empty_msg), Toast.LENGTH_SHORT).show();
                } else if (noteId != -1) {
                    Note note = new Note();
                    note.setId(noteId);
                    note.setName(name);
                    note.setNote(text);
                    db.updateNote(note);
                    finish();
                } else if (db.noteNameExists(name)) {
                    Toast.makeText(NoteActivity.this, getResources().getString(R.string.note_exists_msg), Toast.LENGTH_SHORT).show();
                } else {
                    db.insertNote(name, text);
                    finish();
                }
            }
        });

        ShakeClose.sensorCreate(this);
    }

    @Override
    protected void onResume() {
        ShakeClose.resume();
        super.onResume();
        Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShakeClose.Pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back. True is returned for every item, so each one
        // counts as handled.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
