/*
 * Gives Glide a new CipherModelLoader on each build; the loader has no state to release, so
 * teardown is empty.
 */
package app.vault.glide;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class CipherModelLoaderFactory implements ModelLoaderFactory {
	@Override
	public ModelLoader build(MultiModelLoaderFactory factory) {
		return new CipherModelLoader();
	}

	@Override
	public void teardown() {
	}
}
