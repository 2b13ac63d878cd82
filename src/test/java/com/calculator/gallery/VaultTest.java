/*
 * Robolectric tests drive the vault browser, MainActivity, over a folder tree in the app's files
 * directory, along with the move, note, video and image screens it opens. They check the static
 * MainActivity.items list, files on disk and preferences. setUp makes AsyncTasks run inline on the
 * calling thread, creates the tree and sets the static AdConfig paths that the screens read. It
 * also clears items, because statics outlive a single test. Helpers find whichever of list or grid
 * is visible, locate rows by name in items, and advance the paused main looper by set times so
 * that delayed work runs.
 */
package com.calculator.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.applock.tools.hide.photo.video.gallerylock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Executor;

import unnamed.AdConfig;
import unnamed.LockEntry;

/** The vault as the calculator opens it after unlock, over files/locker1762. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

	/**
	 * Vault root in the app's files directory; its root level holds Pictures, Files, Videos and
	 * clip.mp4, four entries in all.
	 */
	File root;

	@Before
	public void setUp() throws Exception {
		// Background tasks run inline inside the call that starts them; the tests still idle the
		// main looper before checking what the screens do with the results.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "locker1762");
		// Videos stays empty so that opening it shows the empty-folder text.
		new File(root, "Videos").mkdirs();
		write(new File(root, "Pictures/a.jpg"), "x");
		write(new File(root, "Pictures/b.png"), "x");
		write(new File(root, "Files/note.txt"), "old");
		write(new File(root, "clip.mp4"), "x");
		// What the calculator sets on start and unlock.
		AdConfig.lockerPath = root.getPath();
		// Left null so that browse can check the vault sets it to lockerPath on start.
		AdConfig.rootPath = null;
		AdConfig.restorePath = Environment.getExternalStorageDirectory() + "/Calculator";
		// items is static and would otherwise keep rows from a previous test.
		MainActivity.items.clear();
	}

	/**
	 * Creates parent folders and replaces any earlier content.
	 */
	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	MainActivity startVault() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	/**
	 * The isGrid preference decides which view is visible; callers act on whichever one is shown.
	 */
	static AbsListView shown(MainActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listView1);
		return list.getVisibility() == View.VISIBLE ? list : (AbsListView) a.findViewById(R.id.gridView1);
	}

	/**
	 * Returns -1 when the name is missing, which the callers then pass on as a row position.
	 */
	static int indexOf(String name) {
		for (int i = 0; i < MainActivity.items.size(); i++) {
			if (MainActivity.items.get(i).name.equals(name))
				return i;
		}
		return -1;
	}

	static void tap(AbsListView list, String name) {
		int i = indexOf(name);
		// Passes the index as both position and id, then advances the clock 3 s so that delayed
		// work posted by the click runs.
		list.performItemClick(null, i, i);
		idleFor(3000);
	}

	/** Long press on the first, then the row toggles select the others. */
	static void select(MainActivity a, String... names) {
		AbsListView list = shown(a);
		list.getOnItemLongClickListener().onItemLongClick(list, null, indexOf(names[0]), 0);
		idle();
		for (int n = 1; n < names.length; n++) {
			list.getChildAt(indexOf(names[n])).findViewById(R.id.toggleButton1).performClick();
		}
	}

	/** The row's name and the resource its icon came from. */
	static int icon(MainActivity a, String name) {
		View row = shown(a).getChildAt(indexOf(name));
		assertEquals(name, ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		// Returns the drawable's resource id so that tests can tell a folder icon from a file icon
		// without knowing which resources are used.
		return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	static Dialog dialogWith(int id) {
		// Several dialogs can stay recorded; the first one still showing that contains the view is
		// returned.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null)
				return d;
		}
		throw new AssertionError("no dialog");
	}

	@Test
	public void browse() {
		MainActivity a = startVault();
		assertEquals(root.getPath(), AdConfig.rootPath);
		assertEquals(4, shown(a).getCount());
		// With default sorting, folders come before files, so the only file sits last at index 3.
		assertFalse(MainActivity.items.get(0).isFile); // folders first
		assertEquals("clip.mp4", MainActivity.items.get(3).name);
		int folder = icon(a, "Pictures");
		assertNotEquals(folder, icon(a, "clip.mp4"));

		tap(shown(a), "Pictures");
		assertEquals(2, shown(a).getCount());
		assertNotEquals(folder, icon(a, "a.jpg"));
		// Back inside a subfolder climbs to its parent instead of leaving, and the 3 s step lets
		// the reload finish.
		a.onBackPressed();
		idleFor(3000);
		assertEquals(4, shown(a).getCount());
		tap(shown(a), "Videos");
		assertEquals(a.getString(R.string.add_files_string),
				((TextView) a.findViewById(R.id.textView2)).getText().toString());
		a.onBackPressed();
		idleFor(3000);

		a.findViewById(R.id.grid_style).performClick();
		assertEquals(R.id.gridView1, shown(a).getId());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("isGrid", false));

		// The sort popup applies a choice, saves it and closes itself on the radio click.
		a.findViewById(R.id.rlSort).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.radioFiles).performClick();
		assertEquals("clip.mp4", MainActivity.items.get(0).name);
		assertFalse(popup.isShowing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("foldersFirst", true));
		// Under files-first, index 1 holds the first folder; after choosing newest-first it is
		// expected at index 3.
		String firstFolder = MainActivity.items.get(1).name;
		a.findViewById(R.id.rlSort).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.radioNew).performClick();
		assertEquals(firstFolder, MainActivity.items.get(3).name);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("isNewFirst", false));

		// The first back press only warns. After 2.1 s that warning has expired, so the next press
		// warns again, and the third press within the window opens the calculator and finishes.
		a.onBackPressed();
		assertEquals("back twice to exit", ShadowToast.getTextOfLatestToast());
		idleFor(2100);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertEquals(CalculatorActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sortsByModifiedTimeBothWays() throws Exception {
		write(new File(root, "b.txt"), "x");
		write(new File(root, "c.txt"), "x");
		// Modified times of 1, 2 and 3 times 10^12 ms fix the order of the three files:
		// newest-first gives clip.mp4, c.txt, b.txt, and oldest-first reverses it.
		new File(root, "b.txt").setLastModified(1000000000000L);
		new File(root, "c.txt").setLastModified(2000000000000L);
		new File(root, "clip.mp4").setLastModified(3000000000000L);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("foldersFirst", false).putBoolean("isNewFirst", true).commit();
		MainActivity a = startVault();
		// Only the first three names are compared, so where the folders land does not matter.
		assertEquals("clip.mp4 c.txt b.txt", names(3));
		a.findViewById(R.id.rlSort).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.radioOld).performClick();
		assertEquals("b.txt c.txt clip.mp4", names(3));
	}

	/**
	 * Throws if items holds fewer than count entries.
	 */
	static String names(int count) {
		String names = MainActivity.items.get(0).name;
		for (int i = 1; i < count; i++)
			names += " " + MainActivity.items.get(i).name;
		return names;
	}

	@Test
	public void staysOpenUnderItsSettingsWithoutUsageAccessAndClosesInTheBackground() throws Exception {
		ActivityController<MainActivity> vault = Robolectric.buildActivity(MainActivity.class).setup();
		vault.get().findViewById(R.id.rlSetting).performClick();
		// The settings screen the vault started is opened on top, as in normal use.
		Robolectric.buildActivity(SettingActivity.class, shadowOf(vault.get()).getNextStartedActivity()).setup();
		vault.pause().stop();
		Thread.sleep(2000); // the leave timer checks after one second
		assertFalse(vault.get().isFinishing());

		// Reporting this process at cached importance makes the vault look as if it is in the
		// background.
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
		background.pid = android.os.Process.myPid();
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) vault.get().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(java.util.Collections.singletonList(background));
		vault.restart().resume().pause().stop();
		Thread.sleep(2000); // the leave timer checks after one second
		assertTrue(vault.get().isFinishing());
	}

	@Test
	public void selectMoveDeleteRestore() {
		MainActivity a = startVault();
		// Long-pressing a row enters selection mode with that row selected and shows the edit
		// header.
		select(a, "clip.mp4");
		assertEquals(View.VISIBLE, a.findViewById(R.id.header_edit).getVisibility());
		a.findViewById(R.id.rlMove).performClick();
		Intent move = shadowOf(a).getNextStartedActivity();
		MoveFileActivity m = Robolectric.buildActivity(MoveFileActivity.class, move).setup().get();
		idle();
		int pictures = 0;
		// MoveFileActivity.entries is static; the Pictures row is located by name because the
		// order is not fixed here.
		while (!MoveFileActivity.entries.get(pictures).name.equals("Pictures"))
			pictures++;
		((ListView) m.findViewById(R.id.listView1)).performItemClick(null, pictures, 0);
		idle();
		// Moving into the folder currently browsed moves clip.mp4 there and returns RESULT_OK.
		m.findViewById(R.id.rlMove).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertTrue(new File(root, "Pictures/clip.mp4").exists());
		// The vault acts on the move result only after 1.5 s, then shows the toast and lists three
		// entries.
		shadowOf(a).receiveResult(move, Activity.RESULT_OK, null);
		idleFor(1500);
		assertEquals("File(s) Moved", ShadowToast.getTextOfLatestToast());
		assertEquals(3, shown(a).getCount());

		select(a, "Files", "Videos");
		a.findViewById(R.id.rlDelete).performClick();
		dialogWith(R.id.rlConfirm).findViewById(R.id.rlConfirm).performClick();
		AbsListView list = shown(a); // a frame before the result: the rows must not change under it
		list.layout(list.getLeft(), list.getTop(), list.getRight() + 1, list.getBottom());
		idle();
		assertFalse(new File(root, "Files").exists());
		assertFalse(new File(root, "Videos").exists());
		assertEquals(1, shown(a).getCount());

		select(a, "Pictures");
		a.findViewById(R.id.rlRestore).performClick();
		ListView dirs = (ListView) dialogWith(R.id.lvDirs).findViewById(R.id.lvDirs);
		// Restores into the first folder offered; its path is read from the adapter so the test
		// does not depend on it.
		String target = (String) dirs.getAdapter().getItem(0);
		dirs.performItemClick(null, 0, 0);
		idle();
		assertTrue(new File(target, "Pictures/a.jpg").exists());
		assertTrue(new File(target, "Pictures/clip.mp4").exists());
		// The selected folder leaves the vault with its contents, including the clip moved in
		// earlier.
		assertFalse(new File(root, "Pictures").exists());
		assertEquals("Files are restored", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown(a).getCount());
	}

	@Test
	public void openNoteVideoAndImage() throws Exception {
		// A 3-second slideshow interval, which sets the timings checked below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("interval", 3).commit();
		MainActivity a = startVault();
		tap(shown(a), "Files");
		tap(shown(a), "note.txt");
		Intent noteIntent = shadowOf(a).getNextStartedActivity();
		ViewNoteActivity note = Robolectric.buildActivity(ViewNoteActivity.class, noteIntent).setup().get();
		// The loaded text carries a newline after its one line.
		assertEquals("old\n", ((EditText) note.findViewById(R.id.etText)).getText().toString());
		((EditText) note.findViewById(R.id.etText)).setText("Shopping list");
		note.findViewById(R.id.rlBtnSave).performClick();
		assertTrue(note.isFinishing());
		// The saved note is renamed after the first word of its text: Shopping list becomes
		// Shopping.txt, and note.txt is removed.
		assertFalse(new File(root, "Files/note.txt").exists());
		assertEquals("Shopping list", new java.util.Scanner(new File(root, "Files/Shopping.txt")).nextLine());
		a.onBackPressed();
		idleFor(3000);

		tap(shown(a), "clip.mp4");
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewNEWActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(new File(root, "clip.mp4").getPath(), video.getStringExtra("videoPath"));
		Robolectric.buildActivity(VideoViewNEWActivity.class, video).setup();

		tap(shown(a), "Pictures");
		String first = MainActivity.items.get(0).name;
		tap(shown(a), first);
		Intent image = shadowOf(a).getNextStartedActivity();
		assertEquals(first, image.getStringExtra("name"));
		ViewImageActivity v = Robolectric.buildActivity(ViewImageActivity.class, image).setup().get();
		TextView title = (TextView) v.findViewById(R.id.textView1);
		assertEquals(first, title.getText().toString());
		v.findViewById(R.id.btnSlideshow).performClick();
		// At 2.5 s the first image is still shown, at 3.1 s the next one, and 3 s later, with only
		// two images, the first one again.
		idleFor(2500);
		assertEquals(first, title.getText().toString());
		idleFor(600);
		assertNotEquals(first, title.getText().toString());
		idleFor(3000);
		assertEquals(first, title.getText().toString()); // wraps around

		// Deleting asks for confirmation first, then removes the file and its entry in items and
		// closes the viewer.
		v.findViewById(R.id.btnDelete).performClick();
		dialogWith(R.id.rlConfirm).findViewById(R.id.rlConfirm).performClick();
		idle();
		assertTrue(v.isFinishing());
		assertFalse(new File(root, "Pictures/" + first).exists());
		assertEquals(1, MainActivity.items.size());

		String other = MainActivity.items.get(0).name, out = AdConfig.restorePath;
		tap(shown(a), other);
		v = Robolectric.buildActivity(ViewImageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Unhiding moves the last image to AdConfig.restorePath and empties the list.
		v.findViewById(R.id.btnUnhide).performClick();
		idle();
		assertTrue(new File(out, other).exists());
		assertFalse(new File(root, "Pictures/" + other).exists());
		assertEquals(0, MainActivity.items.size());
	}

	@Test
	public void emptySelectionsAndNotesAreRefused() {
		MainActivity a = startVault();
		select(a, "Files");
		// Toggling the only selected row off leaves an empty selection, so move and delete are
		// both refused and nothing is deleted.
		shown(a).getChildAt(indexOf("Files")).findViewById(R.id.toggleButton1).performClick();
		a.findViewById(R.id.rlMove).performClick();
		idleFor(1500);
		assertEquals("Select atleast one item", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rlDelete).performClick();
		dialogWith(R.id.rlConfirm).findViewById(R.id.rlConfirm).performClick();
		assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(root, "Files/note.txt").exists());

		File fresh = new File(root, "Files/new.txt");
		// The isnew extra makes the note screen create the file as soon as it opens; an empty save
		// is refused, and cancel deletes the file again.
		Intent i = new Intent(a, ViewNoteActivity.class).putExtra("filePath", fresh.getPath()).putExtra("isnew", true);
		ViewNoteActivity note = Robolectric.buildActivity(ViewNoteActivity.class, i).setup().get();
		assertTrue(fresh.exists());
		note.findViewById(R.id.rlBtnSave).performClick();
		assertEquals("Can not create empty notes", ShadowToast.getTextOfLatestToast());
		note.findViewById(R.id.rlBtnCancel).performClick();
		assertFalse(fresh.exists());
	}

	@Test
	public void moveScreenClimbsToTheVaultRootThenCancels() {
		// Starting inside Pictures, back climbs one level to the vault root instead of closing.
		AdConfig.rootPath = new File(root, "Pictures").getPath();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MoveFileActivity.class)
				.putExtra("filePath", new File(root, "Pictures/a.jpg").getPath());
		MoveFileActivity m = Robolectric.buildActivity(MoveFileActivity.class, i).setup().get();
		idle();
		assertEquals(2, ((ListView) m.findViewById(R.id.listView1)).getCount());
		m.onBackPressed();
		idle();
		assertEquals(4, ((ListView) m.findViewById(R.id.listView1)).getCount());
		assertFalse(m.isFinishing());
		// Moving from the root moves a.jpg out of Pictures into the root.
		m.findViewById(R.id.rlMove).performClick();
		assertTrue(new File(root, "a.jpg").exists());
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());

		AdConfig.rootPath = root.getPath();
		m = Robolectric.buildActivity(MoveFileActivity.class, i).setup().get();
		// At the vault root there is nothing to climb to, so back finishes with RESULT_CANCELED.
		m.onBackPressed();
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());

		AdConfig.rootPath = new File(root, "Gone").getPath(); // a folder removed meanwhile
		m = Robolectric.buildActivity(MoveFileActivity.class, i).setup().get();
		idle();
		// A missing folder gives an empty list with the plain title.
		assertEquals(0, ((ListView) m.findViewById(R.id.listView1)).getCount());
		assertEquals("Move Here...", ((TextView) m.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void aSavedNoteKeepsAnotherNoteOfItsNameAndAFailedSaveStaysOpen() throws Exception {
		// A Shopping.txt already exists, so the saved note keeps its own file name and that file
		// keeps its text.
		write(new File(root, "Files/Shopping.txt"), "keep");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewNoteActivity.class)
				.putExtra("filePath", new File(root, "Files/note.txt").getPath());
		ViewNoteActivity note = Robolectric.buildActivity(ViewNoteActivity.class, i).setup().get();
		((EditText) note.findViewById(R.id.etText)).setText("Shopping list");
		note.findViewById(R.id.rlBtnSave).performClick();
		assertTrue(note.isFinishing());
		assertEquals("keep", new java.util.Scanner(new File(root, "Files/Shopping.txt")).nextLine());
		assertEquals("Shopping list", new java.util.Scanner(new File(root, "Files/note.txt")).nextLine());

		// The parent folder does not exist, so the save fails and the screen stays open without
		// RESULT_OK.
		i.putExtra("filePath", new File(root, "Gone/new.txt").getPath()).putExtra("isnew", true);
		note = Robolectric.buildActivity(ViewNoteActivity.class, i).setup().get();
		((EditText) note.findViewById(R.id.etText)).setText("hello");
		note.findViewById(R.id.rlBtnSave).performClick();
		assertFalse(note.isFinishing());
		assertNotEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
	}

	@Test
	public void anUnlistedFileRestoresToAnotherStorageWithoutAFailure() throws Exception {
		write(new File(root, "doc.pdf"), "x");
		// tmpfs is another file system, so the rename fails and the file is copied out
		File out = java.nio.file.Files.createTempDirectory(java.nio.file.Paths.get("/dev/shm"), "restore").toFile();
		MainActivity a = startVault();
		tap(shown(a), "doc.pdf");
		ViewImageActivity v = Robolectric.buildActivity(ViewImageActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		// Set after the viewer has opened; the unhide action reads the path when it runs.
		AdConfig.restorePath = out.getPath();
		v.findViewById(R.id.btnUnhide).performClick();
		idle();
		assertEquals("x", new java.util.Scanner(new File(out, "doc.pdf")).nextLine());
		assertFalse(new File(root, "doc.pdf").exists());
		// A failed copy would have shown this toast.
		assertFalse(ShadowToast.showedToast("Exception,File Export failed.."));
		// Removes the temporary folder so nothing stays behind in shared memory.
		unnamed.FileMover.deleteFile(out);
	}
}
