/*
 * Reads and writes hidden-file records through the ContentResolver at MediaUris.CONTENT_URI,
 * mapping each row to and from HiddenFileInfo column by column. Queries go through one helper that
 * returns an empty list on any failure, and single-record lookups take the first match. Inserts,
 * recycling and record removal tell the registered listeners when asked to and then fire
 * notifyChange on the URI; moves and path updates fire only notifyChange. The recycle-bin query
 * filters by the app lock's current mode, building its selection and arguments with two helpers
 * that must be used as a pair.
 */
package app.directory;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.callalin.lock.app.AppLockManager;
import com.callalin.provider.domain.HiddenFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.helper.ExceptionReporter;
import provider.MediaUris;

/**
 * Singleton over the hidden-file table. Active files have state 1; files in the recycle bin -1.
 * Listeners (DirectoryRepository2) hear of files added to or removed from an album.
 */
public class FileDbHelper {
    /**
     * Callbacks for code that keeps per-album data in step with this table; they run on the
     * calling thread right after the database change and before notifyChange.
     */
    public interface FileChangeListener {
        void onDirectoryCountChanged(String directoryId);

        void onFileAdded(String directoryId, String fileId);

        void onFileDeleted(String directoryId, List<String> filePaths);
    }

    /**
     * volatile, so a thread that sees a non-null instance in getInstance also sees it fully built.
     */
    private static volatile FileDbHelper instance;
    /**
     * Copy-on-write, so a listener can be added while another thread is iterating the list during
     * a notification.
     */
    private final List<FileChangeListener> listeners = new CopyOnWriteArrayList<>();

    private FileDbHelper() {
    }

    /**
     * Double-checked locking: the first check keeps later calls free of the lock, and the second
     * check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static FileDbHelper getInstance() {
        if (instance == null) {
            synchronized (FileDbHelper.class) {
                if (instance == null) instance = new FileDbHelper();
            }
        }
        return instance;
    }

    public void addListener(FileChangeListener listener) {
        // A listener already in the list (by equals) is not added again, so it is not called twice
        // per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * Selection part for the current lock mode; a null mode matches rows whose mode is null, empty
     * or the text null, and has no placeholder.
     */
    private static String modeSelection() {
        String mode = AppLockManager.INSTANCE.currentMode();
        if (mode == null) return "(mode IS NULL OR mode = '' OR mode = 'null')";
        return "mode = ?";
    }

    /**
     * Arguments to go with modeSelection: the given ones, then the mode if there is one. With mode
     * "m" and no arguments the result is ["m"], which fills the single ? of "mode = ?"; with a
     * null mode it is the empty array, as modeSelection then has no ?. The mode is appended last,
     * so modeSelection must be the last part of the selection.
     */
    private static String[] withMode(String... args) {
        String mode = AppLockManager.INSTANCE.currentMode();
        if (mode == null) return args;
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = mode;
        return all;
    }

    /**
     * Column names here and in cursorToFile must stay in step; the encrypted flag is stored as 1
     * or 0.
     */
    public ContentValues toContentValues(HiddenFileInfo f) {
        ContentValues v = new ContentValues();
        v.put("file_id", f.getFileId());
        v.put("file_name", f.getFileName());
        v.put("path", f.getPath());
        v.put("src_path", f.getSrc_path());
        v.put("src_dir", f.getSrc_dir());
        v.put("directory", f.getDirectory());
        v.put("destdir_id", f.getDestdir_id());
        v.put("created_time", f.getCreated_time());
        v.put("update_time", f.getUpdate_time());
        v.put("file_size", f.getFileSize());
        v.put("format", f.getFormat());
        v.put("type", f.getType());
        v.put("md5", f.getMd5());
        v.put("is_encrypted", f.isEncrypted() ? 1 : 0);
        v.put("encrypt_key", f.getEncryptKey());
        v.put("url", f.getUrl());
        v.put("thumb_url", f.getThumbUrl());
        v.put("uid", f.getUid());
        v.put("state", f.getState());
        v.put("mode", f.getMode());
        return v;
    }

    /**
     * The cursor must hold every column read here: getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing one, so a narrower projection cannot be mapped with
     * this method.
     */
    public HiddenFileInfo cursorToFile(Cursor c) {
        HiddenFileInfo f = new HiddenFileInfo();
        f.setFileId(c.getString(c.getColumnIndexOrThrow("file_id")));
        f.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
        f.setPath(c.getString(c.getColumnIndexOrThrow("path")));
        f.setSrc_path(c.getString(c.getColumnIndexOrThrow("src_path")));
        f.setSrc_dir(c.getString(c.getColumnIndexOrThrow("src_dir")));
        f.setDirectory(c.getString(c.getColumnIndexOrThrow("directory")));
        f.setDestdir_id(c.getString(c.getColumnIndexOrThrow("destdir_id")));
        f.setCreated_time(c.getString(c.getColumnIndexOrThrow("created_time")));
        f.setUpdate_time(c.getString(c.getColumnIndexOrThrow("update_time")));
        f.setFileSize(c.getLong(c.getColumnIndexOrThrow("file_size")));
        f.setFormat(c.getString(c.getColumnIndexOrThrow("format")));
        f.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        f.setMd5(c.getString(c.getColumnIndexOrThrow("md5")));
        // Any stored value other than 1 reads back as not encrypted.
        f.setEncrypted(c.getInt(c.getColumnIndexOrThrow("is_encrypted")) == 1);
        f.setEncryptKey(c.getString(c.getColumnIndexOrThrow("encrypt_key")));
        f.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        f.setThumbUrl(c.getString(c.getColumnIndexOrThrow("thumb_url")));
        f.setUid(c.getString(c.getColumnIndexOrThrow("uid")));
        f.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        f.setMode(c.getString(c.getColumnIndexOrThrow("mode")));
        return f;
    }

    /**
     * Queries all columns and maps each row; on any exception it reports it and returns the rows
     * read so far, so callers always get a list and cannot tell a failure from no match.
     */
    private List<HiddenFileInfo> query(ContentResolver cr, String selection, String[] args, String order) {
        List<HiddenFileInfo> files = new ArrayList<>();
        Cursor c = null;
        try {
            c = cr.query(MediaUris.CONTENT_URI, null, selection, args, order);
            while (c != null && c.moveToNext()) files.add(cursorToFile(c));
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
        } finally {
            // Closing in finally releases the cursor on success and on failure alike.
            if (c != null) c.close();
        }
        return files;
    }

    /** Adds one file record; listeners hear of it when notify is set. */
    public boolean insertHiddenFile(ContentResolver cr, HiddenFileInfo info, boolean notify) {
        // A record without a creation time gets the current time in milliseconds as text, so it
        // has a value for the created_time ordering of queryFilesInDir.
        if (TextUtils.isEmpty(info.getCreated_time())) info.setCreated_time(String.valueOf(System.currentTimeMillis()));
        // Success means the provider returned a non-null Uri for the new row.
        boolean ok = cr.insert(MediaUris.CONTENT_URI, toContentValues(info)) != null;
        // With notify false neither listeners nor content observers hear of the insert; saveFiles
        // relies on this to send one notification for its whole list.
        if (ok && notify) {
            for (FileChangeListener l : listeners) l.onFileAdded(info.getDestdir_id(), info.getFileId());
            cr.notifyChange(MediaUris.CONTENT_URI, null);
        }
        return ok;
    }

    /** Inserts each file, or updates the record that has its file_id. */
    public void saveFiles(ContentResolver cr, List<HiddenFileInfo> files) {
        for (HiddenFileInfo f : files) {
            // Upsert by file_id: an update that changes no row means the file is new, and it is
            // then inserted.
            int rows = cr.update(MediaUris.CONTENT_URI, toContentValues(f), "file_id = ?", new String[]{f.getFileId()});
            if (rows == 0) insertHiddenFile(cr, f, false);
        }
        // Sent once after the loop, also for an empty list; listeners are not called for any of
        // these rows.
        cr.notifyChange(MediaUris.CONTENT_URI, null);
    }

    /** The record of a file by its id or its cloud url, or null when there is none. */
    public HiddenFileInfo queryHiddenFile(ContentResolver cr, String idOrUrl) {
        if (TextUtils.isEmpty(idOrUrl)) return null;
        // The same value is matched against both file_id and url; with several matches the first
        // row the provider returns wins.
        List<HiddenFileInfo> files = query(cr, "file_id = ? OR url = ?", new String[]{idOrUrl, idOrUrl}, null);
        return files.isEmpty() ? null : files.get(0);
    }

    /** The active files of an album, newest first. */
    public List<HiddenFileInfo> queryFilesInDir(ContentResolver cr, String dirId) {
        // Only state 1, so files in the recycle bin are left out.
        return query(cr, "destdir_id = ? AND state = 1", new String[]{dirId}, "created_time DESC");
    }

    public int countFiles(ContentResolver cr, String dirId) {
        if (TextUtils.isEmpty(dirId)) return 0;
        Cursor c = null;
        try {
            // Only file_id is projected because only the row count is used; 0 comes back for an
            // empty id, a null cursor or an error.
            c = cr.query(MediaUris.CONTENT_URI, new String[]{"file_id"}, "destdir_id = ? AND state = 1", new String[]{dirId}, null);
            return c == null ? 0 : c.getCount();
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
            return 0;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The picture of the album's newest active file, or "" when it has none. */
    public String findCoverPath(ContentResolver cr, String dirId) {
        List<HiddenFileInfo> files = queryFilesInDir(cr, dirId);
        // The first row is the newest by created_time because queryFilesInDir orders descending.
        return files.isEmpty() ? "" : files.get(0).getSafeThumbUrl();
    }

    /** Moves every active file of an album to the recycle bin (state -1). */
    public boolean deleteFilesInDirectory(ContentResolver cr, String dirId, boolean notify) {
        List<String> paths = new ArrayList<>();
        // Paths are read before the update, because afterwards the rows no longer have state 1 and
        // this query would find none.
        for (HiddenFileInfo f : queryFilesInDir(cr, dirId)) paths.add(f.getPath());
        ContentValues v = new ContentValues();
        v.put("state", -1);
        v.put("update_time", String.valueOf(System.currentTimeMillis()));
        // update_time is set to now so the recycle bin, ordered by update_time DESC, lists these
        // files first.
        int rows = cr.update(MediaUris.CONTENT_URI, v, "destdir_id = ? AND state = 1", new String[]{dirId});
        // With notify set, listeners are called even when no row changed, and then receive an
        // empty path list.
        if (notify) {
            for (FileChangeListener l : listeners) l.onFileDeleted(dirId, paths);
            cr.notifyChange(MediaUris.CONTENT_URI, null);
        }
        // True when at least one file was moved to the bin.
        return rows > 0;
    }

    /** The record of one file by its id, in any state, or null. */
    public HiddenFileInfo findHiddenFile(ContentResolver cr, String fileId) {
        if (TextUtils.isEmpty(fileId)) return null;
        List<HiddenFileInfo> files = query(cr, "file_id = ?", new String[]{fileId}, null);
        return files.isEmpty() ? null : files.get(0);
    }

    /** Sets a file's state (1 active, -1 in the recycle bin); listeners hear of it. */
    public boolean setFileState(ContentResolver cr, HiddenFileInfo f, int state) {
        ContentValues v = new ContentValues();
        v.put("state", state);
        v.put("update_time", String.valueOf(System.currentTimeMillis()));
        // The in-memory record and the listeners are touched only when the update changed a row.
        boolean ok = cr.update(MediaUris.CONTENT_URI, v, "file_id = ?", new String[]{f.getFileId()}) > 0;
        if (ok) {
            f.setState(state);
            List<String> paths = new ArrayList<>();
            paths.add(f.getPath());
            // Listeners are told through onFileDeleted whatever the new state is, 1 or -1.
            for (FileChangeListener l : listeners) l.onFileDeleted(f.getDestdir_id(), paths);
            cr.notifyChange(MediaUris.CONTENT_URI, null);
        }
        return ok;
    }

    /** Puts a file into another album. */
    public boolean moveFile(ContentResolver cr, HiddenFileInfo f, String destDirId) {
        ContentValues v = new ContentValues();
        v.put("destdir_id", destDirId);
        v.put("update_time", String.valueOf(System.currentTimeMillis()));
        // Only destdir_id and update_time change; listeners are not called, only content observers
        // are notified.
        boolean ok = cr.update(MediaUris.CONTENT_URI, v, "file_id = ?", new String[]{f.getFileId()}) > 0;
        if (ok) cr.notifyChange(MediaUris.CONTENT_URI, null);
        return ok;
    }

    /** The files in the recycle bin in the current mode. */
    public List<HiddenFileInfo> getRecycledFiles(ContentResolver cr) {
        // withMode() with no arguments yields just the mode, or nothing, to match modeSelection's
        // placeholder.
        return query(cr, "state = -1 AND " + modeSelection(), withMode(), "update_time DESC");
    }

    // ---- media preview, image loading and unhide ----

    /** The record whose thumbnail url is the given one, or null: the lookup after queryHiddenFile. */
    public HiddenFileInfo queryHiddenFileFallback(ContentResolver cr, String url) {
        // Exact match on thumb_url; the first matching row wins.
        List<HiddenFileInfo> files = query(cr, "thumb_url = ?", new String[]{url}, null);
        return files.isEmpty() ? null : files.get(0);
    }

    /** Removes the record of a hidden copy; listeners hear of it when it was the last of a batch. */
    public boolean deleteRecord(ContentResolver cr, String path, boolean isLast) {
        // The record is read before the delete so its album id is still available for the
        // listeners.
        List<HiddenFileInfo> files = query(cr, "path = ?", new String[]{path}, null);
        boolean ok = cr.delete(MediaUris.CONTENT_URI, "path = ?", new String[]{path}) > 0;
        if (ok && isLast) {
            List<String> paths = new ArrayList<>();
            paths.add(path);
            // Listeners get only this one path, not the whole batch; the album id is null when no
            // record was found before the delete.
            for (FileChangeListener l : listeners) l.onFileDeleted(files.isEmpty() ? null : files.get(0).getDestdir_id(), paths);
            cr.notifyChange(MediaUris.CONTENT_URI, null);
        }
        return ok;
    }

    /** Moves one file to the recycle bin (state -1). */
    public boolean recycleFile(ContentResolver cr, HiddenFileInfo info) {
        ContentValues v = new ContentValues();
        v.put("state", -1);
        v.put("update_time", String.valueOf(System.currentTimeMillis()));
        // Same update as setFileState with -1, but the passed object's state field keeps its old
        // value.
        boolean ok = cr.update(MediaUris.CONTENT_URI, v, "file_id = ?", new String[]{info.getFileId()}) > 0;
        if (ok) {
            List<String> paths = new ArrayList<>();
            paths.add(info.getPath());
            for (FileChangeListener l : listeners) l.onFileDeleted(info.getDestdir_id(), paths);
            cr.notifyChange(MediaUris.CONTENT_URI, null);
        }
        return ok;
    }

    /** Writes a downloaded cloud file's local path into its record. */
    public boolean updatePath(ContentResolver cr, HiddenFileInfo info) {
        ContentValues v = new ContentValues();
        v.put("path", info.getPath());
        v.put("file_size", info.getFileSize());
        // Only path and file_size are written; update_time is left as it was, so the file keeps
        // its place in the recycle-bin order.
        boolean ok = cr.update(MediaUris.CONTENT_URI, v, "file_id = ?", new String[]{info.getFileId()}) > 0;
        if (ok) cr.notifyChange(MediaUris.CONTENT_URI, null);
        return ok;
    }
}
