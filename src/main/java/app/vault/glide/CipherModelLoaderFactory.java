package app.vault.glide;

import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

public class CipherModelLoaderFactory implements ModelLoaderFactory {
	@Override
	public ModelLoader build(MultiModelLoaderFactory factory) {
		// Each call returns a new loader. The factory argument is not used.
		return new CipherModelLoader();
	}
}
