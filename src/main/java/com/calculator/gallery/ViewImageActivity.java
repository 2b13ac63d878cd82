/*
 * Builds imageIndexes from the shared MainActivity.items, keeping only image entries, and places
 * current at MainActivity.selectedIndex within that list. Prev, next and the slideshow all go
 * through showImage, which wraps around. The slideshow is a runnable that reposts itself on the
 * handler. Delete and unhide pass the item's index to MainActivity.instance and finish. The
 * slideshow is stopped on pause and before either of those actions.
 */
package com.calculator.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import unnamed.AdConfig;
import unnamed.AppUtils;
import unnamed.LockEntry;

/**
 * Shows the image MainActivity.selectedIndex points at (its name in the "name" extra) full
 * screen, steps through the other images of the folder and plays them as a slideshow every
 * "interval" seconds. Delete and unhide go through MainActivity.
 */
public class ViewImageActivity extends Activity implements OnClickListener {

	ImageView imageView;
	TextView nameText;
	Button slideshowButton;
	// Indexes into MainActivity.items of the folder's images.
	ArrayList<Integer> imageIndexes = new ArrayList<Integer>();
	/**
	 * Position within imageIndexes, not within MainActivity.items.
	 */
	int current;
	/**
	 * Seconds from the "interval" preference (default 2), multiplied by 1000 when posting.
	 */
	int interval;
	boolean playing;
	Handler handler = new Handler();

	/**
	 * Each step advances one image and reposts itself. Wrapping makes the slideshow loop.
	 */
	Runnable slideshowStep = new Runnable() {

		@Override
		public void run() {
			showImage(current + 1);
			handler.postDelayed(this, interval * 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_view_image);
		AppUtils.applyNightMode(findViewById(R.id.viewNightMode));

		interval = PreferenceManager.getDefaultSharedPreferences(this).getInt("interval", 2);
		imageView = (ImageView) findViewById(R.id.imageView1);
		nameText = (TextView) findViewById(R.id.textView1);
		nameText.setTypeface(AppUtils.typeface);
		slideshowButton = (Button) findViewById(R.id.btnSlideshow);
		slideshowButton.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnDelete).setOnClickListener(this);
		findViewById(R.id.btnUnhide).setOnClickListener(this);

		// For items [image, note, image, image] with selectedIndex 2, this gives imageIndexes [0,
		// 2, 3] and current 1. If the selected entry is not an image, current stays 0.
		for (int i = 0; i < MainActivity.items.size(); i++) {
			if (MainActivity.items.get(i).type == AdConfig.imageType) {
				if (i == MainActivity.selectedIndex) {
					current = imageIndexes.size();
				}
				imageIndexes.add(i);
			}
		}
		// showImage takes the size of imageIndexes as a modulus, so items must hold at least one
		// image entry.
		showImage(current);
	}

	// Steps wrap around at both ends.
	private void showImage(int index) {
		// Adding the size before the modulus lets a step below zero wrap. With 3 images, index -1
		// becomes 2 and index 3 becomes 0. This covers steps of one.
		current = (index + imageIndexes.size()) % imageIndexes.size();
		LockEntry entry = MainActivity.items.get(imageIndexes.get(current));
		nameText.setText(entry.name);
		Glide.with(this).load(entry.path).fitCenter().error(R.drawable.error_image).into(imageView);
	}

	private void setSlideshow(boolean play) {
		playing = play;
		// Removing first means toggling never leaves two steps posted at once.
		handler.removeCallbacks(slideshowStep);
		if (play) {
			handler.postDelayed(slideshowStep, interval * 1000);
		}
		slideshowButton.setText(play ? "Stop" : "Slideshow");
	}

	private void confirmDelete() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
		((TextView) view.findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
		((TextView) view.findViewById(R.id.tv_dialogText)).setTypeface(AppUtils.typeface);
		dialog.setContentView(view);
		view.findViewById(R.id.rlConfirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The item index is read before finish, while current still points at the shown
				// image.
				MainActivity.instance.deleteItem(imageIndexes.get(current));
				finish();
			}
		});
		view.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnPrev:
			showImage(current - 1);
			break;
		case R.id.btnNext:
			showImage(current + 1);
			break;
		case R.id.btnSlideshow:
			setSlideshow(!playing);
			break;
		case R.id.btnDelete:
			setSlideshow(false);
			confirmDelete();
			break;
		case R.id.btnUnhide:
			setSlideshow(false);
			MainActivity.instance.exportItem(imageIndexes.get(current));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Stops the slideshow so no step runs or stays posted while the screen is hidden.
		setSlideshow(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
