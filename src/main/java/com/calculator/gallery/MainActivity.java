/*
 * Shows the contents of a hidden folder under the app's private files directory as a grid or a
 * list. From there the user can open, sort, restore, move or delete entries, and moves between
 * folders by rewriting the shared AdConfig.rootPath and reloading. loadFiles lists the folder on a
 * background thread into the static items list, and a new FileListAdapter is built over that list.
 * The delete and restore tasks and the sort listener then edit the same list in place and call
 * notifyDataSetChanged. A long click enters a selection mode whose header actions work on the
 * adapter's selected entries. Layout and sort choices persist in default shared preferences, and
 * an optional accelerometer listener reacts when the device is laid face down.
 */
package com.calculator.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.ListApplicationActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.FileListAdapter;
import unnamed.FileMover;
import unnamed.FolderChooserAdapter;
import unnamed.LockEntry;
import unnamed.ToastHelper;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Only one of the two layout buttons is visible at a time, and it is the one for the layout
	 * the user would switch to: in grid mode the list button shows.
	 */
	FrameLayout gridStyleButton;
	FrameLayout listStyleButton;

	SensorManager sensorManager;
	Sensor accelerometer;
	ListView listView;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	String urlName;
	/**
	 * Set in onCreate and used as the Context for dialogs and intents started from listeners and
	 * helper classes.
	 */
	public static MainActivity instance;
	/**
	 * Backing list for every adapter this class builds. loadFiles replaces it on a background
	 * thread, and the tasks and the sort listener edit it in place on the UI thread.
	 */
	public static ArrayList<LockEntry> items = new ArrayList<LockEntry>();
	/**
	 * Set to the clicked position when a file entry is opened.
	 */
	static int selectedIndex;
	ImageButton addButton;
	GridView gridView;
	FileListAdapter adapter;
	View nightModeView;
	TextView emptyText;
	/**
	 * Read from "appUse" at creation; onDestroy stores it plus one, so the count rises once per
	 * created-and-destroyed instance.
	 */
	int appUseCount;
	RelativeLayout header;
	RelativeLayout headerEdit;
	RelativeLayout addHeader;
	ImageButton applockButton;
	/**
	 * True between enterSelectionMode and exitSelectionMode; onBackPressed tests it before any
	 * folder navigation.
	 */
	boolean selectionMode;
	/**
	 * Set by the first back press at the root and cleared by a handler 2000 ms later, so only a
	 * second press inside that window exits.
	 */
	boolean backPressedOnce;
	/**
	 * When true, loadFiles' onPostExecute plays the entry animation on the freshly filled view.
	 */
	boolean enteringFolder;
	boolean exitingFolder;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * These three flags mirror the "isGrid", "isNewFirst" and "foldersFirst" preferences and are
	 * written back whenever the user changes them.
	 */
	boolean gridMode;
	boolean newestFirst;
	boolean foldersFirst;
	/**
	 * Written by the listing loop in loadFiles on its background thread, one file at a time.
	 */
	private File currentFile;

	/**
	 * Empties a directory depth first: each subdirectory is emptied by the recursive call before
	 * its own delete, because File.delete fails on a directory that still has children. The
	 * directory passed in is left in place, and the callers delete it afterwards.
	 */
	private void deleteRecursive(File fileOrDirectory) {

		File[] childs = fileOrDirectory.listFiles();
		for (File c : childs) {

			if (c.isDirectory()) {
				deleteRecursive(c);
				c.delete();
			} else {
				c.delete();
			}
		}

	}

	/**
	 * Opens this package's store page through the market: scheme. If no activity handles that
	 * scheme, the ActivityNotFoundException falls back to the web address. When offline it only
	 * shows a toast.
	 */
	private void rateApp() {
		if (AdManager.isOnline(MainActivity.this)) {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NO_HISTORY keeps the store screen off the history stack, and NEW_DOCUMENT with
			// MULTIPLE_TASK opens it in a task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}

		} else {
			Toast.makeText(getApplicationContext(),
					"No Internet Conection Available", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Acts on the z axis alone, in m/s². Nothing in this class clears sensorTriggered once it is
	 * set, so only the first face-down reading of this instance triggers an action.
	 */
	private SensorEventListener sensorListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			try {
				// Example: z = -9.7 passes both range tests and triggers. z = 9.8 (face up) fails
				// the first test, and z = -8.5 (tilted) fails the second.
				float z = event.values[2];

				// z close to -g means the device lies face down
				if (!((z > 9) && (z < 10))) {

					if ((z > -10) && (z < -9)) {

						if (!sensorTriggered) {
							sensorTriggered = true;
							// sensorAction comes from the "selectedPos" preference. 1 passes the
							// saved "Package_Name" to AppUtils.launchPackage, 2 opens the saved
							// "URL_Name", and 0 sends a home-screen intent. Any other value does
							// nothing.
							if (sensorAction == 1) {

								AppUtils.launchPackage(getApplicationContext(),
										getPackageManager(), prefs.getString(
												"Package_Name", null));

							}

							if (sensorAction == 2) {

								// Any exception thrown while building or starting these intents is
								// swallowed by the surrounding catch.
								urlName = prefs.getString("URL_Name", null);
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(urlName)));
							}

							if (sensorAction == 0) {

								Intent startMain = new Intent(
										Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);

							}

						}
					}

				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Only set in onCreate, and only when the "faceDown" preference is on.
	 */
	public int sensorAction;
	boolean sensorTriggered;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this activity is up; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);

		AdManager.loadBannerAd(MainActivity.this,
				(RelativeLayout) findViewById(R.id.adView),
				AdManager.bannerAdUnitId);
		AdManager.loadInterstitial(MainActivity.this,
				AdManager.sixthAdUnitId);

		AdManager.loadExitInterstitial(MainActivity.this,
				AdManager.seventhAdUnitId);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Preferences are read before any view is touched, because the grid/list buttons and
		// loadFiles depend on these flags.
		gridMode = prefs.getBoolean("isGrid", false);
		newestFirst = prefs.getBoolean("isNewFirst", false);
		foldersFirst = prefs.getBoolean("foldersFirst", true);
		prefsEditor = prefs.edit();
		instance = this;

		nightModeView = findViewById(R.id.viewNightMode);
		AppUtils.applyNightMode(nightModeView);
		emptyText = (TextView) findViewById(R.id.textView2);
		emptyText.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.textView1))
				.setTypeface(AppUtils.typeface);
		((TextView) findViewById(R.id.textView3))
				.setTypeface(AppUtils.typeface);

		appUseCount = prefs.getInt("appUse", 0);
		// The hint dialog opens on any run while "showHinttNew" is true, which is also the
		// default. It also opens when "forgetHintNew" is unset and appUseCount is exactly 10. It
		// is posted 1000 ms later on the main thread.
		if (prefs.getBoolean("showHinttNew", true)
				|| (!prefs.getBoolean("forgetHintNew", false) && (appUseCount == 10))) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					DialogHelper.showForgotHintDialog(
							MainActivity.instance,
							prefsEditor);
				}
			}, 1000);
		}

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Reset to false before a new adapter is built; the same reset precedes each layout switch
		// and each entry into a folder.
		FileListAdapter.holderReady = false;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen size goes into static AdConfig fields for use outside this class.
		AdConfig.screenHeight = metrics.heightPixels;
		AdConfig.screenWidth = metrics.widthPixels;

		header = (RelativeLayout) findViewById(R.id.header);
		header.setBackgroundColor(getResources().getColor(
				R.color.toolbar_color_unselected));
		addHeader = (RelativeLayout) findViewById(R.id.rl_addBtn);
		headerEdit = (RelativeLayout) findViewById(R.id.header_edit);

		// rootPath is static, so it survives recreation of this activity within the process. It is
		// only reset to the hidden root when null, which means a folder opened earlier stays the
		// current folder.
		if (AdConfig.rootPath == null) {
			AdConfig.rootPath = getFilesDir() + "/" + "locker1762";

		}

		// Creates the current folder on first use so that the listing finds a real directory.
		File file = new File(AdConfig.rootPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The floating menu must be assigned before loadFiles runs, because its onPreExecute hides
		// the menu outside the root folder.
		actionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
		addImageFab = (FloatingActionButton) findViewById(R.id.action_add_image);
		addImageFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionsMenu.collapse();
				// Request code 98794 is matched in onActivityResult, where it updates the rate
				// counters and reloads the folder.
				startActivityForResult(new Intent(getApplicationContext(),
						ImportActivity.class), 98794);
				AdManager.showExitInterstitial();
			}
		});

		appLockFab = (FloatingActionButton) findViewById(R.id.action_app_lock);
		appLockFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionsMenu.collapse();
				startActivity(new Intent(instance,
						ListApplicationActivity.class));
				AdManager.showInterstitial();
			}
		});

		rateFab = (FloatingActionButton) findViewById(R.id.action_rate);
		rateFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionsMenu.collapse();
				rateApp();
			}
		});
		addButton = (ImageButton) findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);
		gridStyleButton = (FrameLayout) findViewById(R.id.grid_style);
		gridStyleButton.setOnClickListener(this);
		listStyleButton = (FrameLayout) findViewById(R.id.list_style);
		listStyleButton.setOnClickListener(this);

		findViewById(R.id.rlCalc).setOnClickListener(this);
		findViewById(R.id.rlSetting).setOnClickListener(this);
		findViewById(R.id.rlSort).setOnClickListener(this);
		findViewById(R.id.rlCancel).setOnClickListener(this);
		findViewById(R.id.rlRestore).setOnClickListener(this);
		findViewById(R.id.rlMove).setOnClickListener(this);
		findViewById(R.id.rlDelete).setOnClickListener(this);
		findViewById(R.id.rlInfo).setOnClickListener(this);
		applockButton = (ImageButton) findViewById(R.id.btn_applock);
		applockButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);

		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		// Only the button for the other layout is shown; the adapter itself is built later in
		// loadFiles' onPostExecute.
		if (gridMode) {
			listStyleButton.setVisibility(View.VISIBLE);
			gridStyleButton.setVisibility(View.GONE);
		} else {
			gridStyleButton.setVisibility(View.VISIBLE);
			listStyleButton.setVisibility(View.GONE);
		}

		// Runs after all views and listeners above are assigned, since both onPreExecute and
		// onPostExecute touch them.
		loadFiles();
		if (prefs.getBoolean("isNew", false)) {
			startActivity(new Intent(getApplicationContext(),
					AppIntruderActivity.class));
		}
		try {
			// The listener is registered only when the "faceDown" preference is on. It uses the
			// first accelerometer the SensorManager lists, and any exception from the lookup or
			// the registration is ignored.
			if (prefs.getBoolean("faceDown", false)) {
				sensorAction = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				accelerometer = sensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, accelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}

	}

	private FloatingActionsMenu actionsMenu;
	private FloatingActionButton addImageFab;
	private FloatingActionButton appLockFab;
	private FloatingActionButton rateFab;
	/**
	 * onBackPressed compares the current folder's name with this to decide whether it is at the
	 * root; it matches the folder name used for rootPath.
	 */
	private String hiddenFolderName = "locker1762";

	@Override
	protected void onDestroy() {

		// The incremented use count is committed here and read back by the next onCreate.
		if (prefsEditor != null) {
			prefsEditor.putInt("appUse", appUseCount + 1);
			prefsEditor.commit();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();

	}

	/**
	 * Only switches the empty message on. Hiding it again is left to loadFiles' onPostExecute.
	 */
	private void updateEmptyState() {
		if (adapter.getCount() < 1) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getResources().getString(
					R.string.add_files_string));

		}
	}

	/**
	 * Swaps the normal header for the edit header. header and addHeader are hidden only when the
	 * header animation ends, so the animation stays visible. On API 21 and later the status bar is
	 * recolored. A negative position selects nothing.
	 */
	private void enterSelectionMode(int initialSelectionPosition) {
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			Window window = MainActivity.this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(
					R.color.toolbar_color_selected_dark));
		}

		headerEdit.setVisibility(View.VISIBLE);
		addButton.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaledown_and_go));
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.btn_scaledown_and_go);
		if (applockButton.getVisibility() == View.GONE) {
			applockButton.startAnimation(anim);
		}

		anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.header_animation);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				header.setVisibility(View.GONE);
				addHeader.setVisibility(View.GONE);
			}
		});

		header.startAnimation(anim);

		headerEdit.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.header_edit_animation));

		// The adapter's row menus and the new selection only appear once notifyDataSetChanged
		// redraws the rows.
		adapter.setMenuVisibility(View.VISIBLE);

		if (initialSelectionPosition >= 0) {
			adapter.selectItem(initialSelectionPosition);
		}
		adapter.notifyDataSetChanged();
		selectionMode = true;
	}

	/**
	 * The first call sets backPressedOnce and shows a toast. A second call within 2000 ms starts
	 * CalculatorActivity and then runs Activity's own back handling, which bypasses this class's
	 * override and its folder logic.
	 */
	private void exitOnDoubleBack() {
		if (backPressedOnce) {
			Intent mainIntent = new Intent(getApplicationContext(),
					CalculatorActivity.class);
			startActivity(mainIntent);
			super.onBackPressed();
		} else {
			backPressedOnce = true;
			Toast.makeText(this, "back twice to exit", Toast.LENGTH_SHORT)
					.show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					backPressedOnce = false;
				}
			}, 2000);

		}

	}

	/**
	 * onPreExecute runs on the calling UI thread to show the loading text and repair rootPath.
	 * doInBackground lists the folder, and onPostExecute builds a new adapter for the current
	 * layout. Each call therefore replaces the adapter and the items list.
	 */
	private void loadFiles() {

		new AsyncTask<Void, Void, Void>() {

			// Returns folders and files as two groups, each ordered by lastModified ascending and
			// reversed when newestFirst is set. The group order follows foldersFirst. Example:
			// file a (t=1), folder B (t=2), file c (t=3), oldest first with folders first gives
			// [B, a, c]; newest first gives [B, c, a].
			private ArrayList<LockEntry> listEntries(String rootPath) {

				ArrayList<LockEntry> list = new ArrayList<LockEntry>();
				ArrayList<LockEntry> directoryList = new ArrayList<LockEntry>();
				ArrayList<LockEntry> fileList = new ArrayList<LockEntry>();

				File[] files = new File(rootPath).listFiles();
				// A missing or unreadable folder lists as empty.
				if (files == null) {
					return list;
				}
				// Sorting once here sets the time order for both passes below.
				Arrays.sort(files, new Comparator<File>() {

					@Override
					public int compare(File a, File b) {
						return Long.compare(a.lastModified(), b.lastModified());
					}
				});

				for (File file : files) {
					if (file.isDirectory()) {
						String path = file.getAbsolutePath();
						// The name is the text after the last '/', so ".../Trips" is listed as
						// "Trips". Folders get isFile false and folderType.
						directoryList.add(new LockEntry(path, false, path
								.substring(path.lastIndexOf("/") + 1,
										path.length()), false,
								AdConfig.folderType));
					}
				}

				// Entries are sorted oldest first; "Newest first" reverses that.
				if (newestFirst) {
					if (!directoryList.isEmpty()) {
						Collections.reverse(directoryList);
					}
				}
				// This second pass over the same sorted array keeps files in the same time order
				// as the folders.
				for (File file : files) {
					currentFile = file;

					if (!currentFile.isDirectory()) {
						String path = currentFile.getAbsolutePath();
						String name = currentFile.getName();
						int type = AdConfig.imageType;
						boolean isMedia = false;

						// Type is chosen by a substring anywhere in the file name, not only
						// the extension, and only in the spellings listed: "Jpg" matches none of
						// them. Images are tested before videos, so "x.mp4.jpg" counts as an
						// image. Anything unmatched keeps imageType with isMedia false.
						if (name.contains("jpg") || name.contains("jpeg")
								|| name.contains("JPG") || name.contains("PNG")
								|| name.contains("png") || name.contains("gif")
								|| name.contains("JPEG")) {

							type = AdConfig.imageType;
							isMedia = true;

						} else if ((name.contains("mp4"))
								|| name.contains("3gp") || name.contains("avi")
								|| name.contains("wmv") || name.contains("mkv")) {

							type = AdConfig.videoType;
							isMedia = true;

						} else if (name.contains("txt")) {
							type = AdConfig.noteType;
							isMedia = false;

						}

						// Files get isFile true, the chosen type and the media flag.
						fileList.add(new LockEntry(path, true, name, isMedia,
								type));

					}
				}
				if (newestFirst) {
					if (!fileList.isEmpty()) {
						Collections.reverse(fileList);
					}
				}

				// Example: folders [B] and files [a, c] give [B, a, c] with foldersFirst, and [a,
				// c, B] without it.
				if (foldersFirst) {
					list.addAll(directoryList);
					list.addAll(fileList);
				} else {
					list.addAll(fileList);
					list.addAll(directoryList);
				}
				return list;
			}

			@Override
			protected void onPreExecute() {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("Loading data...");
				emptyText.setTypeface(AppUtils.typeface);

				// A rootPath shorter than 5 characters is treated as unusable and reset to the
				// hidden root.
				if ((AdConfig.rootPath == null)
						|| (AdConfig.rootPath.length() < 5)) {
					AdConfig.rootPath = getFilesDir() + "/" + "locker1762";
				}

				File file = new File(AdConfig.rootPath);
				String name = file.getName();
				// Outside the root folder the add button replaces the floating actions menu;
				// onBackPressed restores the menu when going up.
				if (name.equals("locker1762")) {
					applockButton.setVisibility(View.GONE);

				} else {
					applockButton.setVisibility(View.GONE);
					addButton.setVisibility(View.VISIBLE);
					actionsMenu.setVisibility(View.GONE);

				}

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... arg0) {

				// Assigns a new list object. The adapter currently on screen keeps the previous
				// list until onPostExecute attaches a new adapter.
				items = listEntries(AdConfig.rootPath);

				// itemList is refilled as a copy of the new entries.
				itemList.clear();
				for (LockEntry e : items) {
					itemList.add(e);

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// The static itemLayout must be set before the adapter is constructed, since it
				// picks the row layout for grid or list.
				if (gridMode) {
					FileListAdapter.itemLayout = R.layout.raw_item_grid;
					adapter = new FileListAdapter(MainActivity.this, items,
							false);
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(MainActivity.this);

					gridView.setOnItemLongClickListener(MainActivity.this);
					// Only entry into a folder animates; exitingFolder plays no part in this
					// method.
					if (enteringFolder) {
						gridView.startAnimation(AnimationUtils.loadAnimation(
								instance, R.anim.activitychange));
					}
				} else {
					FileListAdapter.itemLayout = R.layout.raw_item_list;
					adapter = new FileListAdapter(MainActivity.this, items,
							false);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(MainActivity.this);
					listView.setOnItemLongClickListener(MainActivity.this);
					if (enteringFolder) {
						listView.startAnimation(AnimationUtils.loadAnimation(
								instance, R.anim.activitychange));

					}
				}

				// Decides the empty message from the new list's size, showing the "add files" text
				// when there is nothing to show.
				if (items.size() > 0) {
					emptyText.setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getResources().getString(
							R.string.add_files_string));
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Reverses enterSelectionMode. The selection is cleared and redrawn first, header shows at
	 * once, and headerEdit is hidden only when its exit animation ends.
	 */
	private void exitSelectionMode() {
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			Window window = MainActivity.this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(
					R.color.status_bar_color));
		}
		selectionMode = false;
		adapter.setMenuVisibility(View.GONE);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();

		addHeader.setVisibility(View.VISIBLE);
		addButton.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaleup_and_come));

		if (applockButton.getVisibility() == View.GONE) {
			applockButton.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.btn_scaleup_and_come));
		}

		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rev_header_animation);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				headerEdit.setVisibility(View.GONE);
			}
		});
		headerEdit.startAnimation(anim);
		header.setVisibility(View.VISIBLE);
		header.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rev_header_edit_animation));

	}

	PopupWindow sortPopup;

	/**
	 * The radio buttons are checked from the current flags before sortChangeListener is attached,
	 * so these setChecked calls do not trigger a re-sort.
	 */
	private void showSortPopup() {
		sortPopup = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.sort_popup, null);
		RadioButton radioNew = (RadioButton) view.findViewById(R.id.radioNew);
		RadioButton radioOld = (RadioButton) view.findViewById(R.id.radioOld);
		RadioButton radioFolders = (RadioButton) view
				.findViewById(R.id.radioFolders);
		RadioButton radioFiles = (RadioButton) view
				.findViewById(R.id.radioFiles);

		if (newestFirst) {
			radioNew.setChecked(true);
		} else {
			radioOld.setChecked(true);
		}
		if (foldersFirst) {

			radioFolders.setChecked(true);
		} else {

			radioFiles.setChecked(true);
		}
		RadioGroup rgSecond = (RadioGroup) view.findViewById(R.id.radioGroup2);

		RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroup1);
		rg.setOnCheckedChangeListener(sortChangeListener);
		rgSecond.setOnCheckedChangeListener(sortChangeListener);
		sortPopup.setContentView(view);
		sortPopup.setHeight(LayoutParams.WRAP_CONTENT);

		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.setOutsideTouchable(true);
		sortPopup.setFocusable(true);
		// The popup is 150 dp wide and hangs off the sort button, shifted 10 px right and 50 dp
		// up.
		sortPopup.setWidth((int) AppUtils.dpToPx(150, this));
		sortPopup.showAsDropDown(findViewById(R.id.rlSort), 10,
				-(int) AppUtils.dpToPx(50, this));
	}

	/**
	 * Despite its name, this posts DialogHelper.showUninstallWarning to run 2000 ms later.
	 */
	void showRateDialog() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				DialogHelper.showUninstallWarning(
						MainActivity.this, prefsEditor);

			}
		}, 2000);

	}

	/**
	 * index is a position in the static items list, and the task removes that entry once the file
	 * is gone.
	 */
	public void deleteItem(int index) {
		new DeleteItemTask(items.get(index)).execute();
	}

	/**
	 * Posts the toast 1000 ms later on the main thread, so it can be called just before a reload.
	 */
	public void showToast(final String msg) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		}, 1000);

	}

	public void removeExportedItem(LockEntry item) {
		items.remove(item);
		adapter.notifyDataSetChanged();
		showToast("File Exported");
	}

	public void exportItem(int index) {
		new RestoreItemTask(items.get(index)).execute();
	}

	/**
	 * Inserts the entry at the top as a folder (isFile false, folderType), so a click on it opens
	 * it as a folder.
	 */
	public void addIntruderItem(String path) {
		items.add(0, new LockEntry(path, false, "IntruderSelfie", false,
				AdConfig.folderType));
		adapter.notifyDataSetChanged();
	}

	public void removeDeletedItem(LockEntry item) {
		items.remove(item);
		adapter.notifyDataSetChanged();
		showToast("File Deleted");
	}

	/**
	 * Deletes one entry in the background behind a modal dialog, then removes that entry from
	 * items and refreshes on the UI thread.
	 */
	public class DeleteItemTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		LockEntry item;

		public DeleteItemTask(LockEntry item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			File file = new File(item.path);

			// A directory's contents go first through deleteRecursive, then the now-empty
			// directory itself.
			if (file.isDirectory()) {
				deleteRecursive(file);
				file.delete();
			} else {
				file.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Any exception from dismissing the dialog is ignored, so the list update below still
			// runs.
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception e) {

			}
			items.remove(item);
			adapter.notifyDataSetChanged();
			updateEmptyState();
			super.onPostExecute(result);

		}
	}

	/**
	 * Moves one entry out of the hidden tree into restorePath. Each file's destination is its path
	 * with the rootPath prefix swapped for restorePath, and directories are emptied and removed as
	 * they are moved.
	 */
	class RestoreItemTask extends AsyncTask<Void, String, File> {
		ProgressDialog progressDialog;
		LockEntry item;
		String mimeType;

		public RestoreItemTask(LockEntry item) {
			this.item = item;
			// entryCount ends up as the number of entries under the item, with subdirectories
			// counted as well as their contents.
			countFiles(new File(item.path));
		}

		int entryCount;

		/**
		 * Example: a folder holding two files and a subfolder with one file gives entryCount 4.
		 */
		private void countFiles(File file) {

			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					entryCount++;
					File child = files[i];
					if (child.isDirectory()) {
						countFiles(child);
					}
				}
			}
		}

		/**
		 * Moves every file in the tree out through copyFileOut. Each subdirectory is emptied by
		 * the recursive call before it is deleted; the top directory is deleted by doInBackground.
		 */
		private void restoreDirectory(File fileOrDirectory) {

			File[] childs = fileOrDirectory.listFiles();
			for (File child : childs) {

				if (child.isDirectory()) {

					restoreDirectory(child);
					child.delete();
				} else {
					copyFileOut(child);
				}

			}

		}

		private void copyFileOut(File file) {
			String path = file.getAbsolutePath();
			String name = file.getName();
			String extention = (name.toLowerCase()).substring(
					name.toLowerCase().lastIndexOf(".") + 1,
					name.toLowerCase().length());

			if (extention.equals("jpg") || extention.equals("jpeg")
					|| extention.equals("png") || extention.equals("gif")) {

				mimeType = "image/*";
			} else if (extention.equals("mp4") || extention.equals("3gp")
					|| extention.equals("avi") || extention.equals("mkv")
					|| extention.equals("wmv")) {

				mimeType = "video/*";
			} else if (extention.equals("txt")) {

				mimeType = "";
			} else {
				mimeType = "";
			}
			// Example: with rootPath ".../Trips" and restorePath "/storage/emulated/0/App",
			// ".../Trips/a.jpg" becomes "/storage/emulated/0/App/a.jpg". Only the part below the
			// folder currently open is recreated at the destination.
			String destPath = path.replace(AdConfig.rootPath,
					AdConfig.restorePath);
			File destFile = new File(destPath);

			// Missing parent folders are created first, since both renameTo and FileOutputStream
			// need them.
			File dirFile = destFile.getParentFile();
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			// A rename moves the file in one step. When it returns false, for example across
			// storage volumes, the streaming copy below runs instead.
			if (!file.renameTo(destFile)) {
				// create streams, closed also when the copy throws
				try (InputStream in = new FileInputStream(file);
						OutputStream out = new FileOutputStream(destFile)) {

					// allocate buffer
					byte[] buf = new byte[1024];
					int len;
					long total = 0;
					// available() is used as the total size for the percentage. Example: with 4096
					// available, after two 1024-byte reads total is 2048 and the progress is 50.
					int available = in.available();
					// read into buffer
					while ((len = in.read(buf)) != -1) {
						total += len;// increment number written

						int progress = (int) ((total * 100) / available);

						publishProgress(String.valueOf(progress));
						// write
						out.write(buf, 0, len);
					}

					// release resources
					out.flush();
					out.close();
					in.close();

					// The source is removed only after a complete copy, with FileMover.deleteFile
					// used when File.delete returns false.
					if (!file.delete()) {
						FileMover.deleteFile(file);
					}
					if (mimeType.length() > 2) {
						AppUtils.scanMedia(getApplicationContext(),
								destFile, mimeType);
					}
				} catch (Exception e) {
					// Any exception during the copy falls back to FileMover.moveFile. If that
					// throws an IOException, the failure toast is posted to the UI thread because
					// this runs on the background thread.
					try {

						FileMover.moveFile(file, destFile);
						if (mimeType.length() > 2) {
							AppUtils.scanMedia(getApplicationContext(),
									destFile, mimeType);
						}

					} catch (IOException ex) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										"Exception,"
												+ "File Export failed..",
										Toast.LENGTH_SHORT).show();

							}
						});

					}

				}
			}
		}

		@Override
		protected void onPreExecute() {
			// On API 21 and later the dialog uses the framework's material light alert theme.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				progressDialog = new ProgressDialog(MainActivity.this,
						android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				progressDialog = new ProgressDialog(MainActivity.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Restoring ...");
			progressDialog
					.setMessage("please do not press home button or Lock the screen.");

			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected File doInBackground(Void... params) {

			File file = new File(item.path);
			// An empty directory is simply deleted; a non-empty one is emptied through
			// restoreDirectory first.
			if (!file.isDirectory()) {

				copyFileOut(file);

			} else {
				String[] list = file.list();
				if (list.length > 0) {

					restoreDirectory(file);

					file.delete();
				} else {
					file.delete();
				}
			}

			// The restored path, for the media scan in onPostExecute.
			return new File(file.getAbsolutePath().replace(AdConfig.rootPath,
					AdConfig.restorePath));
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Progress arrives as text from copyFileOut and is parsed back to an int.
			progressDialog.setProgress(Integer.parseInt(values[0]));

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(File result) {

			try {
				// restorePath is reset to the default folder on external storage after every
				// restore, so a destination picked in the chooser applies only to that one run.
				AdConfig.restorePath = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.app_name);
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
			items.remove(item);
			adapter.notifyDataSetChanged();
			updateEmptyState();
			// Scans the restored path with the type of the last file copied.
			AppUtils.scanMedia(getApplicationContext(), result, mimeType);
			Toast.makeText(MainActivity.this, "File restored",
					Toast.LENGTH_SHORT).show();

			super.onPostExecute(result);
		}

	}

	/**
	 * Restores several entries in turn behind a custom dialog: countText shows the entry number
	 * out of the total, and progressBar shows the percentage of the current file, reset to 0 for
	 * each file.
	 */
	class RestoreSelectedTask extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;
		String mimeType;
		NumberProgressBar progressBar;
		TextView countText;
		int totalCount;
		/**
		 * Starts below 0 so that the first 0 published is drawn; onProgressUpdate then draws only
		 * increases.
		 */
		int lastProgress = -1;
		/**
		 * 1-based, so the first entry shows as "1/n".
		 */
		int currentIndex = 1;
		ArrayList<LockEntry> items;

		public RestoreSelectedTask(ArrayList<LockEntry> items) {
			this.items = items;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);

			View view = getLayoutInflater().inflate(
					R.layout.progress_dialog, null);
			// show comes before setContentView because ProgressDialog installs its own layout when
			// it is first created; setting the custom view afterwards replaces it.
			progressDialog.show();
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);
			progressBar = (NumberProgressBar) view
					.findViewById(R.id.progressBar1);
			TextView text = (TextView) view.findViewById(R.id.textView2);
			((TextView) view.findViewById(R.id.tvTitle)).setText("Unhiding..");
			countText = (TextView) view.findViewById(R.id.tvCount);
			totalCount = items.size();
			countText.setText("1/" + totalCount);
			countText.setTypeface(AppUtils.typeface);
			text.setTypeface(AppUtils.typeface);

			text.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
					R.anim.textslidedown));
			super.onPreExecute();
		}

		private void restoreDirectory(File fileOrDirectory) {

			File[] childs = fileOrDirectory.listFiles();
			for (File child : childs) {

				if (child.isDirectory()) {
					restoreDirectory(child);
					child.delete();
				} else {
					// Resetting lastProgress before publishing 0 lets the bar drop back to 0 for
					// each new file inside a directory.
					lastProgress = -1;
					publishProgress(0);
					copyFile(child);
				}
			}
		}

		/**
		 * Does the same work as RestoreItemTask.copyFileOut, but publishes progress as an Integer
		 * for the number bar.
		 */
		private void copyFile(File file) {

			String path = file.getAbsolutePath();

			String name = file.getName();
			String extention = (name.toLowerCase()).substring(
					name.toLowerCase().lastIndexOf(".") + 1,
					name.toLowerCase().length());

			if (extention.equals("jpg") || extention.equals("jpeg")
					|| extention.equals("png") || extention.equals("gif")) {

				mimeType = "image/*";
			} else if (extention.equals("mp4") || extention.equals("3gp")
					|| extention.equals("avi") || extention.equals("mkv")
					|| extention.equals("wmv")) {

				mimeType = "video/*";
			} else if (extention.equals("txt")) {

				mimeType = "";
			} else {
				mimeType = "";
			
			}
			String destPath = path.replace(AdConfig.rootPath,
					AdConfig.restorePath);

			File destFile = new File(destPath);

			File dirFile = destFile.getParentFile();

			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			if (!file.renameTo(destFile)) {

				// create streams, closed also when the copy throws
				try (InputStream in = new FileInputStream(file);
						OutputStream out = new FileOutputStream(destFile)) {

					// allocate buffer
					byte[] buf = new byte[1024];
					int len;
					long total = 0;
					int available = in.available();
					// read into buffer
					while ((len = in.read(buf)) != -1) {
						total += len;// increment number written

						int progress = (int) ((total * 100) / available);

						publishProgress(progress);
						// write
						out.write(buf, 0, len);
					}

					// release resources
					out.flush();
					out.close();
					in.close();
					if (!file.delete()) {
						FileMover.deleteFile(file);
					}
					if (mimeType.length() > 2) {
						AppUtils.scanMedia(getApplicationContext(),
								destFile, mimeType);
					}
				} catch (Exception e) {

					try {
						FileMover.moveFile(file, destFile);
						if (mimeType.length() > 2) {
							AppUtils.scanMedia(getApplicationContext(),
									destFile, mimeType);
						}

					} catch (IOException ex) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										"Exception,"
												+ "File Export Failed..",
										Toast.LENGTH_SHORT).show();

							}
						});


					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			for (final LockEntry entry : items) {
				final File file = new File(entry.path);
				// The index is copied into a final local because the runnable runs later on the UI
				// thread, after currentIndex may already have moved on.
				final int index = currentIndex;

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (file.isDirectory()) {
							countText.setText(index + "/" + totalCount
									+ "\n" + "(directory)");
						} else {
							countText.setText(index + "/" + totalCount);

						}
					}
				});

				if (!file.isDirectory()) {
					copyFile(file);
				} else {
					String[] list = file.list();
					if (list.length > 0) {

						restoreDirectory(file);

						file.delete();
					} else {
						file.delete();
					}
				}
				// After each entry the bar is forced back to 0 for the next one.
				lastProgress = -1;
				publishProgress(0);
				currentIndex++;

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			int currentProgress = values[0];

			// Only strictly higher values are drawn. Example: with lastProgress 40, another 40 is
			// skipped and 41 is drawn; after a reset to -1, 0 is drawn.
			if (((currentProgress - lastProgress) > 0)) {
				progressBar.setProgress(values[0]);
				lastProgress = currentProgress;

			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// restorePath goes back to the default here as well, whatever the chooser set.
				AdConfig.restorePath = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.app_name);
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
			// This task's own items field shadows the static list, so the visible list is
			// updated through MainActivity.items, on the UI thread with its notification.
			MainActivity.items.removeAll(items);
			adapter.notifyDataSetChanged();
			updateEmptyState();
			// While selectionMode is true this only leaves selection mode; otherwise it takes the
			// folder-up or double-back exit path.
			onBackPressed();
			Toast.makeText(MainActivity.this, "Files are restored",
					Toast.LENGTH_SHORT).show();

			super.onPostExecute(result);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results reload. Each request code clears items and itemList and then
		// calls loadFiles; 9510 also leaves selection mode first.
		if (resultCode == RESULT_OK) {
			if (requestCode == 98794) {
				// The "addCount" preference is only read here; while it is below 2, each
				// successful import shows the delayed uninstall warning.
				if (prefs.getInt("addCount", 0) < 2) {
					showRateDialog();
				}

				int rateCount = prefs.getInt("rateCount", 0);
				boolean neverRate = prefs.getBoolean("neverRate", false);
				// The check uses the count from before the increment. The sixth successful import
				// sees 5 and the ninth sees 8, and only those two open the rate dialog, unless
				// "neverRate" is set.
				if ((rateCount == 5) || (prefs.getInt("rateCount", 0) == 8)) {

					if (!neverRate) {
						DialogHelper.showRateDialog(
								instance, prefs);
					}
				}
				rateCount++;
				prefsEditor.putInt("rateCount", rateCount);

				prefsEditor.commit();
				items.clear();
				itemList.clear();
				showToast("File Added");
				loadFiles();

			} else if (requestCode == 9510) {
				exitSelectionMode();
				items.clear();
				itemList.clear();
				showToast("File(s) Moved");
				loadFiles();
			}

			else if (requestCode == 423) {

				items.clear();
				itemList.clear();

				loadFiles();
			}

		}

	}

	/**
	 * Has three outcomes. In selection mode it leaves that mode. At the hidden root, with the name
	 * trimmed and compared ignoring case, it goes to exitOnDoubleBack. Anywhere else it moves
	 * rootPath to the parent folder and reloads.
	 */
	@Override
	public void onBackPressed() {
		if (selectionMode) {
			exitSelectionMode();

		} else {
			File file = new File(AdConfig.rootPath);
			String name = file.getName();
			if (name.toString().trim().equalsIgnoreCase(hiddenFolderName)) {
				exitOnDoubleBack();
			} else {

				// Example: ".../Trips/Beach" becomes ".../Trips". The reload then lists the
				// parent.
				AdConfig.rootPath = file.getParent();
				enteringFolder = false;
				exitingFolder = true;

				Animation anim = AnimationUtils.loadAnimation(instance,
						R.anim.exit);
				anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						loadFiles();
					}
				});
				// With entries on screen, the reload waits for the exit animation to end. An empty
				// list reloads at once.
				if (items.size() > 0) {
					if (gridMode) {
						gridView.startAnimation(anim);
					} else {
						listView.startAnimation(anim);
					}
				} else {
					loadFiles();
				}
				addButton.setVisibility(View.GONE);

				actionsMenu.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.add_btn:
			startActivityForResult(new Intent(getApplicationContext(),
					ImportActivity.class), 98794);
			break;

		case R.id.btn_applock:
			startActivity(new Intent(instance, ListApplicationActivity.class));
			break;
		// Both layout cases save the choice, set the static row layout before building a new
		// adapter over the same items, and swap which view is visible.
		case R.id.list_style:
			gridMode = false;
			prefsEditor.putBoolean("isGrid", gridMode);
			prefsEditor.commit();
			FileListAdapter.itemLayout = R.layout.raw_item_list;
			FileListAdapter.holderReady = false;
			listStyleButton.setVisibility(View.GONE);
			gridStyleButton.setVisibility(View.VISIBLE);
			adapter = new FileListAdapter(MainActivity.this, items, false);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			break;
		case R.id.grid_style:
			gridMode = true;
			prefsEditor.putBoolean("isGrid", gridMode);
			prefsEditor.commit();
			FileListAdapter.itemLayout = R.layout.raw_item_grid;
			FileListAdapter.holderReady = false;
			listStyleButton.setVisibility(View.VISIBLE);
			gridStyleButton.setVisibility(View.GONE);
			adapter = new FileListAdapter(MainActivity.this, items, false);
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			break;

		case R.id.rlCalc:
			// The activity finishes before CalculatorActivity is started, with a shrink and grow
			// transition between them.
			finish();
			Intent calcIntent = new Intent(instance, CalculatorActivity.class);
			startActivity(calcIntent);
			overridePendingTransition(R.anim.shrink_to_middle,
					R.anim.grow_from_middle);
			break;

		case R.id.rlCancel:
			exitSelectionMode();
			break;
		case R.id.rlSort:
			showSortPopup();
			break;

		case R.id.rlSetting:
			startActivity(new Intent(getApplicationContext(),
					SettingActivity.class));
			overridePendingTransition(R.anim.activitychange,
					android.R.anim.fade_out);
			break;

		// Builds the destination chooser. The first choice is restorePath; a second is offered
		// when a second external files directory exists, using its volume root.
		case R.id.rlRestore:
			if (AdConfig.restorePath == null) {
				AdConfig.restorePath = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.app_name);
			}

			ArrayList<String> labels = new ArrayList<String>();
			final ArrayList<String> paths = new ArrayList<String>();

			labels.add("Calculator folder (internal memory)");
			paths.add(AdConfig.restorePath);

			File[] dirs = ContextCompat.getExternalFilesDirs(
					getApplicationContext(), "Calculator");

			if (dirs != null) {
				if (dirs.length > 1) {
					// Example: "/storage/ABCD-1234/Android/data/<package>/files/Calculator"
					// becomes "/storage/ABCD-1234/Calculator". If the package name is still
					// present, the strip failed and no second choice is added.
					String sdcard = new File(dirs[1], "").getAbsolutePath()
							.replace("/Android/data/" + getPackageName()
									+ "/files", "");
					if (!sdcard.contains(getPackageName())) {
						labels.add("Calculator folder (external sdcard)");
						paths.add(sdcard);
					}
				}

			}
			final Dialog dialog = new Dialog(MainActivity.this,
					R.style.CustomDialogTheme);

			View view = getLayoutInflater().inflate(
					R.layout.dialog_restore_chooser, null);
			((TextView) view.findViewById(R.id.textView1))
					.setTypeface(AppUtils.typeface);
			ListView listView = (ListView) view.findViewById(R.id.lvDirs);
			listView.setAdapter(new FolderChooserAdapter(labels, paths,
					getApplicationContext()));
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialog.dismiss();
					// The chosen path goes into the static restorePath, which the task resets
					// after it finishes.
					AdConfig.restorePath = paths.get(position);
					final ArrayList<LockEntry> selectedItems = adapter
							.getSelectedItems();
					if (selectedItems.size() < 1) {
						ToastHelper.showToast(MainActivity.this,
								"No items selected to restore");
					} else {

						if (AdConfig.restorePath == null) {
							AdConfig.restorePath = Environment
									.getExternalStorageDirectory()
									+ "/"
									+ getResources().getString(
											R.string.app_name);
						}
						// The destination folder is created before the task starts.
						File outputPath = new File(AdConfig.restorePath);
						if (!outputPath.exists()) {
							outputPath.mkdirs();
						}
						new RestoreSelectedTask(selectedItems).execute();
					}
				}
			});

			dialog.setContentView(view);

			dialog.show();

			break;
		case R.id.rlMove:
			// Selected paths travel as the "filePaths" extra, and result code 9510 reloads the
			// folder and leaves selection mode.
			ArrayList<String> selectedPaths = adapter.getSelectedPaths();
			if (selectedPaths.size() > 0) {
				Intent moveIntent = new Intent(getApplicationContext(),
						MoveFileActivity.class);
				moveIntent.putExtra("filePaths", selectedPaths);
				startActivityForResult(moveIntent, 9510);

			} else {
				showToast("Select atleast one item");
			}
			break;
		case R.id.rlDelete:
			final Dialog deleteDialog = new Dialog(MainActivity.this,
					R.style.CustomDialogTheme);
			View deleteView = getLayoutInflater().inflate(R.layout.delete_dialog,
					null);
			((TextView) deleteView.findViewById(R.id.textView1))
					.setTypeface(AppUtils.typeface);
			((TextView) deleteView.findViewById(R.id.tv_dialogText))
					.setTypeface(AppUtils.typeface);
			deleteDialog.setContentView(deleteView);

			// The selection is read when the user confirms, not when the dialog opens.
			deleteView.findViewById(R.id.rlConfirm).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							final ArrayList<LockEntry> selectedItems = adapter
									.getSelectedItems();
							deleteDialog.dismiss();
							if (selectedItems.size() < 1) {
								ToastHelper.showToast(MainActivity.this,
										"No items selected to delete");
							} else {
								new DeleteSelectedTask(selectedItems).execute();
							}
						}
					});
			deleteView.findViewById(R.id.rlCancel).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
						}
					});
			deleteDialog.show();
			break;

		case R.id.rlInfo:
			DialogHelper.showUninstallWarning(MainActivity.this,
					prefsEditor);
			break;

		default:
			break;
		}

	}

	/**
	 * A copy of the entries, refilled by loadFiles and cleared before each reload in
	 * onActivityResult.
	 */
	ArrayList<LockEntry> itemList = new ArrayList<LockEntry>();

	/**
	 * Deletes each selected entry in turn. The progress dialog's maximum is the entry count, and
	 * it advances by one per entry.
	 */
	class DeleteSelectedTask extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;

		ArrayList<LockEntry> items;

		public DeleteSelectedTask(ArrayList<LockEntry> items) {
			this.items = items;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			progressDialog.setMax(items.size());
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			int count = 0;
			for (LockEntry entry : items) {
				File file = new File(entry.path);

				if (file.isDirectory()) {
					deleteRecursive(file);
					file.delete();
				} else {
					file.delete();
				}
				count++;
				publishProgress(count);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
			// Selection mode is left before the deleted entries are removed from the shown list.
			exitSelectionMode();
			// The task's own items field shadows the static list, so the shown list is updated
			// through MainActivity.items, on the UI thread with its notification.
			MainActivity.items.removeAll(items);
			adapter.notifyDataSetChanged();

			updateEmptyState();
			super.onPostExecute(result);
		}
	}

	/**
	 * Re-sorts items in memory without reading the disk. Entries are split by isFile, each group
	 * is reversed when a time radio was picked, and the groups are rejoined by foldersFirst.
	 * Example: [F1, F2, a, b] with Newest gives [F2, F1, b, a]; picking Files first instead gives
	 * [a, b, F1, F2].
	 */
	OnCheckedChangeListener sortChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.radioOld:
				newestFirst = false;
				break;
			case R.id.radioNew:
				newestFirst = true;
				break;
			case R.id.radioFolders:
				foldersFirst = true;
				break;
			case R.id.radioFiles:
				foldersFirst = false;
				break;

			default:
				break;
			}
			ArrayList<LockEntry> folderArray = new ArrayList<LockEntry>();
			ArrayList<LockEntry> fileArray = new ArrayList<LockEntry>();
			for (LockEntry lockEntry : items) {
				// isFile is true for files and false for folders, as set in listEntries and
				// addIntruderItem.
				if (lockEntry.isFile) {
					fileArray.add(lockEntry);
				} else {
					folderArray.add(lockEntry);
				}
			}
			// Reversal assumes the list is currently in the opposite time order. The group radios
			// keep the order within each group.
			if ((checkedId == R.id.radioNew) || (checkedId == R.id.radioOld)) {
				if (!folderArray.isEmpty()) {
					Collections.reverse(folderArray);
				}

				if (!fileArray.isEmpty()) {
					Collections.reverse(fileArray);
				}
			}
			items.clear();

			if (foldersFirst) {
				items.addAll(folderArray);
				items.addAll(fileArray);

			} else {

				items.addAll(fileArray);
				items.addAll(folderArray);
			}

			if (gridMode) {
				gridView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			} else {
				listView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			}
			adapter.notifyDataSetChanged();
			// The new order is saved so listEntries uses it on the next load, and the popup closes
			// after any change.
			prefsEditor.putBoolean("isNewFirst", newestFirst);
			prefsEditor.putBoolean("foldersFirst", foldersFirst);
			prefsEditor.commit();
			sortPopup.dismiss();

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Night mode is reapplied on each resume. The sensor listener is registered again only if
	 * onCreate set up sensorManager, balancing the unregister in onStop.
	 */
	@Override
	protected void onResume() {
		if (nightModeView != null) {
			AppUtils.applyNightMode(nightModeView);
		}

		if (prefs == null) {
			prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		}
		try {

			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, accelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Unregisters the sensor listener, then checks once 1000 ms later on a Timer thread. If a call
	 * is active or another package is in the foreground, the activity finishes. If the screen is
	 * off, it finishes and starts CalculatorActivity with CLEAR_TOP.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {

			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
		}
		if (telephonyManager != null) {

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The timer cancels itself on its first run, so this check happens only once
					// per stop.
					timer.cancel();
					try {
						if (AppUtils.isCallActive(telephonyManager)
								|| !AppUtils
										.getForegroundPackage(getApplicationContext())
										.equals(getPackageName())) {
							finish();

						}
						if (!AppUtils.isScreenOn(powerManager)) {
							finish();

							Intent launch = new Intent(getApplicationContext(),
									CalculatorActivity.class);
							launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(launch);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 1000);
		}
	}

	/**
	 * Files open a viewer chosen by type: notes use request code 423 so that edits trigger a
	 * reload, images get the name and videos the path. A folder becomes the new rootPath and is
	 * loaded. Any exception here is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		try {
			LockEntry entry = items.get(position);

			if (entry.isFile) {
				selectedIndex = position;
				int type = entry.type;
				if (type == AdConfig.noteType) {
					Intent noteIntent = new Intent(getApplicationContext(),
							ViewNoteActivity.class);
					noteIntent.putExtra("filePath", entry.path);
					startActivityForResult(noteIntent, 423);

				} else if (type == AdConfig.imageType) {
					Intent imageIntent = new Intent(getApplicationContext(),
							ViewImageActivity.class);
					imageIntent.putExtra("name", entry.name);

					startActivity(imageIntent);

				} else if (type == AdConfig.videoType) {
					Intent videoIntent = new Intent(getApplicationContext(),
							VideoViewNEWActivity.class);

					videoIntent.putExtra("videoPath", entry.path);
					startActivity(videoIntent);
				}

			} else {
				// The old entries are cleared and enteringFolder set before loadFiles, so the new
				// listing animates in.
				FileListAdapter.holderReady = false;
				items.clear();

				AdConfig.rootPath = entry.path;
				enteringFolder = true;
				exitingFolder = false;

				loadFiles();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Returning true consumes the long press, so no item click follows it. The grid gets this
	 * listener in onCreate and the list in loadFiles' onPostExecute.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		enterSelectionMode(position);
		return true;
	}

}
