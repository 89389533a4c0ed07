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
import app.helper.CommonUtils;
import app.helper.Md5Util;
import crypto.EncryptKeyCipher;
import data.DataFetcher;
import load.DataSource;
import model.UrlModel;
import thumbnail.RemoteThumbnailDownloader;

/**
 * Supplies an InputStream over a decrypted thumbnail in the app cache. The file is downloaded
 * first if it is missing or empty.
 */
public class CipherDataFetcher implements DataFetcher {
	private final UrlModel model;
	private final String tag = "CipherDataFetcher";

	public CipherDataFetcher(UrlModel model) {
		this.model = model;
	}

	@Override
	public void cleanup() {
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
		return DataSource.LOCAL;
	}

	@Override
	public void loadData(Priority priority, DataFetcher.DataCallback callback) {
		try {
			CommonUtils.logMessage("CipherDataFetcher", "start loading");
			Context context = SneakerApplication.getAppContext();
			String handle = model.toUrlString();
			HiddenFileInfo fileInfo = FileDbHelper.getInstance().queryHiddenFile(context.getContentResolver(), handle);
			if (fileInfo == null) {
				// A second lookup is tried when the primary query finds no record for this handle.
				fileInfo = FileDbHelper.getInstance().queryFallbackHiddenFile(context.getContentResolver(), handle);
			}
			if (fileInfo == null) {
				CommonUtils.logMessage("CipherDataFetcher", "key is null");
				return;
			}

			String encryptKey = fileInfo.getEncryptKey();
			if(TextUtils.isEmpty(encryptKey)){
				CommonUtils.logMessage("CipherDataFetcher", "key is null");
				return;
			}
			// The stored key is itself encrypted and must be decrypted before the download can use
			// it.
			String decryptKey = EncryptKeyCipher.getInstance().decrypt(encryptKey);
			if (TextUtils.isEmpty(decryptKey)) {
				CommonUtils.logMessage("CipherDataFetcher", "decrypt key error ");
				return;
			}

			// Decrypted thumbnails are cached under the MD5 of the handle.
			final String fileMd5 = Md5Util.md5(handle);
			String outAbsolutePath = SneakerApplication.getAppContext().getCacheDir().getAbsolutePath() + "/thumbnail/";
			File file = new File(outAbsolutePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			outAbsolutePath = outAbsolutePath + fileMd5;

			// A missing or zero-length cache file triggers a fresh download. Otherwise the cached
			// copy is reused.
			if (!CommonUtils.isFileNonEmpty(outAbsolutePath)) {
				RemoteThumbnailDownloader.download(model.toUrlString(), outAbsolutePath, decryptKey);
			}
			FileInputStream fis = new FileInputStream(outAbsolutePath);
			callback.onDataReady(fis);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onLoadFailed(e);
		}
	}
}
