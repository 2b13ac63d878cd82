/*
 * Shows a grid of lock-screen backgrounds and writes the chosen one to files/lock_bg.jpg. The grid
 * lists bundled images under the "bg" asset folder first, then the files kept in files/BackGround.
 * A tap on a local item decodes it and passes the bitmap to saveLockBackground. A tap on any other
 * item copies it first through FileCopyTask; copyListener then repoints that item into
 * files/BackGround, so a second tap applies it. Unless started with fromLock, a gallery button
 * picks an image and sends its path to CropBgActivity under request 5565.
 */
package calculator.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.calculator.gallery.CropBgActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.BaseCallback;
import unnamed.FileCopyTask;
import unnamed.WallpaperAdapter;
import unnamed.WallpaperItem;

public class BackGroundsActivity extends Activity implements AdapterView.OnItemClickListener {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	String assetDir;
	String backgroundDir;
	WallpaperAdapter adapter;
	/**
	 * Asset items come first, then saved files; grid positions index this list directly, and
	 * selectedPosition relies on that order.
	 */
	ArrayList<WallpaperItem> backgrounds=new ArrayList<>();
    /**
     * Read from the "fromLock" extra. It hides the gallery button and makes a successful save
     * return RESULT_OK.
     */
    boolean fromLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_grounds);
        // This interstitial is the one shown after a successful save.
        AdManager.loadInterstitial(this, AdManager.ninthAdUnitId);
        View head = findViewById(R.id.head);
        head.setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor=prefs.edit();

        fromLock=getIntent().getBooleanExtra("fromLock",false);
		AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored in shared static fields so that onItemClick can size decoded bitmaps to the
		// screen.
		AppUtils.screenWidth=metrics.widthPixels;
		AppUtils.screenHeight=metrics.heightPixels;

		assetDir="bg";
		GridView gridView=(GridView)findViewById(R.id.gridView1);
		
		// An IOException while listing assets is only logged, and the grid then holds saved files
		// only.
		try {
			for(String fileName:getAssets().list(assetDir)){
				backgrounds.add(new WallpaperItem("file:///android_asset/"+assetDir+"/"+fileName,null,true));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		backgroundDir=getFilesDir().getAbsolutePath()+"/BackGround";

		File bgFile=new File(backgroundDir);
		// Creates the folder on first run so that listFiles has a directory to read.
		if(!bgFile.exists())
			bgFile.mkdirs();
		File[] files=bgFile.listFiles();
		for(File file:files){
			savedPaths.add(file.getAbsolutePath());
			backgrounds.add(new WallpaperItem(file.getAbsolutePath(),null,true));
		}

		adapter=new WallpaperAdapter(this, backgrounds,assetDir);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if(fromLock){
			findViewById(R.id.rlBtnGallery).setVisibility(View.GONE);
		}else {
			findViewById(R.id.rlBtnGallery).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(photoPickerIntent, BACKGROUND_REQUEST);
				}
			});
		}
	}

	/**
	 * Asks MediaStore for the DATA column of the URI and reads the first row. If the query returns
	 * no cursor, it falls back to uri.getPath(); a null URI yields null.
	 */
	public String getPathFromUri(Uri uri) {
		String path = null;
		if(uri!=null) {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(uri, projection, null, null, null);

			if (cursor == null) {
				path = uri.getPath();
			} else {
				cursor.moveToFirst();
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				path = cursor.getString(column_index);
			}
		}
		return path;
	}
	/**
	 * Writes the bitmap as JPEG at quality 100 to files/lock_bg.jpg, replacing any earlier
	 * background. Only a caller from the lock screen gets RESULT_OK. Either way the screen then
	 * closes and an interstitial is shown; a failed write only says so and the screen stays.
	 */
	public void saveLockBackground(final Bitmap bitmap){
		new AsyncTask<Void,Void,Void>(){

			@Override
			protected void onPreExecute() {
				Toast.makeText(BackGroundsActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
						cancel(false);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					cancel(false); // not saved: onCancelled runs instead of onPostExecute
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				Toast.makeText(BackGroundsActivity.this, "Error setting background\n try again", Toast.LENGTH_LONG).show();
			}


			@Override
			protected void onPostExecute(Void aVoid) {
				Toast.makeText(BackGroundsActivity.this, "Lock Background has been set",Toast.LENGTH_LONG).show();
				if(fromLock){
					setResult(RESULT_OK,new Intent());
				}else {

					Toast.makeText(getApplicationContext(),"Applock background changed",Toast.LENGTH_LONG).show();

				}
				finish();
				AdManager.showInterstitial();

				super.onPostExecute(aVoid);
			}
		}.execute();
	}
	public static final int BACKGROUND_REQUEST=1001;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For a picked image, the resolved path goes to CropBgActivity. Any exception while doing
		// so shows a toast and closes the screen; null data is ignored.
		if (resultCode == RESULT_OK &&requestCode == BACKGROUND_REQUEST) {

			if (data != null) {
				try{
					String path = getPathFromUri(data.getData());
					Intent intent = new Intent(getApplicationContext(), CropBgActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent,5565);
				}catch (Exception e) {
					Toast.makeText(this,"Error setting gallry background\n try again", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
		else if(requestCode==5565&&resultCode==RESULT_OK){
			Toast.makeText(this, "Lock Background has been set",Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

    	WallpaperItem item=backgrounds.get(position);
    	// For an item that is not local, the position is remembered before copying so that
    	// onCopied updates the same item.
    	if(!item.isLocal){
    		selectedPosition=position;
    		new FileCopyTask(BackGroundsActivity.this, copyListener).copy(item.path);

    	}else {
			// Asset items are loaded through the asset manager using the path without its prefix;
			// other items are decoded from their file path. The height is reduced by 100, e.g.
			// 1920 becomes 1820.
			if(item.path.contains("android_asset"))
				saveLockBackground(AppUtils.loadAssetBitmap(getApplicationContext(), backgrounds.get(position).path.replace("file:///android_asset/", ""), AppUtils.screenWidth, AppUtils.screenHeight-100));
			else
				saveLockBackground(AppUtils.loadBitmap(item.path,AppUtils.screenWidth, AppUtils.screenHeight-100));
		}

	}
	private int selectedPosition;
	private FileCopyTask.CopyListener copyListener=new FileCopyTask.CopyListener() {
		
		// A failed copy leaves the item unchanged and shows nothing.
		@Override
		public void onCopyFailed() {
		}
		
		@Override
		public void onCopied() {
			// Repoints the item to its copy, keeping the file name, e.g. a.jpg becomes
			// files/BackGround/a.jpg. Marking it local makes the next tap save it directly.
			WallpaperItem item = backgrounds.get(selectedPosition);
			item.isLocal=true;
			item.path = backgroundDir + "/" + new File(item.path).getName();
			item.thumbPath=null;
			
			adapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), "Select again to apply background", Toast.LENGTH_SHORT).show();
		}
	};
	BaseCallback emptyCallback=new BaseCallback() {
	};
	ArrayList<String> savedPaths=new ArrayList<>();
	@Override
	protected void onPause() {
		overridePendingTransition(android.R.anim.fade_in, R.anim.slideout);
		super.onPause();
	}

	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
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
