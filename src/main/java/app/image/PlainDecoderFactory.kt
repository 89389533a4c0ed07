package app.image

import b0.m
import coil.request.Options
import x.e_2
import y.i_2
import y.q0_2

class PlainDecoderFactory : i_2.a_2 {
    /**
     * This factory never returns null, so it accepts every result.
     */
    override fun a(result: m, options: Options, imageLoader: e_2): i_2 {
        return q0_2(result.c(), options)
    }
}
