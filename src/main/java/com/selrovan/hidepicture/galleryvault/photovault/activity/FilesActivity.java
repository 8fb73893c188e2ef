/*
 * Lists every document under external storage whose name has a known suffix and moves the selected
 * ones into the vault folder. In onCreate, getDocList walks the storage tree recursively and fills
 * docList, which FileAdapter shows in a one-column grid. Tapping the hide icon copies each
 * selected file into Constant.folderPath/File under a timestamped name, records the old and new
 * paths through DatabaseHelper, then deletes the original. The static selected flag makes back
 * clear the adapter's selection instead of leaving. The shake-to-close sensor is created in
 * onCreate and is resumed and paused along with the activity.
 */
package com.selrovan.hidepicture.galleryvault.photovault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrovan.hidepicture.galleryvault.photovault.InitApplication;
import com.selrovan.hidepicture.galleryvault.photovault.R;
import com.selrovan.hidepicture.galleryvault.photovault.adapter.FileAdapter;
import com.selrovan.hidepicture.galleryvault.photovault.database.DatabaseHelper;
import com.selrovan.hidepicture.galleryvault.photovault.database.Pref;
import com.selrovan.hidepicture.galleryvault.photovault.drive.BackupService;
import com.selrovan.hidepicture.galleryvault.photovault.model.DocModel;
import com.selrovan.hidepicture.galleryvault.photovault.shakeCloseUtils.ShakeClose;
import com.selrovan.hidepicture.galleryvault.photovault.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FilesActivity extends AppCompatActivity {
	
	Toolbar toolbar;
	RecyclerView recycler;
	/**
	 * getDocList only appends to this list, so each walk adds entries on top of the earlier ones.
	 */
	ArrayList<DocModel> docList = new ArrayList<>();
	ArrayList<DocModel> selectedList = new ArrayList<>();
	FileAdapter adapter;
	ImageView hideItem;
	DatabaseHelper db;
	/**
	 * Set from the floatingClick extra. When true, HideItemActivity is opened on the File folder
	 * after hiding.
	 */
	boolean floatingClick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The night mode is set before super.onCreate, so the activity is created with the chosen
		// theme.
		if (InitApplication.isDarkModeEnabled()) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_files);
		Constant.addActivities("FilesActivity",this);
		Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
		
		toolbar = findViewById(R.id.toolbar);
		recycler = findViewById(R.id.recycler);
		hideItem = findViewById(R.id.hide_item);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setTitle(getResources().getString(R.string.all_files));
		
		db = new DatabaseHelper(this);
		// The walk finishes before the adapter is built, so the adapter gets every match at once.
		getDocList(Environment.getExternalStorageDirectory());
		floatingClick = getIntent().getBooleanExtra("floatingClick", false);
		adapter = new FileAdapter(this, docList);
		recycler.setLayoutManager(new GridLayoutManager(this, 1));
		recycler.setAdapter(adapter);
		
		hideItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getSelectedList().size()>0) {
					selectedList = adapter.getSelectedList();

					for (int i = 0; i < selectedList.size(); i++) {

						String  filePath = selectedList.get(i).getFilePath();
						String fileName = new File(filePath).getName();
						// Drops the extension. Every listed file has one, because getDocList
						// matched it by suffix.
						fileName = fileName.substring(0, fileName.lastIndexOf("."));
						String newName = "";
						// The 17-digit stamp (12-hour hh plus milliseconds) keeps names apart,
						// e.g. notes.docx becomes notes_, then the stamp, then .doc.
						String timeStamp = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date());
						// .docx and .doc are stored as .doc; .xlsx, .xml and .xls as .xlsx; .pptx
						// and .ppt as .ppt; .pdf and .txt keep their own suffix.
						if (selectedList.get(i).getFileName().endsWith(".pdf")) {
							newName = fileName+"_"+timeStamp+".pdf";
						} else if (selectedList.get(i).getFileName().endsWith(".docx") || selectedList.get(i).getFileName().endsWith(".doc")){
							newName = fileName+"_"+timeStamp+".doc";
						} else if (selectedList.get(i).getFileName().endsWith(".xlsx") || selectedList.get(i).getFileName().endsWith(".xml")
						|| selectedList.get(i).getFileName().endsWith(".xls")) {
							newName = fileName+"_"+timeStamp+".xlsx";
						} else if (selectedList.get(i).getFileName().endsWith(".txt")) {
							newName = fileName+"_"+timeStamp+".txt";
						} else if (selectedList.get(i).getFileName().endsWith(".pptx") || selectedList.get(i).getFileName().endsWith(".ppt")) {
							newName = fileName+"_"+timeStamp+".ppt";
						}

						// Because of this path, the parent folder name recorded below is File.
						File destFile = new File(Constant.folderPath + "/File/", newName);

						// Called once per selected file, before that file is copied.
						BackupService.Companion.startFileBackUp(FilesActivity.this);

						// The original is deleted only after the copy and the database insert. An
						// IOException from the copy skips both, so the original stays in place.
						try {
							Constant.copyFile(new File(filePath), destFile);
							//Database code
							db.insertHideItem(filePath, destFile.getAbsolutePath(), destFile.getParentFile().getName());
							new File(filePath).delete();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (floatingClick) {
						Intent intent = new Intent(getApplicationContext(), HideItemActivity.class);
						intent.putExtra("selectedFolderPath", Constant.folderPath + "/File");
						startActivity(intent);
					}
					// onBackPressed clears the selection if selected is set and otherwise leaves;
					// finish then closes the activity in either case.
					onBackPressed();
					finish();
				} else {
					Toast.makeText(FilesActivity.this, getResources().getString(R.string.empty_selected_list), Toast.LENGTH_SHORT).show();
				}
			}
		});
		ShakeClose.sensorCreate(this);
	}
	
	/**
	 * Depth-first walk. Subdirectories are recursed into, and ones whose listFiles returns null
	 * are skipped. Matching is by case-sensitive suffix, so Report.PDF is not listed.
	 */
	public void getDocList(File dir) {
		String pdfPattern = ".pdf";
		String docPattern = ".doc";
		String docxPattern = ".docx";
		String xlsPattern = ".xls";
		String xlsxPattern = ".xlsx";
		String xmlPattern = ".xml";
		String txtPattern = ".txt";
		String pptxPattern = ".pptx";
		String pptPattern = ".ppt";
		File listFile[] = dir.listFiles();
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					getDocList(listFile[i]);
				} else {
					if (listFile[i].getName().endsWith(pdfPattern) || listFile[i].getName().endsWith(docxPattern) ||
					listFile[i].getName().endsWith(docPattern) || listFile[i].getName().endsWith(xlsxPattern) ||
					listFile[i].getName().endsWith(xmlPattern) || listFile[i].getName().endsWith(xlsPattern) ||
							listFile[i].getName().endsWith(txtPattern) || listFile[i].getName().endsWith(pptxPattern) ||
							listFile[i].getName().endsWith(pptPattern)){
						DocModel docModel = new DocModel(listFile[i].getName(),listFile[i].getAbsolutePath());
						docList.add(docModel);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up goes through onBackPressed, so it clears a selection first. True is returned for
			// every item.
			onBackPressed();
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// While selected is set, back only clears FileAdapter's selection and redraws the list,
		// staying on this screen.
		if (selected) {
			selected = false;
			FileAdapter.clearSelection();
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the saved language, defaulting to en, each time the activity returns to the
		// foreground.
		ShakeClose.resume();
		Constant.applyLanguage(this, Pref.getStringValue(getApplicationContext(), "language", "en"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ShakeClose.Pause();
	}
	
	/**
	 * Static, so one value is shared by all instances within the process.
	 */
	public static boolean selected = false;
}
