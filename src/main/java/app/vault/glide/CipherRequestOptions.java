/*
 * Narrows each fluent RequestOptions method so it returns CipherRequestOptions, letting option
 * chains keep the subtype. Each override calls the superclass and casts. The casts rely on the
 * superclass returning this instance or a clone, and clone keeps the runtime class.
 * CipherRequestManager wraps plain options in this type, so requests it starts see these
 * overrides.
 */
package app.vault.glide;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class CipherRequestOptions extends RequestOptions implements Cloneable {
	@Override
	public CipherRequestOptions apply(BaseRequestOptions options) {
		return (CipherRequestOptions) super.apply(options);
	}

	@Override
	public CipherRequestOptions autoClone() {
		return (CipherRequestOptions) super.autoClone();
	}

	@Override
	public CipherRequestOptions lock() {
		return (CipherRequestOptions) super.lock();
	}

	@Override
	public CipherRequestOptions centerCrop() {
		return (CipherRequestOptions) super.centerCrop();
	}

	@Override
	public CipherRequestOptions centerInside() {
		return (CipherRequestOptions) super.centerInside();
	}

	@Override
	public CipherRequestOptions circleCrop() {
		return (CipherRequestOptions) super.circleCrop();
	}

	@Override
	public CipherRequestOptions override(int overrideWidth, int overrideHeight) {
		return (CipherRequestOptions) super.override(overrideWidth, overrideHeight);
	}

	@Override
	public CipherRequestOptions placeholder(int resourceId) {
		return (CipherRequestOptions) super.placeholder(resourceId);
	}

	@Override
	public CipherRequestOptions priority(Priority priority) {
		return (CipherRequestOptions) super.priority(priority);
	}

	@Override
	public CipherRequestOptions set(Option option, Object value) {
		return (CipherRequestOptions) super.set(option, value);
	}

	@Override
	public CipherRequestOptions signature(Key key) {
		return (CipherRequestOptions) super.signature(key);
	}

	@Override
	public CipherRequestOptions sizeMultiplier(float sizeMultiplier) {
		return (CipherRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}


	@Override
	public CipherRequestOptions transform(Transformation transformation) {
		return (CipherRequestOptions) super.transform(transformation);
	}

	@Override
	public final CipherRequestOptions transforms(Transformation... transformation) {
		return (CipherRequestOptions) super.transforms(transformation);
	}


	@Override
	public CipherRequestOptions clone() {
		return (CipherRequestOptions) super.clone();
	}

	@Override
	public CipherRequestOptions decode(Class resourceClass) {
		return (CipherRequestOptions) super.decode(resourceClass);
	}

	@Override
	public CipherRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (CipherRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	public CipherRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
		return (CipherRequestOptions) super.downsample(downsampleStrategy);
	}

	@Override
	public CipherRequestOptions timeout(int value) {
		return (CipherRequestOptions) super.timeout(value);
	}

	@Override
	public CipherRequestOptions frame(long value) {
		return (CipherRequestOptions) super.frame(value);
	}
}
