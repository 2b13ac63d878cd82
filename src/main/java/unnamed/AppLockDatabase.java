/*
 * A SQLiteOpenHelper for "applock.db" at version 1. Each method opens the database, does one thing
 * and closes it again. The two writers differ only in conflict policy: addApp keeps an existing
 * row, while setLocked overwrites it. getLockedApps returns the packages whose flag is 1.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app lock's store: one row per package with its lock state (1 locked, 0 unlocked).
 */
public class AppLockDatabase extends SQLiteOpenHelper {

	static final String TABLE = "apps";

	public AppLockDatabase(Context context) {
		super(context, "applock.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key on package gives at most one row per package, which is what both
		// conflict policies act on.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (package TEXT PRIMARY KEY, locked INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds the package with the given state; a package already stored keeps its state.
	 */
	public void addApp(String packageName, int locked) {
		ContentValues values = new ContentValues();
		values.put("package", packageName);
		values.put("locked", locked);
		SQLiteDatabase db = getWritableDatabase();
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}

	public void setLocked(String packageName, int locked) {
		ContentValues values = new ContentValues();
		values.put("package", packageName);
		values.put("locked", locked);
		SQLiteDatabase db = getWritableDatabase();
		// REPLACE removes any old row for the package and inserts the new one, so
		// setLocked("com.bt", 1) works whether or not the row existed.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public ArrayList<String> getLockedApps() {
		ArrayList<String> packages = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		// Only rows stored with 1 come back; a package stored with 0 and one never stored are both
		// absent.
		Cursor cursor = db.query(TABLE, new String[]{"package"}, "locked = ?", new String[]{"1"}, null, null, null);
		while (cursor.moveToNext()) {
			packages.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return packages;
	}
}
