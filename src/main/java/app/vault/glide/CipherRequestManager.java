/*
 * Makes every request started through this manager use CipherRequestBuilder and
 * CipherRequestOptions. The as method is the one place builders are created. asBitmap, asDrawable
 * and the load methods reach it through the superclass, so their casts hold. Default options are
 * wrapped so later option calls also return the subtype.
 */
package app.vault.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class CipherRequestManager extends RequestManager {

    public CipherRequestManager(Glide glide, Lifecycle lifecycle,
								RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public CipherRequestBuilder asBitmap() {
        return (CipherRequestBuilder) super.asBitmap();
    }

    @Override
    public CipherRequestBuilder asDrawable() {
        return (CipherRequestBuilder) super.asDrawable();
    }

    @Override
    public CipherRequestBuilder load(Integer resourceId) {
        return (CipherRequestBuilder) super.load(resourceId);
    }

    @Override
    public CipherRequestBuilder as(Class resourceClass) {
        // Uses the glide and context fields inherited from RequestManager.
        return new CipherRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    public CipherRequestBuilder load(String string) {
        return (CipherRequestBuilder) super.load(string);
    }

    // Wraps plain options so that every request uses CipherRequestOptions.
    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options already of the subtype are used as given; any other options are copied onto a
        // fresh CipherRequestOptions through apply.
        if (options instanceof CipherRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new CipherRequestOptions().apply(options));
        }
    }
}
