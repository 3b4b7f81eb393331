// Stand-in (test only): the device's media store for authority "media". It serves
// MediaStore.Video.Media.EXTERNAL_CONTENT_URI from an in-memory SQLite table, filled in onCreate by indexing the
// video files under Environment.getExternalStorageDirectory() as the platform's scanner does. Its _data is unique.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;

public class MediaStoreProvider extends ContentProvider {
  static final String TABLE = "video";
  private SQLiteDatabase db;

  @Override public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT UNIQUE, _display_name TEXT,"
        + " bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER, duration INTEGER, resolution TEXT, "
        + MediaStore.Video.Media.SIZE + " INTEGER)"); // SIZE is "_size" on Android
    scan(Environment.getExternalStorageDirectory());
    return true;
  }

  /** Indexes video files under dir; files and folders whose name starts with '.' are skipped (hidden). */
  private void scan(File dir) {
    File[] files = dir.listFiles();
    if (files == null) return;
    for (File f : files) {
      if (f.getName().startsWith(".")) continue;
      if (f.isDirectory()) scan(f);
      else if (f.getName().toLowerCase().matches(".*\\.(mp4|m4v|3gp|3g2|mkv|webm|mov|avi)")) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
        db.insert(TABLE, null, fill(v));
      }
    }
  }

  /** Fills the columns that v lacks from the file at v's _data. */
  static ContentValues fill(ContentValues v) {
    File f = new File(v.getAsString(MediaStore.Video.Media.DATA));
    String name = f.getName();
    int dot = name.lastIndexOf('.');
    String[] m = ShadowMediaMetadataRetriever.probe(f);
    put(v, MediaStore.Video.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
    put(v, MediaStore.Video.Media.DISPLAY_NAME, name);
    put(v, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, f.getParentFile() == null ? null : f.getParentFile().getName());
    put(v, MediaStore.Video.Media.SIZE, f.length());
    put(v, MediaStore.Video.Media.DATE_TAKEN, f.lastModified());
    put(v, MediaStore.Video.Media.DATE_MODIFIED, f.lastModified() / 1000);
    put(v, MediaStore.Video.Media.DURATION, m[0] == null ? null : Long.valueOf(m[0]));
    put(v, MediaStore.Video.Media.RESOLUTION, m[1] == null ? null : m[1] + "x" + m[2]);
    return v;
  }

  private static void put(ContentValues v, String key, Object value) {
    if (v.containsKey(key)) return;
    if (value == null) v.putNull(key);
    else if (value instanceof Long) v.put(key, (Long) value);
    else v.put(key, value.toString());
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    Cursor c = db.query(TABLE, projection, selection, args, null, null,
        sortOrder == null || sortOrder.trim().isEmpty() ? null : sortOrder);
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    ContentValues v = new ContentValues(values);
    if (v.getAsString(MediaStore.Video.Media.DATA) == null) return null;
    // one row per file: an insert for a path already held replaces its row, as on the device
    long id = db.insertWithOnConflict(TABLE, null, fill(v), SQLiteDatabase.CONFLICT_REPLACE);
    if (id < 0) return null;
    Uri row = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    getContext().getContentResolver().notifyChange(row, null);
    return row;
  }

  @Override public int delete(Uri uri, String selection, String[] args) {
    int n = db.delete(TABLE, selection, args);
    if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
    return n;
  }

  @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return db.update(TABLE, values, selection, args);
  }

  @Override public String getType(Uri uri) { return null; }

  @Override public void shutdown() { db.close(); }
}
