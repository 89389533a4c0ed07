/*
 * Claims GlideUrl models whose string contains the vault storage marker. For each one it builds a
 * load keyed by the GlideUrl and fetched by CipherDataFetcher. The Object overloads cast to
 * GlideUrl, so they assume Glide only hands this loader GlideUrl models.
 */
package app.vault.glide;

import app.helper.SneakerUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.ObjectKey;

public final class CipherModelLoader implements ModelLoader {
	private final String tag = "CipherDataFetcher";
	private final String storageName = "vault-cloud-storage";
	public CipherModelLoader() {
	}

	@Override
	public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
		return this.buildLoadData((GlideUrl) model, width, height, options);
	}

	@Override
	public boolean handles(Object path) {
		return this.isVaultHandle((GlideUrl) path);
	}

	public ModelLoader.LoadData buildLoadData(GlideUrl model, int width, int height, Options options) {
		// The cache key is the GlideUrl itself, so two models map to the same cached entry only
		// when the GlideUrls are equal.
		return new ModelLoader.LoadData(new ObjectKey(model),
				new CipherDataFetcher(model));
	}

	// Only models pointing into the vault storage are loaded through this loader.
	public boolean isVaultHandle(GlideUrl model) {
		// A plain substring test, so the marker anywhere in the URL qualifies.
		boolean isVaultModel = model.toStringUrl().contains("vault-cloud-storage");
		SneakerUtils.logMessage("CipherDataFetcher", "start loading handle =" + isVaultModel);
		return isVaultModel;
	}
}
