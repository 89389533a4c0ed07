/*
 * Decoder factory that accepts every source and hands it to Coil's BitmapFactoryDecoder, never
 * returning null.
 */
package app.image

import coil.ImageLoader
import coil.decode.BitmapFactoryDecoder
import coil.decode.Decoder
import coil.fetch.SourceResult
import coil.request.Options

class PlainDecoderFactory : Decoder.Factory {
    override fun create(result: SourceResult, options: Options, imageLoader: ImageLoader): Decoder {
        return BitmapFactoryDecoder(result.source, options)
    }
}
