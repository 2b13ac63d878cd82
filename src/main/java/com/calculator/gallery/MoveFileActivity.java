/*
 * Lets the user pick a destination folder and move one or several files into it by renaming them.
 * A background task lists the current folder into a list view. Tapping a folder makes it the
 * current one and lists it again, and back climbs to the parent until it reaches the lock folder
 * itself. The Move button renames each incoming path into the current folder and returns
 * RESULT_OK, or shows a message if a rename fails. A phone call, another app coming to the front
 * or the screen turning off closes this screen and MainActivity one second after pausing.
 */
package com.calculator.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdConfig;
import unnamed.AppUtils;
import unnamed.FileListAdapter;
import unnamed.LockEntry;
import unnamed.ToastHelper;

public class MoveFileActivity extends Activity implements
		OnItemClickListener {

	/**
	 * Paths from the "filePaths" extra; when this is empty the Move button uses the single
	 * filePath instead.
	 */
	private ArrayList<String>selectedPaths=new ArrayList<>();
	
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	FileListAdapter adapter;
	/**
	 * Replaced on every scan and handed to a new adapter each time the list loads.
	 */
	public static ArrayList<LockEntry> entries = new ArrayList<LockEntry>();

	ListView listView;
	TextView statusText;
	/**
	 * The folder shown and also the move destination; it changes as the user opens folders or
	 * presses back.
	 */
	String currentDir = AdConfig.rootPath;
	String filePath;
	private String currentFilePath;

	private void loadFileList() {
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("Loading Directories...");
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {

				// A null or one-character path such as "/" falls back to the lock folder under the
				// app's private files directory.
				if (currentDir != null && currentDir.length() > 1) {
					entries = scanDirectory(currentDir);
				} else {
					entries = scanDirectory(getFilesDir() + "/" + lockFolderName);

				}
				return null;
			};

			// Each entry's name is the text after the last slash, so "/a/b/c.mp4" gives "c.mp4".
			private ArrayList<LockEntry> scanDirectory(final String dirPath) {
				ArrayList<LockEntry> list = new ArrayList<LockEntry>();
				File[] files = new File(dirPath).listFiles();
				// A missing or unreadable folder lists as empty.
				if (files == null) {
					return list;
				}

				// directories first, then files
				for (File file : files) {
					if (file.isDirectory()) {

						String fpath = file.getAbsolutePath();
						list.add(new LockEntry(
								fpath,
								false,
								fpath
										.substring(fpath.lastIndexOf("/") + 1,
												fpath.length()),
								false,
								AdConfig.folderType // icon
								));
					}
				}

				for (File file : files) {
					if (!file.isDirectory()) {

						currentFilePath = file.getAbsolutePath();
						String name = currentFilePath
								.substring(
										currentFilePath.lastIndexOf("/") + 1,
										currentFilePath.length());
						// A name like "report.pdf" matches no branch below and so keeps this image
						// icon with isMedia false.
						int icon = AdConfig.imageType;
						boolean isMedia = false;
						// Matches anywhere in the file name (not its folders), not only the
						// extension; mixed case such as "Jpg" matches nothing and keeps the image
						// icon with isMedia false.
						if (name.contains("jpg")
								|| name.contains("jpeg")
								|| name.contains("JPG")
								|| name.contains("JPEG")
								|| name.contains("PNG")
								|| name.contains("png")
								|| name.contains("gif")) {
							icon = AdConfig.imageType;
							isMedia = true;
						} else if (name.contains("mp4")
								|| name.contains("3gp")
								|| name.contains("avi")
								|| name.contains("mkv")) {
							icon = AdConfig.videoType;
							isMedia = true;
						} else if (name.contains("txt")) {
							icon = AdConfig.noteType;
							isMedia = false;
						}
						list.add(new LockEntry(currentFilePath, true, name,
								isMedia, icon));
					}
				}

				return list;
			};

			// Runs on the main thread after onCreate has returned, so listView is already assigned
			// even though it is set after loadFileList is called.
			protected void onPostExecute(Void result) {

				FileListAdapter.itemLayout = R.layout.raw_item_list;
				adapter = new FileListAdapter(MoveFileActivity.this, entries,
						true);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(MoveFileActivity.this);
				statusText.setVisibility(View.GONE);
				// An empty folder shows a prompt in place of the list.
				if (adapter.getCount() < 1) {
					Log.d("sure", "list empty");
					statusText.setVisibility(View.VISIBLE);
					statusText.setText("Move Here...");
				}
				super.onPostExecute(result);
			};
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// At the file-system root getParent returns null, so the next scan lists the lock folder
		// and the back press after that takes the error branch.
		if (currentDir != null) {
			File f = new File(currentDir);

			if (f.getName().toString().trim()
					.equalsIgnoreCase(lockFolderName)) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				currentDir = f.getParent();
				loadFileList();
			}

		} else {
			Toast.makeText(getApplicationContext(), "Error. try again",
					Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private String lockFolderName = "locker1762";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_move_file);
		findViewById(R.id.rl_header_content).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
		statusText = (TextView) findViewById(R.id.textView2);

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Only statusText must exist before this call, since onPreExecute runs at once on this
		// thread.
		loadFileList();

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);

		findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.rlMove).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With several paths each is renamed into currentDir; both branches check renameTo,
				// showing a message when it returns false.
				if(selectedPaths.size()>0){

					boolean moved=true;
					for(String path : selectedPaths){
						File sourceFile=new File(path);
						File destFile=new File(currentDir + "/" + sourceFile.getName());
						// renameTo runs before the &&, so every path is tried even after a
						// failure; with three paths where the second fails, the first and third
						// still move, but moved ends false and the message shows.
						moved=sourceFile.renameTo(destFile) && moved;
					}
					if(moved){
						setResult(RESULT_OK);
						finish();
					}else{
					ToastHelper.showToast(MoveFileActivity.this,"Source and Destination is same.Please select another folder.");
					}
					
				}else{
					// Used when no list was passed, with the path from the "filePath" extra read
					// further down in onCreate.
					File sourceFile=new File(filePath);
					File destFile=new File(currentDir + "/" + sourceFile.getName());
					if(sourceFile.renameTo(destFile)){
						setResult(RESULT_OK);
						finish();	
					}else{
					ToastHelper.showToast(MoveFileActivity.this,"Source and Destination is same.Please select another folder.");
					}
					
				
				}
			}
		});

		// The extras are read after the listeners are attached, which is enough because no click
		// can arrive before onCreate returns.
		filePath=getIntent().getStringExtra("filePath");
		selectedPaths=getIntent().getStringArrayListExtra("filePaths");

		// Without the list extra, an empty list sends Move to the single-path branch.
		if(selectedPaths==null){
			selectedPaths=new ArrayList<>();
		}
		((TextView)findViewById(R.id.textView1)).setTypeface(AppUtils.appTypeface);
		((TextView)findViewById(R.id.textView2)).setTypeface(AppUtils.appTypeface);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LockEntry entry = (LockEntry) parent.getItemAtPosition(position);
		// Files only show a hint; folders open their path as the new folder.
		if (entry.isFile) {
			try{
				Toast.makeText(getApplicationContext(),
						"Select Directory or Paste here",
						Toast.LENGTH_LONG).show();
			}catch(Exception e){
			}
			return;
		}
		
		currentDir = entry.path;

		loadFileList();

	}

	@Override
	protected void onPause() {
		if (telephonyManager != null) {
			// The check runs once, one second after pausing; the cancel inside run ends the
			// timer's thread afterwards.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					try {
						// A call in progress or another package in front closes both this screen
						// and MainActivity; any exception, such as a null MainActivity.instance,
						// is swallowed.
						if (AppUtils.isCallActive(telephonyManager)
								|| !AppUtils.getForegroundPackage(
								getApplicationContext())
								.equals(getPackageName())) {
							
							
							
							MainActivity.instance.finish();
							finish();
						}


						// With the screen off, CalculatorActivity is started before MainActivity
						// and this screen close.
						if (!AppUtils.isScreenOn(powerManager)) {
							
							
							Intent i = new Intent(getApplicationContext(), CalculatorActivity.class);
							startActivity(i);
							MainActivity.instance.finish();
							finish();
						}
					} catch (Exception e) {
					}
				}

			}, 1000);
		}

		// Pairs with the slide-up in onResume, so this screen slides down as it leaves.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);

		super.onPause();
	}

	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.slideup, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
