/*
 * Plugs the vault's loaders into Glide. registerComponents uses prepend, so these components are
 * tried before Glide's built-in ones for the same model and data types.
 */
package app.vault.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The app's Glide set-up: vault cloud URLs load through CipherModelLoaderFactory (downloaded and
 * decrypted), and HEIF/AVIF images decode through ImageDecoders.
 */
@GlideModule
public final class VaultGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(GlideUrl.class, InputStream.class, new CipherModelLoaderFactory());
        // Both bitmap decoders draw from Glide's shared bitmap pool, one for byte buffers and one
        // for streams, so both data paths decode the same way.
        registry.prepend(Registry.BUCKET_BITMAP, ByteBuffer.class, Bitmap.class,
                ImageDecoders.createByteBufferDecoder(glide.getBitmapPool()));
        registry.prepend(Registry.BUCKET_BITMAP, InputStream.class, Bitmap.class,
                ImageDecoders.createStreamDecoder(glide.getBitmapPool()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide does not search the manifest for declared modules.
        return false;
    }
}
