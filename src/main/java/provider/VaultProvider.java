/*
 * Serves the album table and the hidden-file table from one SQLite database through a
 * ContentProvider. Each call maps its uri to a table name with the UriMatcher, then passes the
 * caller's projection, selection, values and sort order straight to SQLiteDatabase. No registered
 * uri carries a row id, so rows are picked only by the caller's selection. The helper is built in
 * onCreate, and the database file is opened on the first query or write.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The vault's one content provider: the album table (ProviderContract) and the hidden-file table
 * (MediaUris) in one SQLite database. Callers send their own change notifications.
 */
public class VaultProvider extends ContentProvider {
    static final String TABLE_DIRECTORY = "directory";
    static final String TABLE_HIDDEN_FILE = "hidden_file";

    /**
     * These are the match codes. Any other uri gets NO_MATCH, which makes table() throw.
     */
    private static final int DIRECTORY = 1;
    private static final int HIDDEN_FILE = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Both paths sit under one authority, and ProviderContract reuses it, so the album and
        // hidden-file uris both land in this provider.
        MATCHER.addURI(MediaUris.AUTHORITY, TABLE_DIRECTORY, DIRECTORY);
        MATCHER.addURI(MediaUris.AUTHORITY, TABLE_HIDDEN_FILE, HIDDEN_FILE);
    }

    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database, so creating the provider stays cheap.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * An unregistered uri throws IllegalArgumentException, and the exception reaches whoever
     * called the ContentResolver.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case DIRECTORY:
                return TABLE_DIRECTORY;
            case HIDDEN_FILE:
                return TABLE_HIDDEN_FILE;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The group-by and having clauses are passed as null, so a caller can only filter and
        // sort.
        return dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // For example, the directory uri gives "vnd.android.cursor.dir/directory".
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 when the row is not written, which becomes null here.
        // Otherwise id 7 yields .../hidden_file/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed. A null selection removes every row in the table.
        return dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed, which is 0 when the selection matches nothing.
        return dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // The schema is version 1 in vault.db. onUpgrade runs only once this number is raised
            // above the stored one.
            super(context, "vault.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // state defaults to 1, the value FilePresenter writes back on restore. Times and ids
            // are stored as TEXT, and the flags are integers 0 or 1.
            db.execSQL("CREATE TABLE " + TABLE_DIRECTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dir_id TEXT,"
                    + " dir_name TEXT, file_count INTEGER DEFAULT 0, cover_path TEXT, state INTEGER DEFAULT 1,"
                    + " is_locked INTEGER DEFAULT 0, dir_password TEXT, dir_type TEXT, uid TEXT,"
                    + " sync_to_cloud INTEGER DEFAULT 0, created_date TEXT, updated_date TEXT, parent_dir_id TEXT,"
                    + " mode TEXT)");
            // file_id and path are the two keys FilePresenter matches on. state uses 1 for a
            // visible file, and FileRepository sets -1 for one in the recycle bin.
            db.execSQL("CREATE TABLE " + TABLE_HIDDEN_FILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id TEXT,"
                    + " file_name TEXT, path TEXT, src_path TEXT, src_dir TEXT, directory TEXT, destdir_id TEXT,"
                    + " created_time TEXT, update_time TEXT, file_size INTEGER DEFAULT 0, format TEXT,"
                    + " type INTEGER DEFAULT 0, md5 TEXT, is_encrypted INTEGER DEFAULT 0, encrypt_key TEXT, url TEXT,"
                    + " thumb_url TEXT, uid TEXT, state INTEGER DEFAULT 1, mode TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
