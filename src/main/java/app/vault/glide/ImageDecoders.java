/*
 * Decodes images with the platform ImageDecoder on Android 12 (API S) and above, for data whose
 * header ImageHeaderChecker accepts. Two ResourceDecoders are built from a BitmapPool, one for
 * ByteBuffers and one for InputStreams. The stream decoder reads the whole stream into a buffer
 * first, so both end in decodeWithImageDecoder. That method sizes the output through
 * setDownsampleSize and wraps the bitmap in a BitmapResource tied to the pool.
 */
package app.vault.glide;

import android.graphics.ImageDecoder;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.engine.Resource;
import image.ImageHeaderChecker;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.ByteBufferUtil;

public abstract class ImageDecoders {
    /**
     * Shared entry point for both decoders.
     */
    static Resource decode(ByteBuffer input, int width, int height, BitmapPool bitmapPool) throws IOException {
        return decodeWithImageDecoder(input, width, height, bitmapPool);
    }

    public static ResourceDecoder createByteBufferDecoder(BitmapPool bitmapPool) {
        return new ByteBufferDecoder(bitmapPool);
    }

    private static Resource decodeWithImageDecoder(ByteBuffer source, int width, int height, BitmapPool bitmapPool) throws IOException {
        // The lambda runs after the header is read and before pixels are decoded, so it can still
        // pick the output size and allocator.
        return BitmapResource.obtain(ImageDecoder.decodeBitmap(ImageDecoder.createSource(source), (decoder, info, src) ->
                setDownsampleSize(width, height, decoder, info, src)
        ), bitmapPool);
    }

    // Forces a software bitmap and scales large images down to fit the requested bounds, keeping the aspect ratio.
    private static void setDownsampleSize(int width, int height, ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // A software allocator keeps the bitmap in ordinary memory rather than hardware-backed
        // memory.
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);

        int inWidth = info.getSize().getWidth();
        int inHeight = info.getSize().getHeight();

        // A requested or reported size that is zero or negative leaves the image at its full size.
        if (width > 0 && height > 0 && inWidth > 0 && inHeight > 0) {
            // Images that already fit are never scaled up.
            if (inWidth <= width && inHeight <= height) {
                return;
            }

            // The smaller ratio makes both sides fit, for example 4000x3000 into 1000x1000 gives
            // min(0.25, 0.333) = 0.25 and a target of 1000x750.
            float scaleFactor = Math.min(width / (float) inWidth, height / (float) inHeight);

            // The floor of 1 covers very thin images, for example 10000x1 into 100x100 scales by
            // 0.01 and rounds the height to 0, which becomes 1.
            int targetWidth = Math.max(1, Math.round(inWidth * scaleFactor));
            int targetHeight = Math.max(1, Math.round(inHeight * scaleFactor));

            decoder.setTargetSize(targetWidth, targetHeight);
        }
    }


    public static ResourceDecoder createStreamDecoder(BitmapPool bitmapPool) {
        return new StreamDecoder(bitmapPool);
    }

    private static final class ByteBufferDecoder implements ResourceDecoder {
        private final BitmapPool bitmapPool;

        private ByteBufferDecoder(BitmapPool bitmapPool) {
            this.bitmapPool = bitmapPool;
        }

        @Override
        public boolean handles(Object source, Options options) {
            return canDecodeBuffer((ByteBuffer) source, options);
        }

        @Override
        public Resource decode(Object source, int width, int height, Options options) throws IOException {
            return decodeBuffer((ByteBuffer) source, width, height, options);
        }

        public Resource decodeBuffer(ByteBuffer source, int width, int height, Options options) throws IOException {
            // Decoding a duplicate leaves the caller's buffer position and limit unchanged.
            return ImageDecoders.decode(source.duplicate(), width, height, bitmapPool);
        }

        public boolean canDecodeBuffer(ByteBuffer source, Options options) {
            // The API level test runs first, so the header is not inspected on older systems.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ImageHeaderChecker.INSTANCE.isSupportedBuffer(source);
        }
    }

    private static final class StreamDecoder implements ResourceDecoder {
        private final BitmapPool bitmapPool;

        private StreamDecoder(BitmapPool bitmapPool) {
            this.bitmapPool = bitmapPool;
        }

        @Override
        public boolean handles(Object source, Options options) {
            return canDecodeStream((InputStream) source, options);
        }

        @Override
        public Resource decode(Object source, int width, int height, Options options) throws IOException {
            return decodeStream((InputStream) source, width, height, options);
        }

        public Resource decodeStream(InputStream source, int width, int height, Options options) throws IOException {
            // Reads the entire stream into memory before decoding.
            return ImageDecoders.decode(ByteBufferUtil.fromStream(source), width, height, bitmapPool);
        }

        public boolean canDecodeStream(InputStream source, Options options) {
            // Peeking at the header needs mark and reset, so streams without mark support are left
            // to other decoders.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !source.markSupported()) {
                return false;
            }


            // At least 12 header bytes must be read before the header check is attempted.
            final int headerTagLengthBaseline = 12;
            // Peek at the header and rewind so the stream can still be decoded.
            source.mark(64);
            byte[] imageHeaderBytes = new byte[64];
            int bytesRead;
            try {
                // A single read may return fewer than 64 bytes, and returns -1 at end of stream;
                // either way a result under 12 fails the check below.
                bytesRead = source.read(imageHeaderBytes);
                source.reset();
            } catch (IOException e) {
                return false;
            }

            return bytesRead >= headerTagLengthBaseline && ImageHeaderChecker.INSTANCE.isSupportedHeader(imageHeaderBytes, bytesRead);
        }
    }
}
