/*
 * The entry point Glide loads for the app's module: every hook forwards to one VaultGlideModule
 * instance, and the factory makes each request manager Glide builds a CipherRequestManager. The
 * class stays in com.bumptech.glide because it extends the package-private GeneratedAppGlideModule
 * and overrides getRequestManagerFactory, which has package access.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import app.vault.glide.CipherRequestManager;
import app.vault.glide.VaultGlideModule;

/**
 * What Glide's annotation processor generates for the app's module, checked in like the Cipher*
 * request classes: Glide finds it by this name, applies VaultGlideModule, and builds
 * CipherRequestManager for Glide.with(...).
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final VaultGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new VaultGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // VaultGlideModule does not override applyOptions, so AppGlideModule's empty default runs
        // and the builder keeps Glide's own defaults.
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // No module classes are excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Because every manager is this subtype, callers of Glide.with(...) get
                // CipherRequestManager and its loading methods.
                return new CipherRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
