/*
 * Moves hidden files back into the shared media store on a background thread, one entry at a time,
 * and reports start, progress and outcome to a FileTaskListener. For each entry it resolves a
 * format and MIME type, inserts a DCIM media entry and streams the hidden file into it. It then
 * deletes the entry's database record and may delete the hidden file. The first failure stops the
 * loop and returns a CopyInfo with a nonzero code, while entries already handled stay unhidden.
 * AsyncTask runs onPreExecute, then doInBackground, then onPostExecute, with progress routed from
 * publishProgress to onProgressUpdate.
 */
package unhide;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.directory.DirectoryRepository2;
import app.directory.FileDbHelper;
import app.helper.AnalyticsUtil;
import app.helper.ExceptionReporter;
import app.helper.MediaTypeUtil;
import app.helper.SneakerUtils;

import com.callalin.application.SneakerApplication;
import com.callalin.info.CopyInfo;
import com.callalin.interfaces.FileTaskListener;
import com.callalin.provider.domain.DirectoryInfo;
import com.callalin.provider.domain.HiddenFileInfo;

import copier.CopyProgressListener;
import copier.FileCopier;
import copier.PrimaryFileCopier;
import copier.SecondaryFileCopier;

import events.UnhideEvents;

import fileops.FileTaskUtils;
import fileops.StreamCopier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UnhideTask extends AsyncTask<Void, Double, CopyInfo> {
    private final String tag = "ShowFileTaskV2";
    /**
     * Entries to unhide, processed in list order; an entry with an empty hidden path is skipped,
     * not copied.
     */
    List<HiddenFileInfo> files;
    /**
     * Directory whose record is refreshed after the last entry or after an exception, and which is
     * announced with the copied entries on success.
     */
    String directoryId;
    /**
     * One destination path per entry, by list position; skipped or unreached entries keep the
     * empty string set in the constructor, and the whole array is handed to the media scan.
     */
    String[] names;
    FileCopier primaryCopier;
    FileCopier secondaryCopier;

    private final FileDbHelper fileDbHelper;
    private final Context context;
    /**
     * Maps a destination directory id to its name so that a found directory is not queried again;
     * only names found in the repository are stored.
     */
    private final HashMap dirNameCache = new HashMap();

    FileTaskListener listener;

    /**
     * Entries fully unhidden so far, handed to the listener and to UnhideEvents on success.
     */
    private final List copiedFiles = new ArrayList();
    /**
     * Entries skipped because their hidden path is empty.
     */
    private final List skippedFiles = new ArrayList();

    public UnhideTask(String directoryId, List files, FileTaskListener listener) {
        this.files = files;
        this.directoryId = directoryId;
        this.listener = listener;
        // Sized to match files so a copied entry's path can be stored at its list position.
        this.names = new String[files.size()];
        Arrays.fill(this.names, "");
        this.primaryCopier = new PrimaryFileCopier();
        this.secondaryCopier = new SecondaryFileCopier();
        this.context = SneakerApplication.getAppContext();
        this.fileDbHelper = FileDbHelper.getInstance();
    }

    /**
     * Tries a cached nonempty name first, then a repository lookup that fills the cache, and
     * otherwise falls back to the entry's own directory, which is returned without caching.
     */
    private String getDestDirName(HiddenFileInfo info) {
        String destdir_id = info.getDestdir_id();
        String dir = (String) dirNameCache.get(destdir_id);
        if(!TextUtils.isEmpty(dir)) return dir;
        DirectoryInfo directoryInfo = DirectoryRepository2.getInstance().queryFolderById(context.getContentResolver(), destdir_id);
        if(directoryInfo != null) {
            dirNameCache.put(destdir_id, directoryInfo.getDirectoryName());
            return directoryInfo.getDirectoryName();
        }

        return info.getDirectory();
    }

    /**
     * Returns the first failure, or code 0 once every entry is copied or skipped. The media scan
     * over names runs on success and on the -1004, failed-copy and exception paths, but not when
     * storage runs short or the stream copy throws IOException.
     */
    protected CopyInfo copyInBackground(Void... params) {
        String destPath;
        int index = 0;
        for(HiddenFileInfo fileInfo: files)
        {
            String hidePath;
            // index grows for both skipped and copied entries, and any failure returns, so it
            // always equals the current entry's position in files here.
            boolean isLastFile = index == files.size() - 1;
            AnalyticsUtil.onEvent("unhide_photo", context);
            Uri outputUri = null;
            if(TextUtils.isEmpty(fileInfo.getPath())) {
                skippedFiles.add(fileInfo);
                index++;
                continue;
            } else {
                hidePath = fileInfo.getPath();
                destPath = fileInfo.getSrc_path();
            }

            // Forwards byte-level progress through publishProgress, so the listener's
            // onCopyProgress runs on the UI thread via onProgressUpdate.
            CopyProgressListener progressListener = new CopyProgressListener() {
                @Override
                public void onProgress(double progress) {
                    publishProgress(progress);
                }
            };


            try {
                File file = new File(hidePath);
                long length = file.length();
                CopyInfo copyInfo = new CopyInfo();
                // Free storage must exceed the file's length; with 100 bytes free for a 100-byte
                // file, the task stops with code -1012 before anything is inserted.
                if (SneakerUtils.getAvailableStorageSize() <= length) {
                    copyInfo.setCode(-1012);
                    return copyInfo;
                }else {
                    CopyInfo copyResult = new CopyInfo();
                    String format = fileInfo.getFormat();
                    // The format comes from the entry, then from the file extension, and is
                    // finally detected from the file when still empty or unrecognised; each step
                    // writes its result back to the entry.
                    if (TextUtils.isEmpty(format)) {
                        format = SneakerUtils.getFileExtension(file.getAbsolutePath());
                        fileInfo.setFormat(format);
                    }
                    if (TextUtils.isEmpty(format) || !MediaTypeUtil.isKnownFormat(format)) {
                        format = MediaTypeUtil.detectFormat(file.getAbsolutePath());
                        fileInfo.setFormat(format);
                    }

                    String mimeType = MediaTypeUtil.getMimeType(format);
                    if(TextUtils.isEmpty(mimeType)) mimeType = "video/*";
                    SneakerUtils.logMessage(tag, "format " + fileInfo.getFormat());
                    SneakerUtils.logMessage(tag, "mimeType " + mimeType);
                    ContentValues contentValues = new ContentValues();
                    String displayName = FileTaskUtils.getDisplayName(fileInfo);
                    // With a destination directory named Trip this becomes DCIM/Trip/, and the
                    // same string builds the path recorded in names.
                    String relativePath = Environment.DIRECTORY_DCIM + File.separator + getDestDirName(fileInfo) + File.separator;
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                    Uri insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
                        insertUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                    ContentResolver contentResolver = context.getContentResolver();
                    // The new media entry is the target of the stream; the copy-failure paths
                    // below delete it again.
                    outputUri = contentResolver.insert(insertUri, contentValues);
                    OutputStream outputStream;
                    FileInputStream fileInputStream;
                    try {
                        outputStream = contentResolver.openOutputStream(outputUri);
                        fileInputStream = new FileInputStream(file);
                    } catch (Exception e) {
                        // The entry inserted above would stay behind empty, so it is removed.
                        if (outputUri != null) contentResolver.delete(outputUri, null, null);
                        throw e;
                    }
                    try {
                        // Copies length bytes and reports progress through progressListener; an
                        // IOException ends the task with -1002 and removes the new media entry.
                        StreamCopier.copy(fileInputStream, outputStream, length, progressListener);
                        copyResult.setCode(0);
                    } catch (IOException e) {
                        copyResult.setCode(-1002);
                        copyResult.setMsg(e.getMessage());
                        contentResolver.delete(outputUri, null, null);
                        return copyResult;
                    }
                    SneakerUtils.logMessage(tag, String.format(" real path %s ", destPath));

                    if (copyResult.isSuccessful()) {
                        // Recorded before the database record is deleted, so the scan on the -1004
                        // path also covers this file, which already exists in the media store.
                        this.names[index] = Environment.getExternalStorageDirectory() + File.separator + relativePath + displayName;
                        index++;
                        // If the record cannot be removed, the copied media stays in place and the
                        // task stops with -1004; isLastFile is passed straight through.
                        if (!fileDbHelper.deleteRecord(context.getContentResolver(), hidePath, isLastFile)) {
                            SneakerUtils.scanMediaFiles(context, this.names);
                            SneakerUtils.logMessage(tag, String.format(" delete column %s  fail", hidePath));
                            return FileTaskUtils.ofCode(-1004);
                        } else {

                            // The directory record is refreshed once, after the last entry; if the
                            // last entry was skipped, this refresh does not happen.
                            if (isLastFile) {
                                DirectoryRepository2.getInstance().onDirectoryUpdated(context.getContentResolver(), directoryId, null);
                            }
                            copiedFiles.add(fileInfo);
                            SneakerUtils.logMessage(tag, String.format(" %s delete column success", hidePath));

                            // The hidden file is deleted only when copyResult does not report the
                            // same disk, and the outcome of that deletion is only logged.
                            if (!copyResult.isInTheSameDisk()) {
                                SneakerUtils.logMessage(tag, String.format("  delete success %s", SneakerUtils.deleteFileByPath(hidePath)));
                            }

                            DirectoryRepository2.getInstance().clearCoverIfMatches(fileInfo, context);

                            // Called on the worker thread with 1 after each copied entry, unlike
                            // onCopyProgress, which reaches the listener through publishProgress.
                            if (listener != null) listener.onProgress(1);
                        }
                    } else {
                        SneakerUtils.scanMediaFiles(context, this.names);
                        SneakerUtils.logMessage(tag, String.format(" %s copyByTransfer fail", hidePath));
                        contentResolver.delete(outputUri, null, null);
                        return copyResult;
                    }
                }
            }catch (Exception e) {
                // Any exception, including a rethrown open failure, scans the paths copied so far,
                // refreshes the directory and returns -1002 carrying both the hidden and the
                // original path.
                SneakerUtils.scanMediaFiles(context, this.names);
                DirectoryRepository2.getInstance().onDirectoryUpdated(context.getContentResolver(), directoryId, null);

                ExceptionReporter.reportException(e);
                CopyInfo copyInfo = FileTaskUtils.ofPaths(hidePath, destPath).setCode(-1002);
                copyInfo.setMsg(e.getMessage());
                return copyInfo;
            }
        }

        SneakerUtils.logMessage(tag, String.format(" scan file %s", Arrays.toString(this.names)));
        SneakerUtils.scanMediaFiles(context, this.names);
        return FileTaskUtils.ofCode(0);
    }

    /**
     * Runs on the UI thread with the background result. Success passes the copied and skipped
     * lists to the listener and then announces the copied entries through UnhideEvents, while
     * failure passes only the CopyInfo. With no listener set nothing is reported, not even the
     * UnhideEvents notice.
     */
    protected void deliverResult(CopyInfo copyInfo) {
        super.onPostExecute(copyInfo);
        if (this.listener != null) {
            if (copyInfo.isSuccessful()) {

                listener.onComplete(true, copiedFiles, skippedFiles);

                UnhideEvents.getInstance().notifyUnhidden(directoryId, copiedFiles);
            } else {

                this.listener.onFailure(copyInfo);
            }
        }
    }

    @Override
    protected CopyInfo doInBackground(Void... params) {
        return copyInBackground(params);
    }

    /**
     * Forwards only the first value of each batch; publishProgress in this class always sends a
     * single value.
     */
    protected void updateProgress(Double... values) {
        super.onProgressUpdate(values);
        if (this.listener != null) {
            this.listener.onCopyProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(CopyInfo copyInfo) {
        deliverResult(copyInfo);
    }

    /**
     * Notifies the listener before the background work starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        updateProgress(values);
    }
}
