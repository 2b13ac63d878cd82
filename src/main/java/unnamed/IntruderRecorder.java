/*
 * Wraps a one-table SQLite database through SQLiteOpenHelper at version 1, so onCreate builds the
 * table on first open. Each method opens the database, runs one statement and closes it, so
 * callers need no setup or teardown. Rows come back ordered by the autoincrement _id, which is
 * insertion order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the record of intruder selfies (picture path, time, app) in a small database, in the
 * order they were taken.
 */
public class IntruderRecorder extends SQLiteOpenHelper {

	static final String TABLE = "intruders";

	public IntruderRecorder(Context context) {
		// Raising the version would call the empty onUpgrade, which leaves the table as it is.
		super(context, "intruders.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, time TEXT, app TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void record(String path, String time, String app) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("time", time);
		values.put("app", app);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	/**
	 * The records, oldest first.
	 */
	public ArrayList<IntruderItem> loadIntruders() {
		ArrayList<IntruderItem> items = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		// The projection order matches the getString indexes below: 0 path, 1 time, 2 app.
		Cursor cursor = db.query(TABLE, new String[]{"path", "time", "app"}, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			items.add(new IntruderItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		db.close();
		return items;
	}

	public void remove(String path) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches by path, so every record sharing that path goes at once; the path is bound as an
		// argument, not joined into the SQL.
		db.delete(TABLE, "path = ?", new String[]{path});
		db.close();
	}
}
