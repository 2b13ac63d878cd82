/*
 * Three buttons start screens for a result: request code 1 picks images, 2 picks videos, and 3
 * writes a note. Picker results carry a "paths" list that MoveTask moves into the vault folder on
 * a background thread, behind a progress dialog the user cannot cancel. The task counts failures,
 * reports them in a toast, and finishes with RESULT_OK. A note result finishes at once, since
 * ViewNoteActivity already wrote the file.
 */
package com.calculator.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import test.multiImage.NewImageAlbumActivity;
import test.multiVideo.NewVideoAlbumActivity;
import unnamed.AdConfig;
import unnamed.AppUtils;
import unnamed.FileMover;
import unnamed.ToastHelper;

/**
 * Adds to the vault folder shown (AdConfig.rootPath): images or videos picked from the gallery
 * albums are moved into it, or a new note is written there. Ends with RESULT_OK once something
 * was added.
 */
public class ImportActivity extends Activity implements OnClickListener {

	/**
	 * Static reference set in onCreate and never cleared here.
	 */
	public static ImportActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);
		instance = this;
		findViewById(R.id.btnAddImage).setOnClickListener(this);
		findViewById(R.id.btnAddVideo).setOnClickListener(this);
		findViewById(R.id.btnAddNote).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddImage:
			startActivityForResult(new Intent(this, NewImageAlbumActivity.class), 1);
			break;
		case R.id.btnAddVideo:
			startActivityForResult(new Intent(this, NewVideoAlbumActivity.class), 2);
			break;
		case R.id.btnAddNote:
			// ViewNoteActivity creates the file and deletes it again on cancel; save renames it
			// after its text.
			Intent noteIntent = new Intent(this, ViewNoteActivity.class);
			// The name comes from the current time in milliseconds, so each new note gets its own
			// path.
			noteIntent.putExtra("filePath", AdConfig.rootPath + "/" + System.currentTimeMillis() + ".txt");
			noteIntent.putExtra("isnew", true);
			startActivityForResult(noteIntent, 3);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or note leaves this screen open.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 3) {
			setResult(RESULT_OK);
			finish();
		} else {
			new MoveTask(data.getStringArrayListExtra("paths"), requestCode == 1 ? "image/*" : "video/*").execute();
		}
	}

	class MoveTask extends AsyncTask<Void, Void, Integer> {
		ArrayList<String> paths;
		String mimeType;
		ProgressDialog progressDialog;

		MoveTask(ArrayList<String> paths, String mimeType) {
			this.paths = paths;
			this.mimeType = mimeType;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ImportActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Hiding files ...");
			progressDialog.show();
		}

		// Each file keeps its name in the vault folder; the media scanner then drops the old path.
		@Override
		protected Integer doInBackground(Void... params) {
			// A failed move only raises the count, so the remaining files are still moved.
			int failed = 0;
			for (String path : paths) {
				File file = new File(path);
				try {
					FileMover.moveFile(file, new File(AdConfig.rootPath, file.getName()));
					AppUtils.scanMedia(getApplicationContext(), file, mimeType);
				} catch (IOException e) {
					failed++;
				}
			}
			return failed;
		}

		@Override
		protected void onPostExecute(Integer failed) {
			progressDialog.dismiss();
			// A partial failure still ends with RESULT_OK. For example, 5 paths with 2 failures
			// show "2 file(s) could not be added" and then finish.
			if (failed > 0) {
				ToastHelper.showToast(ImportActivity.this, failed + " file(s) could not be added");
			}
			setResult(RESULT_OK);
			finish();
		}
	}
}
