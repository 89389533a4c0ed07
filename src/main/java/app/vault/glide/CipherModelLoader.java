package app.vault.glide;

import app.helper.CommonUtils;

import load.Options;
import model.ModelLoader;
import model.UrlModel;
import signature.ObjectKey;

/**
 * Routes vault models to CipherDataFetcher. The model itself serves as the cache key.
 */
public final class CipherModelLoader implements ModelLoader {
	private final String tag = "CipherDataFetcher";
	private final String storageName = "vault-cloud-storage";
	public CipherModelLoader() {
	}

	@Override
	public ModelLoader.LoadData getLoadData(Object model, int width, int height, Options options) {
		return this.buildLoadData((UrlModel) model, width, height, options);
	}

	@Override
	public boolean handles(Object path) {
		return this.isVaultHandle((UrlModel) path);
	}

	public ModelLoader.LoadData buildLoadData(UrlModel model, int width, int height, Options options) {
		// ObjectKey relies on the model's equals and hashCode, so equal models share cache
		// entries.
		return new ModelLoader.LoadData(new ObjectKey(model),
				new CipherDataFetcher(model));
	}

	// Only models pointing into the vault storage are loaded through this loader.
	public boolean isVaultHandle(UrlModel model) {
		// This is a plain substring test, so the marker can appear anywhere in the URL string.
		boolean isStartLoadData = model.toUrlString().contains("vault-cloud-storage");
		CommonUtils.logMessage("CipherDataFetcher", "start loading handle =" + isStartLoadData);
		return isStartLoadData;
	}
}
