/*
 * Reads and writes directory rows through a ContentResolver at ProviderContract.CONTENT_URI,
 * turning cursor rows into DirectoryInfo objects with cursorToDirectory and DirectoryInfo objects
 * back into column values with toContentValues. The listing queries (the two loaders,
 * queryAllFolder, queryRootFolders, querySubDirectories, countSubdirectories,
 * queryDirectoryByName) keep only state 1 rows and add a condition on the mode column built from
 * AppLockManager's current mode. Lookups by id or uid and the update methods match a dir_id in
 * every mode. One shared instance registers itself with FileDbHelper when it is built, so file
 * added, deleted and count callbacks recompute the stored cover path and fire a change
 * notification on the directory URI. The file_count column, exposed as the remote-only count, is
 * reset once by migrateRemoteOnlyCount, and setRemoteOnlyCount runs that check before every write.
 */
package app.directory;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.callalin.application.SneakerApplication;
import com.callalin.lock.app.AppLockManager;
import com.callalin.provider.domain.DirectoryInfo;
import com.callalin.provider.domain.HiddenFileInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import provider.ProviderContract;
import app.helper.PreferUtil;
import app.helper.ExceptionReporter;
import app.helper.PreferenceStore;
import app.helper.SneakerUtils;

public class DirectoryRepository2 implements FileDbHelper.FileChangeListener {
    private final String tag = getClass().getSimpleName();
    /**
     * Set by migrateRemoteOnlyCount once the one-time file_count reset has been checked in this
     * process, so later calls skip the preference read.
     */
    private volatile boolean migrated = false;
    /**
     * Every query, update, insert and notification here uses this single URI, so an observer
     * registered on it sees changes to any directory.
     */
    private static final Uri dirUri = ProviderContract.CONTENT_URI;
    private static volatile DirectoryRepository2 instance = null;
    /**
     * Monitor for getInstance only; the instance methods marked synchronized lock on the instance
     * itself instead.
     */
    private static final Object lock = new Object();

    /**
     * Private and reached only from getInstance under the lock, so the listener registration
     * happens once and each FileDbHelper event reaches this repository once.
     */
    private DirectoryRepository2() {
        FileDbHelper.getInstance().addListener(this);
    }

    /**
     * Takes the lock on every call rather than checking first, so concurrent first callers still
     * build exactly one instance.
     */
    public static DirectoryRepository2 getInstance() {
        synchronized (lock) {
            if (instance == null) instance = new DirectoryRepository2();
        }
        return instance;
    }

    /**
     * Returns the SQL condition fragment for the current app mode.
     * Null-mode entries are matched only when we're also in null/empty mode.
     */
    private static String modeSelection() {
        // A null current mode matches rows whose mode is SQL NULL, empty, or the literal text
        // 'null'. Any other mode is written into the SQL as a quoted literal and not as a '?'
        // argument, so the callers' selectionArgs arrays need no extra entry. Example: mode "work"
        // yields "mode = 'work' ".
        String mode = AppLockManager.INSTANCE.currentMode();
        if (mode == null) return "(mode IS NULL OR mode = '' OR mode = 'null') ";
        return "mode = '" + mode + "' ";
    }

    /**
     * Joins the caller's selection and the mode condition with AND, or returns the mode condition
     * alone when the selection is null or empty. Example: "state = 1" in mode "work" becomes
     * "state = 1 AND mode = 'work' ".
     */
    private static String appendModeFilter(String selection) {
        String modeCondition = modeSelection();
        if (TextUtils.isEmpty(selection)) return modeCondition;
        return selection + " AND " + modeCondition;
    }

    // ═══════════════════════════════════════════════════════════════
    // QUERY
    // ═══════════════════════════════════════════════════════════════

    public CursorLoader createDirectoryLoader(Context context) {
        // Root folders are live rows (state 1) with a non-empty dir_id whose parent id is missing
        // in any of its three stored forms: NULL, empty, or the text 'null'.
        String selection = "state = ? AND dir_id IS NOT NULL AND dir_id != '' AND (parent_dir_id IS NULL OR parent_dir_id = '' OR parent_dir_id = 'null')";
        String[] selectionArgs = {String.valueOf(1)};
        SneakerUtils.logMessage(tag, "createDirectoryCursorLoader: mode = " + AppLockManager.INSTANCE.currentMode());
        // The mode filter is built here, when the loader is created, so the loader keeps the mode
        // current at creation; after a mode switch a new loader is needed to see the other mode's
        // rows.
        return new CursorLoader(context, ProviderContract.CONTENT_URI, null, appendModeFilter(selection), selectionArgs, "created_date ASC");
    }

    public CursorLoader createSubDirectoryLoader(Context context, String parentDirId) {
        String selection = "state = ? AND dir_id IS NOT NULL AND dir_id != '' AND parent_dir_id = ?";
        // parentDirId is bound to the second placeholder; the mode condition adds no placeholder,
        // so the two arguments stay in order.
        String[] selectionArgs = {String.valueOf(1), parentDirId};
        return new CursorLoader(context, ProviderContract.CONTENT_URI, null, appendModeFilter(selection), selectionArgs, "created_date ASC");
    }

    /**
     * Matches dir_id only, with no state or mode filter, so a row marked -1 or belonging to
     * another mode is still returned. Gives the first row the provider returns, or null when none
     * matches or reading fails; saveDirectoryForMode uses this to choose between insert and
     * update.
     */
    public DirectoryInfo queryFolderById(ContentResolver contentResolver, String dirId) {
        String selection = "dir_id = ? ";
        String[] selectionArgs = {dirId};
        // The query runs before the try block, so an exception thrown by the provider here reaches
        // the caller instead of being reported.
        Cursor cursor = contentResolver.query(dirUri, null, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                SneakerUtils.logMessage(tag, " queryFolderById cursor is not null for dirId " + dirId);
                if (cursor.moveToFirst()) {
                    return cursorToDirectory(cursor);
                }
            } else {
                SneakerUtils.logMessage(tag, " queryFolderById cursor is null or empty for dirId " + dirId);
            }
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
        } finally {
            // Runs even on the early return from inside the try, so the cursor is closed on every
            // path.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public List<DirectoryInfo> queryAllFolder(ContentResolver contentResolver) {
        // The state condition is a literal instead of a placeholder, which is why the query below
        // passes null for selectionArgs.
        String selection = appendModeFilter("state = 1");
        Cursor c = contentResolver.query(dirUri, null, selection, null, "created_date ASC");
        List<DirectoryInfo> ls = new ArrayList<>();
        // Keeps only the first row for each dir_id and drops rows with an empty dir_id. Because
        // rows arrive ordered by created_date ascending, the oldest row wins: rows (A, 100), (B,
        // 150), (A, 200) give [A at 100, B].
        Set<String> seen = new HashSet<>();
        try {
            if (c != null && c.getCount() > 0) {
                SneakerUtils.logMessage(tag, " queryAllFolder cursor is not null for current mode");
                while (c.moveToNext()) {
                    DirectoryInfo directory = cursorToDirectory(c);
                    if (directory != null) {
                        String key = directory.getDirId();
                        if (!TextUtils.isEmpty(key) && !seen.contains(key)) {
                            seen.add(key);
                            ls.add(directory);
                        }
                    }
                }
            } else {
                SneakerUtils.logMessage(tag, " queryAllFolder cursor is null or empty for current mode");
            }
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
        } finally {
            if (c != null) c.close();
        }
        return ls;
    }

    /**
     * Same selection as createDirectoryLoader, but run at once and returned as a deduplicated list
     * instead of a loader.
     */
    public List<DirectoryInfo> queryRootFolders(ContentResolver contentResolver) {
        String selection = "state = ? AND dir_id IS NOT NULL AND dir_id != '' AND (parent_dir_id IS NULL OR parent_dir_id = '' OR parent_dir_id = 'null')";
        String[] selectionArgs = {String.valueOf(1)};
        selection = appendModeFilter(selection);

        Cursor c = contentResolver.query(dirUri, null, selection, selectionArgs, "created_date ASC");
        List<DirectoryInfo> ls = new ArrayList<>();
        // Same first-row-per-dir_id rule as queryAllFolder, applied in created_date order.
        Set<String> seen = new HashSet<>();
        try {
            if (c != null && c.getCount() > 0) {
                SneakerUtils.logMessage(tag, " queryRootFolders cursor is not null for current mode");
                while (c.moveToNext()) {
                    DirectoryInfo directory = cursorToDirectory(c);
                    if (directory != null) {
                        String key = directory.getDirId();
                        if (!TextUtils.isEmpty(key) && !seen.contains(key)) {
                            seen.add(key);
                            ls.add(directory);
                        }
                    }
                }
            } else {
                SneakerUtils.logMessage(tag, " queryRootFolders cursor is null or empty for current mode");
            }
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
        } finally {
            if (c != null) c.close();
        }
        return ls;
    }
    public List<DirectoryInfo> querySubDirectories(ContentResolver contentResolver, String parentDirId) {
        List<DirectoryInfo> ls = new ArrayList<>();
        // Returns an empty, mutable list without querying when the resolver is null or the parent
        // id is null or empty.
        if (contentResolver == null || TextUtils.isEmpty(parentDirId)) {
            Log.w(tag, "querySubDirectories called with null resolver or empty parentDirId.");
            return ls;
        }
        String selection = "state = ? AND dir_id IS NOT NULL AND dir_id != '' AND parent_dir_id = ?";
        String[] selectionArgs = {String.valueOf(1), parentDirId};
        selection = appendModeFilter(selection); // Append current mode filter
        Cursor c = null;
        Set<String> seen = new HashSet<>(); // To avoid duplicate subdirectories if any

        try {
            // Unlike the other list queries, the query call sits inside the try, so a provider
            // exception is logged and reported and the list gathered so far is returned.
            c = contentResolver.query(ProviderContract.CONTENT_URI, null, selection, selectionArgs, "created_date ASC");
            if (c != null && c.getCount() > 0) {
                SneakerUtils.logMessage(tag, "querySubDirectories found " + c.getCount() + " subdirectories for parent " + parentDirId + " in current mode.");
                while (c.moveToNext()) {
                    DirectoryInfo directory = cursorToDirectory(c);
                    if (directory != null) {
                        String key = directory.getDirId();
                        if (!TextUtils.isEmpty(key) && !seen.contains(key)) {
                            seen.add(key);
                            ls.add(directory);
                        }
                    }
                }
            } else {
                SneakerUtils.logMessage(tag, "querySubDirectories cursor is null or empty for parent " + parentDirId + " in current mode.");
            }
        } catch (Exception e) {
            Log.e(tag, "Error querying subdirectories for parent: " + parentDirId, e);
            ExceptionReporter.reportException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ls;
    }
    public int getSubdirectoryCount(ContentResolver contentResolver, String parentDirId) {
        // This method can simply call countSubdirectories with null for excludeDirId
        return countSubdirectories(contentResolver, parentDirId, null);
    }

    /**
     * Counts cursor rows, so two rows sharing one dir_id count twice, unlike querySubDirectories,
     * which deduplicates. Example: parent "p1", exclude "d9", null mode gives "parent_dir_id = ?
     * AND state = ? AND dir_id IS NOT NULL AND dir_id != ? AND dir_id != ? AND (mode IS NULL OR
     * ...)" with arguments ["p1", "1", "", "d9"].
     */
    public int countSubdirectories(ContentResolver contentResolver, String parentDirId, String excludeDirId) {
        if (TextUtils.isEmpty(parentDirId)) {
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgsList = new ArrayList<>();

            selection.append("parent_dir_id = ? AND ");
            selectionArgsList.add(parentDirId);
            selection.append("state = ? AND ");
            selectionArgsList.add(String.valueOf(1));
            selection.append("dir_id IS NOT NULL AND ");
            selection.append("dir_id != ?");
            // Empty-string comparison is bound as an argument here, while the other queries write
            // '' inline; either way rows with an empty dir_id are excluded.
            selectionArgsList.add("");
            if (!TextUtils.isEmpty(excludeDirId)) {
                selection.append(" AND dir_id != ?");
                selectionArgsList.add(excludeDirId);
            }
            String selectionStr = appendModeFilter(selection.toString());
            String[] selectionArgs = selectionArgsList.toArray(new String[0]);

            // Only dir_id is projected because only the row count is read; this cursor could not
            // be passed to cursorToDirectory, which requires the full column set.
            cursor = contentResolver.query(dirUri, new String[]{"dir_id"}, selectionStr, selectionArgs, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Log.e(tag, "Error querying subdirectory count: " + e.getMessage());
            ExceptionReporter.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Live rows with sync_to_cloud 0 in every mode, with no ordering and no deduplication by
     * dir_id.
     */
    public List<DirectoryInfo> queryNotUploadedFolders(ContentResolver contentResolver) {
        String selection = "sync_to_cloud = ? AND state = ? ";
        String[] selectionArgs = {String.valueOf(0), String.valueOf(1)};
        Cursor c = contentResolver.query(dirUri, null, selection, selectionArgs, null);
        List<DirectoryInfo> ls = new ArrayList<>();
        try {
            if (c != null && c.getCount() > 0) {
                SneakerUtils.logMessage(tag, " queryNotUploadedFolder cursor is not null ");
                while (c.moveToNext()) ls.add(cursorToDirectory(c));
            } else {
                SneakerUtils.logMessage(tag, " queryNotUploadedFolder cursor is null ");
            }
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
        } finally {
            if (c != null) c.close();
        }
        return ls;
    }

    /**
     * Returns rows of every state, including those marked -1, and every mode; only rows without a
     * dir_id are left out.
     */
    public List<DirectoryInfo> queryAllFoldersAllStates(ContentResolver contentResolver) {
        String selection = "dir_id IS NOT NULL AND dir_id != ''";
        Cursor c = contentResolver.query(dirUri, null, selection, null, "created_date ASC");
        List<DirectoryInfo> ls = new ArrayList<>();
        try {
            if (c != null && c.getCount() > 0) {
                SneakerUtils.logMessage(tag, " queryAllFolderAllStates cursor is not null for current mode");
                while (c.moveToNext()) ls.add(cursorToDirectory(c));
            } else {
                SneakerUtils.logMessage(tag, " queryAllFolderAllStates cursor is null or empty for current mode");
            }
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
        } finally {
            if (c != null) c.close();
        }
        return ls;
    }

    public DirectoryInfo queryDirectoryByName(ContentResolver contentResolver, String directoryName) {
        if (contentResolver == null || TextUtils.isEmpty(directoryName)) {
            return null;
        }
        // The mode condition adds no placeholder, so the name and state arguments below still line
        // up with the two '?' marks.
        String selection = "dir_name = ? AND state = ?";
        selection = appendModeFilter(selection);
        String[] selectionArgs = {directoryName, String.valueOf(1)};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(dirUri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToDirectory(cursor);
            }
        } catch (Exception e) {
            // Failures here are only logged, not passed to ExceptionReporter, and the method falls
            // through to return null.
            Log.e(tag, "Error querying directory by name: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * Query directories by UID across all modes.
     */

    public List<DirectoryInfo> queryDirsByUid(ContentResolver cr, String uid) {
        if (TextUtils.isEmpty(uid)) {
            Log.w(tag, "queryDirsByUid called with empty or null uid.");
            return new ArrayList<>();
        }
        String selection = "uid = ?";
        // No mode filter here
        String[] selectionArgs = {uid};
        List<DirectoryInfo> dirs = new ArrayList<>();
        Cursor c = cr.query(dirUri, null, selection, selectionArgs, "created_date ASC");
        try {
            if (c != null && c.getCount() > 0) {
                SneakerUtils.logMessage(tag, "queryDirsByUid: Found " + c.getCount() + " dirs for uid: " + uid);
                while (c.moveToNext()) dirs.add(cursorToDirectory(c));
            } else {
                SneakerUtils.logMessage(tag, "queryDirsByUid: No dirs found for uid: " + uid + " or cursor is null.");
            }
        } catch (Exception e) {
            Log.e(tag, "Error querying dirs by UID: " + uid, e);
            ExceptionReporter.reportException(e);
        } finally {
            if (c != null) c.close();
        }
        return dirs;
    }
    /**
     * Columns read with getColumnIndexOrThrow must be in the cursor, or it throws
     * IllegalArgumentException; parent_dir_id and mode are optional and left null when absent. The
     * caller must already have positioned the cursor on a row. A null cursor yields an empty
     * DirectoryInfo rather than null, so callers' null checks on the result never fail.
     */
    public DirectoryInfo cursorToDirectory(Cursor cursor) {
        DirectoryInfo directory = new DirectoryInfo();
        if (cursor != null) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String dirName = cursor.getString(cursor.getColumnIndexOrThrow("dir_name"));
            String dirId = cursor.getString(cursor.getColumnIndexOrThrow("dir_id"));
            int fileCountIndex = cursor.getColumnIndexOrThrow("file_count");
            int fileCount = cursor.getInt(fileCountIndex);
            String coverPath = cursor.getString(cursor.getColumnIndexOrThrow("cover_path"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
            // Only the stored value 1 maps to true; 0, NULL (read as 0) and any other number map
            // to false. sync_to_cloud below follows the same rule.
            boolean locked = cursor.getInt(cursor.getColumnIndexOrThrow("is_locked")) == 1;
            String password = cursor.getString(cursor.getColumnIndexOrThrow("dir_password"));
            String dirType = cursor.getString(cursor.getColumnIndexOrThrow("dir_type"));
            String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            boolean syncToCloud = cursor.getInt(cursor.getColumnIndexOrThrow("sync_to_cloud")) == 1;
            String createdDate = cursor.getString(cursor.getColumnIndexOrThrow("created_date"));
            String parentDirId = null;
            int parentDirIdColIndex = cursor.getColumnIndex("parent_dir_id");
            if (parentDirIdColIndex != -1) {
                parentDirId = cursor.getString(parentDirIdColIndex);
            }

            // Retrieve mode from cursor
            String mode = null;
            int modeColIndex = cursor.getColumnIndex("mode");
            if (modeColIndex != -1) {
                mode = cursor.getString(modeColIndex);
            }

            directory.setId(id);
            directory.setCoverUrl(coverPath);
            directory.setDirId(dirId);
            directory.setDirectoryName(dirName);
            // file_count is the column behind the remote-only count written by setRemoteOnlyCount.
            directory.setRemoteOnlyCount(fileCount);
            directory.setState(state);
            directory.setLocked(locked);
            directory.setDirectoryType(dirType);
            directory.setDirPassword(password);
            directory.setUid(uid);
            directory.setSyncToCloud(syncToCloud);
            directory.setCreatedDate(createdDate);
            directory.setParentDirId(parentDirId); // Set parentDirId
            directory.setMode(mode); // Set mode from cursor
        }
        return directory;
    }

    // ═══════════════════════════════════════════════════════════════
    // INSERT OR UPDATE — MODE-AWARE
    // ═══════════════════════════════════════════════════════════════
    public boolean saveDirectory(ContentResolver contentResolver, DirectoryInfo info, boolean notifyChange) {
        // Delegates with isImporting set to true; the row's own mode, not the current app mode,
        // decides which row is updated.
        return saveDirectoryForMode(contentResolver, info, notifyChange, true);
    }

    public boolean saveDirectoryForMode(ContentResolver contentResolver, DirectoryInfo info, boolean notifyChange, boolean isImporting) {
        String targetMode = info.getMode(); // Use the directory's own mode, not the current app mode

        // Check whether an entry with this dir_id exists in any mode
        DirectoryInfo existingSpecificEntry = queryFolderById(contentResolver, info.getDirId());

        boolean exists = existingSpecificEntry != null;
        // toContentValues leaves out created_date, cover_path and file_count, so an update keeps
        // those columns as they are.
        ContentValues v = toContentValues(info);

        boolean result;
        if (!exists) {
            // Explicitly set created_date for new records
            if (TextUtils.isEmpty(info.getCreatedDate())) {
                v.put("created_date", System.currentTimeMillis());
            } else {
                v.put("created_date", info.getCreatedDate());
            }

            if (TextUtils.isEmpty(info.getUid())) {
                Log.w(tag, "Inserting directory without UID: " + info.getDirId());
            }
            // The insert counts as successful whenever the provider returns a non-null URI.
            Uri uri = contentResolver.insert(dirUri, v);
            result = uri != null;
            SneakerUtils.logMessage(tag, " insert new entry for mode " + targetMode + " result: " + result);
        } else {
            // Update existing record
            v.put("updated_date", System.currentTimeMillis());

            // Use the specific mode for the update
            String whereClause = "dir_id = ? AND " + (targetMode == null ? "(mode IS NULL OR mode = '' OR mode = 'null')" : "mode = ?");
            // One argument when the mode is null, because that branch has no '?', and two
            // otherwise, matching the placeholders in whereClause.
            String[] whereArgs = targetMode == null ?
                new String[]{info.getDirId()} :
                new String[]{info.getDirId(), targetMode};

            int rows = contentResolver.update(dirUri, v, whereClause, whereArgs);
            result = rows > 0;
            SneakerUtils.logMessage(tag, " update existing entry for mode " + targetMode + " result: " + result);
        }

        if (notifyChange) {
            // Notifies whether or not the insert or update succeeded, with syncToNetwork set to
            // false.
            contentResolver.notifyChange(dirUri, null, false);
        }
        if (result) {
            SneakerUtils.logMessage(tag, " insert or update success for mode " + targetMode);
        }
        return result;
    }

    /**
     * Synchronized on the instance, so concurrent first callers do not both run the reset. The
     * preference key keeps the reset to once per install, and the in-memory flag avoids reading
     * the preference on every call afterwards.
     */
    public synchronized void migrateRemoteOnlyCount(ContentResolver cr) {
        if (migrated) return;

        PreferenceStore pref = PreferenceStore.getInstance();
        boolean done = pref.getBoolean("dir_remote_only_count_migrated", false);
        if (!done) {
            ContentValues v = new ContentValues();
            v.put("file_count", 0);
            // A null where clause updates every row in every mode and state, setting all counts to
            // 0.
            int rows = cr.update(dirUri, v, null, null);
            SneakerUtils.logMessage(tag, "migrateRemoteOnlyCount reset rows=" + rows);
            // Written only after the update returns; if the update throws, neither the preference
            // nor the flag is set, so the next call tries the reset again.
            pref.putBoolean("dir_remote_only_count_migrated", true);
        }
        migrated = true;
    }

    /**
     * Booleans become 1 or 0 to match the check in cursorToDirectory; a null mode or parent id is
     * stored as SQL NULL.
     */
    public ContentValues toContentValues(DirectoryInfo directory) {
        ContentValues v = new ContentValues();
        v.put("dir_id", directory.getDirId());
        v.put("dir_name", directory.getDirectoryName());
        v.put("state", directory.getState());
        v.put("dir_password", directory.getDirPassword());
        v.put("dir_type", directory.getDirectoryType());
        v.put("uid", directory.getUid());
        v.put("sync_to_cloud", directory.isSyncToCloud() ? 1 : 0);
        v.put("is_locked", directory.isLocked() ? 1 : 0);
        v.put("mode", directory.getMode());
        v.put("parent_dir_id", directory.getParentDirId());
        return v;

    }

    public boolean setRemoteOnlyCount(ContentResolver cr, String dirId, int remoteOnlyCount, boolean notify) {
        // Ensure migration ran
        migrateRemoteOnlyCount(cr);
        ContentValues v = new ContentValues();
        // Negative counts are stored as 0; for example -3 becomes 0. The log line below shows the
        // value as passed in, before clamping.
        v.put("file_count", Math.max(0, remoteOnlyCount));
        // Updates the row for this dir_id in every mode, in any state.
        int rows = cr.update(dirUri, v, "dir_id = ?", new String[]{dirId});
        boolean ok = rows > 0;
        SneakerUtils.logMessage(tag, " update remoteOnlyCount=" + remoteOnlyCount + " for dirId " + dirId + ": " + ok);
        if (notify) cr.notifyChange(dirUri, null);
        return ok;
    }

    /**
     * Synchronized on the same instance as migrateRemoteOnlyCount, so two decrements through this
     * repository do not read the same old count and lose one of the subtractions. Example: stored
     * 5, removed 7 gives 5 - 7 = -2, which setRemoteOnlyCount stores as 0; a stored 0 is left
     * untouched.
     */
    public synchronized void decrementRemoteOnlyCount(ContentResolver cr, String dirId, int removed) {
        if (TextUtils.isEmpty(dirId) || removed <= 0) return;
        DirectoryInfo dir = queryFolderById(cr, dirId);
        if (dir != null && dir.getRemoteOnlyCount() > 0) {
            setRemoteOnlyCount(cr, dirId, dir.getRemoteOnlyCount() - removed, false);
        }
    }

    /**
     * True when any row in any mode has this dir_id with state -1, the value deleteDirectory
     * writes.
     */
    public boolean hasDeletedDirectory(ContentResolver cr, String dirId) {
        String selection = "dir_id = ? AND state = ? ";
        String[] selectionArgs = {dirId, String.valueOf(-1)};
        Cursor c = cr.query(dirUri, new String[]{"dir_id"}, selection, selectionArgs, null);
        try {
            if (c != null && c.getCount() > 0) return true;
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
        } finally {
            if (c != null) c.close();
        }
        return false;
    }

    /**
     * Rows are kept and marked with state -1 rather than removed. Order: the directory's files
     * first, then its own state in every mode, then each child still at state 1, recursively with
     * notify false so only the outermost call fires one notification. The result reflects only
     * this directory's state update, not its children's.
     */
    public boolean deleteDirectory(ContentResolver cr, String dirId, boolean notify) {
        SneakerUtils.logMessage(tag, "Logically deleting dirId: " + dirId + " across all modes.");
        FileDbHelper.getInstance().deleteFilesInDirectory(cr, dirId, false); // Delete files across all modes

        boolean stateUpdated = updateDirStateAllModes(cr, dirId, -1, false);

        // Children are looked up in every mode. Requiring state 1 means a directory already marked
        // -1 is not visited again, so a parent link pointing back up the chain does not recurse
        // forever.
        String selection = "parent_dir_id = ? AND state = ? AND dir_id IS NOT NULL AND dir_id != ''";
        String[] selectionArgs = {dirId, String.valueOf(1)};
        Cursor subCursor = null;
        try {
            subCursor = cr.query(dirUri, null, selection, selectionArgs, null);
            if (subCursor != null && subCursor.moveToFirst()) {
                SneakerUtils.logMessage(tag, "Found " + subCursor.getCount() + " subdirectories to delete recursively.");
                do {
                    DirectoryInfo subDir = cursorToDirectory(subCursor);
                    // Each child runs the whole sequence, so grandchildren and their files are
                    // handled before the loop moves to the next child.
                    deleteDirectory(cr, subDir.getDirId(), false); // Pass notify as false
                } while (subCursor.moveToNext());
            } else {
                SneakerUtils.logMessage(tag, "No subdirectories found to delete recursively.");
            }
        } catch (Exception e) {
            Log.e(tag, "Error deleting subdirectories: " + e.getMessage());
            ExceptionReporter.reportException(e);
        } finally {
            if (subCursor != null) subCursor.close();
        }

        if (notify) {
            cr.notifyChange(dirUri, null); // Notify only if specified
        }
        return stateUpdated;
    }

    public boolean existsDirectory(ContentResolver cr, String dirId) {
        // String.valueOf turns a null dirId into the text "null", so a null id matches rows whose
        // dir_id is stored as that text. Matches any state and any mode.
        Cursor c = cr.query(dirUri, null, "dir_id = ?", new String[]{String.valueOf(dirId)}, null);
        try {
            if (c != null && c.getCount() > 0) return true;
        } catch (Exception e) {
            ExceptionReporter.reportException(e);
        } finally {
            if (c != null) c.close();
        }
        return false;
    }

    /**
     * Changes every row with this dir_id, whatever its mode or uid, and stamps updated_date.
     */
    public boolean updateDirStateAllModes(ContentResolver cr, String dirId, int state, boolean notify) {
        ContentValues vs = new ContentValues();
        vs.put("state", state);
        vs.put("updated_date", System.currentTimeMillis());
        String whereClause = "dir_id = ?";
        String[] whereArgs = {dirId};
        int rows = cr.update(dirUri, vs, whereClause, whereArgs);
        SneakerUtils.logMessage(tag, "updateDirState for dir " + dirId + " (all modes) to state " + state + ". Result count: " + rows);
        if (notify) cr.notifyChange(dirUri, null); // Notify if true
        return rows > 0;
    }

    /**
     * Update directory state for a specific user's directory across all modes.
     * If uid or dirId is empty, or if no row matches that user and directory, it will fail.
     */
    public boolean updateDirStateByUid(ContentResolver cr, String uid, String dirId, int state, boolean notify) {
        // Like updateDirStateAllModes, but limited to rows that also carry this uid; both values
        // must be non-empty or nothing is updated.
        if (TextUtils.isEmpty(dirId) || TextUtils.isEmpty(uid)) {
            Log.w(tag, "updateDirStateByUidAndDirId called with empty dirId or uid.");
            return false;
        }

        ContentValues vs = new ContentValues();
        vs.put("state", state);
        vs.put("updated_date", System.currentTimeMillis());

        String whereClause = "dir_id = ? AND uid = ?" ;
        String[] whereArgs = {dirId, uid} ;

        int rows = cr.update(dirUri, vs,whereClause, whereArgs);
        if (notify) cr.notifyChange(dirUri, null);
        SneakerUtils.logMessage(tag, "updateDirStateByUidAndDirId for dir " + dirId + ", user " + uid +" to state " + state + ". Result count: " + rows);
        return rows > 0;
    }
    /**
     * Also overwrites uid on every row with this dir_id in every mode; a null uid is stored as SQL
     * NULL.
     */
    public boolean updateDirSyncState(ContentResolver cr, String dirId, String uid, int isSyncToCloud, boolean notify) {
        ContentValues vs = new ContentValues();
        vs.put("sync_to_cloud", isSyncToCloud);
        vs.put("uid", uid);
        vs.put("updated_date", System.currentTimeMillis());
        String selection = "dir_id = ?";
        String[] selectionArgs = {dirId};
        int rows = cr.update(dirUri, vs, selection, selectionArgs);
        SneakerUtils.logMessage(tag, "updateDirSyncState for dir " + dirId + " to state " + isSyncToCloud + ". Result count: " + rows);
        if (notify) cr.notifyChange(dirUri, null); // Notify if true
        return rows > 0;
    }

    /**
     * Reads only live rows. Returns "" when no row matches or reading fails, and can return null
     * when the column itself is NULL; onFileDeleted and onDirectoryFilesChanged compare this value
     * against file paths.
     */
    public String getCoverPath(ContentResolver cr, String dirId) {
        String selection = "dir_id = ? AND state = ? ";
        String[] selectionArgs = {dirId, String.valueOf(1)};
        Cursor c = cr.query(dirUri, new String[]{"cover_path"}, selection, selectionArgs, null);
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                return c.getString(c.getColumnIndexOrThrow("cover_path"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return "";
    }

    /**
     * Writes the cover to the row for this dir_id in every mode and state.
     */
    public boolean updateCoverPath(ContentResolver cr, String dirId, String coverPath, boolean notify) {
        ContentValues vs = new ContentValues();
        vs.put("cover_path", coverPath);
        int rows = cr.update(dirUri, vs, "dir_id = ?", new String[]{dirId});
        boolean ok = rows > 0;
        SneakerUtils.logMessage(tag, " update cover result for dirId " + dirId + " (all modes): " + ok);
        if (notify) cr.notifyChange(dirUri, null);
        return ok;
    }

    /**
     * The lock flag follows the password: a null or empty password stores 0 together with that
     * value, so clearing the password also unlocks; any other password stores 1.
     */
    public void updateDirectoryLock(ContentResolver cr, String dirId, String password, boolean shouldNotify) {
        SneakerUtils.logMessage(tag,"update DirectoryLock for dirId: " + dirId);
        ContentValues values = new ContentValues();
        values.put("dir_password", password);
        values.put("is_locked", (!TextUtils.isEmpty(password) ? 1 : 0));
        int rows = cr.update(dirUri, values, "dir_id = ? ", new String[]{dirId});
        boolean success = rows > 0;
        SneakerUtils.logMessage(tag," update password result = " + success);
        if (shouldNotify) cr.notifyChange(dirUri, null);
    }

    /**
     * The notification targets the whole directory URI, not a per-directory URI, so every observer
     * of any directory is told.
     */
    public void notifyDirChanged(ContentResolver cr, String dirId, boolean notify) {
        if (notify) cr.notifyChange(dirUri, null);
    }

    /**
     * Asks FileDbHelper for a new cover path and stores it without notifying; callers fire the
     * notification after this returns, so observers read the new cover.
     */
    public void refreshCover(ContentResolver cr, String dirId) {
        SneakerUtils.logMessage(tag, "update Coder");
        String path = FileDbHelper.getInstance().findCoverPath(cr, dirId);
        SneakerUtils.logMessage(tag, "new cover =" + path);
        updateCoverPath(cr, dirId, path, false);
    }

    /**
     * Kept in preferences under "cover_url" followed by the id, separate from the cover_path
     * column; for id "42" the key is "cover_url42".
     */
    public void saveCoverUrl(String dirId, String url) {
        PreferUtil.putString("cover_url" + dirId, url);
    }

    public String getCoverUrl(String dirId) {
        return PreferUtil.getString("cover_url" + dirId, SneakerApplication.getInstance());
    }

    /**
     * Clears the preference cover only when it equals the file's path, thumbnail URL or URL, then
     * recomputes the cover_path column. No change notification is sent here.
     */
    public void clearCoverIfMatches(HiddenFileInfo fileInfo, Context context) {
        String currentCover = DirectoryRepository2.getInstance().getCoverUrl(fileInfo.getDestdir_id());
        if (TextUtils.equals(currentCover, fileInfo.getPath()) || TextUtils.equals(currentCover, fileInfo.getThumbUrl()) ||
                TextUtils.equals(currentCover, fileInfo.getUrl())) {
            DirectoryRepository2.getInstance().saveCoverUrl(fileInfo.getDestdir_id(), "");
            DirectoryRepository2.getInstance().refreshCover(context.getContentResolver(), fileInfo.getDestdir_id());
        }
    }

    public void onDirectoryUpdated(ContentResolver cr, String dirId, String uid) {
        if (TextUtils.isEmpty(dirId)) return;
        // Cover first, then notify, so observers that reload see the new cover.
        refreshCover(cr, dirId);
        notifyDirChanged(cr, dirId, true);
    }

    public void onDirectoryFilesChanged(ContentResolver cr, String dirId, List<String> paths) {
        if (TextUtils.isEmpty(dirId)) return;
        String cover = getInstance().getCoverPath(cr, dirId);
        // A null or empty path list is treated as an unknown change and always refreshes the
        // cover; otherwise only when the current cover is in the list. Example: cover "/a.jpg"
        // with paths ["/b.jpg"] skips the refresh but still notifies.
        if (SneakerUtils.isListEmpty(paths) || paths.contains(cover)) refreshCover(cr, dirId);

        notifyDirChanged(cr, dirId, true);
    }

    public void onDirectoryChanged(ContentResolver cr,String dirId) {
        if (TextUtils.isEmpty(dirId)) return;
        refreshCover(cr, dirId);
        notifyDirChanged(cr, dirId, true);
    }

    public void notifyAllChanged(ContentResolver cr) {
        cr.notifyChange(dirUri, null);
    }

    @Override
    public void onDirectoryCountChanged(String directoryId) {
        if (!TextUtils.isEmpty(directoryId)) {
            SneakerUtils.logMessage(tag, "Directory count changed notification for: " + directoryId + " in current mode.");
            notifyDirChanged(SneakerApplication.getInstance().getContentResolver(), directoryId, true);
        }
    }

    @Override
    public void onFileAdded(String directoryId, String fileId) {
        // Both ids must be non-empty. The cover is always recomputed, because the new file may now
        // be the one FileDbHelper picks.
        if (!TextUtils.isEmpty(directoryId) && !TextUtils.isEmpty(fileId)) {
            SneakerUtils.logMessage(tag, "File added notification for directory: " + directoryId + " in current mode.");
            refreshCover(SneakerApplication.getInstance().getContentResolver(), directoryId);
            notifyDirChanged(SneakerApplication.getInstance().getContentResolver(), directoryId, true);
        }
    }

    @Override
    public void onFileDeleted(String directoryId, List<String> filePaths) {
        if (!TextUtils.isEmpty(directoryId)) {
            SneakerUtils.logMessage(tag, "File deleted notification for directory: " + directoryId + " in current mode.");
            ContentResolver cr = SneakerApplication.getInstance().getContentResolver();
            String coverPath = getCoverPath(cr, directoryId);
            // Unlike onDirectoryFilesChanged, a null path list skips the refresh here; the cover
            // is recomputed only when a deleted path equals the stored cover.
            if (filePaths != null && filePaths.contains(coverPath))
                refreshCover(cr, directoryId);

            notifyDirChanged(cr, directoryId, true);
        }
    }
}
