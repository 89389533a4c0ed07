/*
 * Narrows each fluent RequestBuilder method so it returns CipherRequestBuilder, letting chained
 * calls keep the subtype. Every override delegates to the superclass and casts the result. The
 * cast holds only because the superclass returns either this builder or a clone of it, which keeps
 * the runtime class. Instances are created through CipherRequestManager.as, which is why the
 * constructor is package-private.
 */
package app.vault.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class CipherRequestBuilder extends RequestBuilder implements Cloneable {
	/**
	 * Package-private, so only code in this package, such as CipherRequestManager, can create
	 * builders.
	 */
	CipherRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@Override
	public CipherRequestBuilder listener(RequestListener requestListener) {
		return (CipherRequestBuilder) super.listener(requestListener);
	}

	/**
	 * Merges the given options into this builder's options.
	 */
	@Override
	public CipherRequestBuilder apply(BaseRequestOptions options) {
		return (CipherRequestBuilder) super.apply(options);
	}

	@Override
	public CipherRequestBuilder centerCrop() {
		return (CipherRequestBuilder) super.centerCrop();
	}

	@Override
	public CipherRequestBuilder centerInside() {
		return (CipherRequestBuilder) super.centerInside();
	}

	@Override
	public CipherRequestBuilder circleCrop() {
		return (CipherRequestBuilder) super.circleCrop();
	}

	@Override
	public CipherRequestBuilder override(int overrideWidth, int overrideHeight) {
		return (CipherRequestBuilder) super.override(overrideWidth, overrideHeight);
	}

	@Override
	public CipherRequestBuilder placeholder(int resourceId) {
		return (CipherRequestBuilder) super.placeholder(resourceId);
	}

	@Override
	public CipherRequestBuilder clone() {
		// Object.clone keeps the runtime class, so the copy is still a CipherRequestBuilder and
		// the cast holds.
		return (CipherRequestBuilder) super.clone();
	}

	@Override
	public CipherRequestBuilder priority(Priority priority) {
		return (CipherRequestBuilder) super.priority(priority);
	}

	@Override
	public CipherRequestBuilder set(Option option, Object value) {
		return (CipherRequestBuilder) super.set(option, value);
	}

	@Override
	public CipherRequestBuilder signature(Key key) {
		return (CipherRequestBuilder) super.signature(key);
	}

	@Override
	public CipherRequestBuilder sizeMultiplier(float sizeMultiplier) {
		return (CipherRequestBuilder) super.sizeMultiplier(sizeMultiplier);
	}


	@Override
	public CipherRequestBuilder transform(Transformation transformation) {
		return (CipherRequestBuilder) super.transform(transformation);
	}

	@Override
	public CipherRequestBuilder transforms(Transformation... transformations) {
		return (CipherRequestBuilder) super.transforms(transformations);
	}


	@Override
	public CipherRequestBuilder decode(Class resourceClass) {
		return (CipherRequestBuilder) super.decode(resourceClass);
	}

	@Override
	public CipherRequestBuilder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (CipherRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	public CipherRequestBuilder downsample(DownsampleStrategy downsampleStrategy) {
		return (CipherRequestBuilder) super.downsample(downsampleStrategy);
	}

	@Override
	public CipherRequestBuilder timeout(int value) {
		return (CipherRequestBuilder) super.timeout(value);
	}

	/**
	 * Unlike listener, which replaces any registered listeners, this appends to them.
	 */
	@Override
	public CipherRequestBuilder addListener(RequestListener requestListener) {
		return (CipherRequestBuilder) super.addListener(requestListener);
	}

	@Override
	public CipherRequestBuilder load(Integer resourceId) {
		return (CipherRequestBuilder) super.load(resourceId);
	}

	/**
	 * The model given here is what Glide later offers to registered loaders such as
	 * CipherModelLoader.
	 */
	@Override
	public CipherRequestBuilder load(Object model) {
		return (CipherRequestBuilder) super.load(model);
	}

	@Override
	public CipherRequestBuilder load(String string) {
		return (CipherRequestBuilder) super.load(string);
	}
}
