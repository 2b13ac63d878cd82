/*
 * Runs the media import flow end to end under Robolectric, against a temporary folder tree that a
 * fake MediaStore provider reports as the device gallery. Each test starts screens with next,
 * hands their results back with deliver, and uses pick to go from an import button through the
 * album grid and the photo grid to a returned selection. AsyncTask work runs inline on the test
 * thread and main-looper work runs on idle, so file moves and toasts can be checked right after a
 * click. setUp rebuilds the gallery and vault folders before every test, so tests share no files.
 */
package com.calculator.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import test.multiImage.NewImageAlbumActivity;
import test.multiImage.NewImagePhotoActivity;
import test.multiVideo.NewVideoAlbumActivity;
import test.multiVideo.NewVidePhotoActivity;
import unnamed.AdConfig;
import unnamed.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

	/** The device's MediaStore: one row per file under the gallery folder, path in column 1. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Gallery folder created fresh by setUp; it must be set before any query runs.
		 */
		static File root;

		/**
		 * Answers every query by walking root. When the URI path contains "video" only .mp4 files
		 * match, otherwise only .jpg, and when selection args are given only the folder named by
		 * the first argument matches. Projection, selection text and sort order are ignored;
		 * folders and files are sorted by name, so an image query over setUp's tree yields Camera
		 * a, b, c then Trip d.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data", "bucket_display_name", "datetaken" });
			String ext = uri.getPath().contains("video") ? ".mp4" : ".jpg";
			for (String album : sorted(root.list())) {
				File bucket = new File(root, album);
				for (String name : sorted(bucket.list())) {
					if (name.endsWith(ext) && (args == null || args[0].equals(bucket.getName()))) {
						// _id is the row count before this row plus one, so ids run 1, 2, 3 in row
						// order; datetaken is always 0.
						cursor.addRow(new Object[] { cursor.getCount() + 1, new File(bucket, name).getPath(), bucket.getName(), 0 });
					}
				}
			}
			return cursor;
		}

		/**
		 * The remaining provider methods do nothing, since the tests only read from this provider.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Sorts the array in place and returns a list view over it, because File.list gives names in
	 * no fixed order; the array must not be null.
	 */
	static List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File vault;

	@Before
	public void setUp() throws Exception {
		MediaProvider.root = tmp.newFolder("gallery");
		// Camera gets three images and a video, and Trip one of each; the album and selection
		// counts the tests assert follow from this list.
		for (String f : new String[] { "Camera/a.jpg", "Camera/b.jpg", "Camera/c.jpg", "Camera/v.mp4", "Trip/d.jpg", "Trip/w.mp4" }) {
			File file = new File(MediaProvider.root, f);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Runs AsyncTask background work at once on the calling thread, so album loads and file
		// moves finish before the click that started them returns.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		// AdConfig.rootPath is set to this folder, and the tests list it to see which files
		// arrived.
		vault = new File(tmp.getRoot(), "files/locker1762/Pictures");
		vault.mkdirs();
		AdConfig.rootPath = vault.getPath();
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, including work posted back from
		// AsyncTask results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the second screen that the first started for a result. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the latest intent started for a result and asserts its target. It then builds the
		// screen from that same intent, so its extras arrive.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Hands the result that {@code child} finished with to {@code parent}. */
	private static void deliver(Activity parent, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		assertTrue(child.isFinishing());
		// The child's own intent is the key that receiveResult matches against the parent's
		// request; the parent gets the child's result code and data.
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	/** Picks the files at the given grid positions of the album named {@code album}. */
	private Activity pick(Activity importer, int button, Class<? extends Activity> albumType,
			Class<? extends Activity> photoType, String album, int... positions) {
		importer.findViewById(button).performClick();
		Activity albums = next(importer, albumType);
		GridView albumGrid = (GridView) albums.findViewById(R.id.albumGrid);
		// Relies on the album grid listing Camera first and Trip second, the same alphabetical
		// order the provider returns.
		int index = album.equals("Camera") ? 0 : 1;
		albumGrid.performItemClick(null, index, index);
		Activity photos = next(albums, photoType);
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		for (int p : positions) {
			// Each row is built fresh from the adapter with no convertView before its toggle is
			// clicked; a position past the album's item count fails here.
			grid.getAdapter().getView(p, null, grid).findViewById(R.id.toggleButton1).performClick();
		}
		photos.findViewById(R.id.rlGetSelected).performClick();
		// The photo screen returns its selection to the album screen. The album screen is returned
		// so the caller can pass its result on to the importer.
		deliver(albums, photos);
		return albums;
	}

	@Test
	public void pickedImagesMoveIntoTheVaultFolderAndTheVaultListsThem() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		main.get().findViewById(R.id.action_add_image).performClick();
		ImportActivity importer = next(main.get(), ImportActivity.class);
		// Camera holds a, b, c (newest first as the provider gives them): pick the first two
		Activity albums = pick(importer, R.id.btnAddImage, NewImageAlbumActivity.class, NewImagePhotoActivity.class,
				"Camera", 0, 1);
		// The importer receives the album screen's result, and the assertions below expect the
		// move to be done by then.
		deliver(importer, albums);

		assertTrue(importer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
		// Only the two picked images end up in the vault, and the next check shows they left
		// Camera while c.jpg and the video stayed.
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), sorted(vault.list()));
		assertEquals(Arrays.asList("c.jpg", "v.mp4"), sorted(new File(MediaProvider.root, "Camera").list()));
		// The media scanner is given exactly the two former gallery paths.
		assertEquals(new HashSet<String>(Arrays.asList(new File(MediaProvider.root, "Camera/a.jpg").getPath(),
				new File(MediaProvider.root, "Camera/b.jpg").getPath())), ShadowMediaScannerConnection.getSavedPaths());

		deliver(main.get(), importer);
		// Runs main-looper tasks due within the next second, so delayed work such as the toast
		// gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("File Added", ShadowToast.getTextOfLatestToast());
		// MainActivity.items is static and holds the two imported entries once the result is
		// handled.
		assertEquals(2, MainActivity.items.size());
	}

	@Test
	public void aPickedVideoMovesIntoTheVaultFolder() {
		ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
		// Trip is album position 1, and its only video, w.mp4, is position 0 of the video grid.
		Activity albums = pick(importer, R.id.btnAddVideo, NewVideoAlbumActivity.class, NewVidePhotoActivity.class,
				"Trip", 0);
		deliver(importer, albums);

		assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
		assertEquals(Arrays.asList("w.mp4"), Arrays.asList(vault.list()));
		assertEquals(Arrays.asList("d.jpg"), Arrays.asList(new File(MediaProvider.root, "Trip").list()));
		// The scan request carries only the video MIME type.
		assertEquals(Collections.singleton("video/*"), ShadowMediaScannerConnection.getSavedMimeTypes());
	}

	@Test
	public void aSavedNoteLandsInTheVaultFolderAndACancelledOneLeavesNoFile() {
		ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
		importer.findViewById(R.id.btnAddNote).performClick();
		Activity note = next(importer, ViewNoteActivity.class);
		// Cancelling returns without writing a file, and the importer stays open for another try.
		note.findViewById(R.id.rlBtnCancel).performClick();
		deliver(importer, note);
		assertEquals(0, vault.list().length);
		assertFalse(importer.isFinishing());

		importer.findViewById(R.id.btnAddNote).performClick();
		note = next(importer, ViewNoteActivity.class);
		((EditText) note.findViewById(R.id.etText)).setText("Shopping list");
		note.findViewById(R.id.rlBtnSave).performClick();
		deliver(importer, note);
		// Expects the note to be named after the text's first word plus .txt, so "Shopping list"
		// gives Shopping.txt.
		assertEquals(Arrays.asList("Shopping.txt"), Arrays.asList(vault.list()));
		assertTrue(importer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
	}

	@Test
	public void anEmptySelectionToastsAndStays() {
		Intent intent = new Intent().putExtra("albumName", "Camera");
		// Opened directly with the album name extra, the same extra the album screen would pass.
		Activity photos = Robolectric.buildActivity(NewImagePhotoActivity.class, intent).setup().get();
		idle();
		photos.findViewById(R.id.rlSelectAll).performClick();
		// Camera has three images; the provider filters out its video, so select all counts 3.
		assertEquals("3 items(s) selected", ((TextView) photos.findViewById(R.id.tv_selected_count)).getText().toString());
		photos.findViewById(R.id.rlDeselectAll).performClick();
		photos.findViewById(R.id.rlGetSelected).performClick();
		assertEquals("must select atleast One Image", ShadowToast.getTextOfLatestToast());
		// With nothing selected the screen stays open and the grid stays shown.
		assertFalse(photos.isFinishing());
		assertEquals(View.VISIBLE, photos.findViewById(R.id.gridview).getVisibility());
	}

	@Test
	public void tapsBeforeTheAlbumLoadsOrOnAnAlbumWithoutVideosDoNotCrash() {
		final List<Runnable> loads = new java.util.ArrayList<Runnable>();
		// Queues background work without running it, so the album query never completes and the
		// taps below reach screens with no loaded items.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				loads.add(r); // the album query has not finished yet
			}
		});
		Intent intent = new Intent().putExtra("albumName", "Camera");
		for (Class<? extends Activity> type : Arrays.asList(NewImagePhotoActivity.class, NewVidePhotoActivity.class)) {
			Activity photos = Robolectric.buildActivity(type, intent).setup().get();
			for (int id : new int[] { R.id.rlSelectAll, R.id.rlDeselectAll, R.id.rlGetSelected }) {
				photos.findViewById(id).performClick();
			}
			assertFalse(photos.isFinishing());
		}
		// Goes back to inline execution so the empty-album screen below does load.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		// No folder is named Empty, so the provider returns no rows and the video grid loads with
		// nothing in it.
		Activity videos = Robolectric.buildActivity(NewVidePhotoActivity.class, new Intent().putExtra("albumName", "Empty"))
				.setup().get();
		idle();
		videos.findViewById(R.id.rlSelectAll).performClick();
		videos.findViewById(R.id.rlGetSelected).performClick();
		// Select all followed by get selected on an empty album must leave the screen open.
		assertFalse(videos.isFinishing());
	}

	@Test
	public void aRecycledVideoAlbumRowHidesTheMaskOfTheRowBefore() {
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		unnamed.VideoAlbumAdapter adapter = new unnamed.VideoAlbumAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(new MediaItem("a.mp4", true, "a", true), new MediaItem("b.mp4", true, "b", false)));
		// The first item's last constructor argument is true, and its fresh row shows the mask.
		View row = adapter.getView(0, null, grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_mask).getVisibility());
		// Passing the first row back as convertView for the second item, whose last argument is
		// false, must set the mask to GONE rather than leave it visible.
		assertEquals(View.GONE, adapter.getView(1, row, grid).findViewById(R.id.iv_mask).getVisibility());
	}
}
