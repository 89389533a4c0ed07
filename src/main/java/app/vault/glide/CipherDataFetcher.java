/*
 * Supplies Glide with an InputStream over a local file for a vault model URL. loadData looks up
 * the hidden-file record by the URL string, falling back to a second query, then decrypts the
 * record's stored key. It downloads to the cache with that key only when no non-empty cached copy
 * exists. The opened stream is kept in a field so cleanup can close it after Glide has read it.
 * Every failure, whether missing record, empty key, failed key decryption or an exception, is
 * reported through onLoadFailed rather than thrown.
 */
package app.vault.glide;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.callalin.application.SneakerApplication;
import com.callalin.provider.domain.HiddenFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.directory.FileDbHelper;
import app.helper.SneakerUtils;
import app.helper.Md5Util;
import crypto.EncryptKeyCipher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.model.GlideUrl;
import downloader.RemoteFileDownloader;

public class CipherDataFetcher implements DataFetcher {
	private final GlideUrl model;
	private final String tag = "CipherDataFetcher";
	// The stream handed to Glide, closed in cleanup once Glide has read it.
	private InputStream stream;

	public CipherDataFetcher(GlideUrl model) {
		this.model = model;
	}

	@Override
	public void cleanup() {
		try {
			if (stream != null) stream.close();
		} catch (java.io.IOException ignored) {
		}
	}

	@Override
	public void cancel() {
	}

	@Override
	public Class getDataClass() {
		return InputStream.class;
	}

	@Override
	public DataSource getDataSource() {
		// Reported as LOCAL whether or not loadData had to download the file.
		return DataSource.LOCAL;
	}

	@Override
	public void loadData(Priority priority, DataFetcher.DataCallback callback) {
		try {
			SneakerUtils.logMessage("CipherDataFetcher", "start loading");
			Context context = SneakerApplication.getAppContext();
			String handle = model.toStringUrl();
			HiddenFileInfo fileInfo = FileDbHelper.getInstance().queryHiddenFile(context.getContentResolver(), handle);
			// A miss in the first query is retried with the fallback query before giving up.
			if (fileInfo == null) {
				fileInfo = FileDbHelper.getInstance().queryHiddenFileFallback(context.getContentResolver(), handle);
			}
			if (fileInfo == null) {
				SneakerUtils.logMessage("CipherDataFetcher", "key is null");
				callback.onLoadFailed(new java.io.IOException("No key for " + handle));
				return;
			}

			String encryptKey = fileInfo.getEncryptKey();
			// An empty stored key fails the same way as a missing record.
			if(TextUtils.isEmpty(encryptKey)){
				SneakerUtils.logMessage("CipherDataFetcher", "key is null");
				callback.onLoadFailed(new java.io.IOException("No key for " + handle));
				return;
			}
			String decryptKey = EncryptKeyCipher.getInstance().decrypt(encryptKey);
			if (TextUtils.isEmpty(decryptKey)) {
				SneakerUtils.logMessage("CipherDataFetcher", "decrypt key error ");
				callback.onLoadFailed(new java.io.IOException("Key not opened for " + handle));
				return;
			}

			// Decrypted thumbnails are cached under the MD5 of the handle.
			final String fileMd5 = Md5Util.md5(handle);
			// The thumbnail directory is created on first use; the result of mkdirs is not
			// checked, so a failure surfaces later when the file is opened.
			String outAbsolutePath = SneakerApplication.getAppContext().getCacheDir().getAbsolutePath() + "/thumbnail/";
			File file = new File(outAbsolutePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			outAbsolutePath = outAbsolutePath + fileMd5;

			// The same handle always hashes to the same path, so a second load of a handle finds
			// the non-empty file and skips the download; an empty leftover file is downloaded
			// again.
			if (!SneakerUtils.isFileNonEmpty(outAbsolutePath)) {
				RemoteFileDownloader.download(model.toStringUrl(), outAbsolutePath, decryptKey);
			}
			FileInputStream fis = new FileInputStream(outAbsolutePath);
			// Kept so cleanup can close it once Glide has consumed it.
			stream = fis;
			callback.onDataReady(fis);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onLoadFailed(e);
		}
	}
}
