/*
 * Wraps a b_2 instance, built from the given file system, directory, dispatcher and size limit,
 * behind the a_2 interface. Every key passes through String.hash before lookup. Returned b_2.b_3
 * and b_2.d_2 objects are wrapped so each exposes data and metadata as entry indices 1 and 0.
 */
package app.diskcache

import ed.h_2
import ed.k_2
import ed.r0_2
import vb.i0_2
import app.diskcache.a_2
import app.diskcache.b_2

class DiskCacheImpl(
    val maxSize: Long,
    val directory: r0_2,
    private val fileSystem: k_2,
    dispatcher: i0_2,
) : a_2 {

    private val cache = b_2(fileSystem, directory, dispatcher, maxSize, 1, 2)

    /**
     * Returns null when cache.M gives null for the hashed key; otherwise the result is wrapped as
     * an a_2.b_2.
     */
    override fun a(key: String): a_2.b_2? = cache.M(key.hash())?.run { SnapshotWrapper(this) }

    override fun b(key: String): a_2.c_2? = cache.O(key.hash())?.run { EditorWrapper(this) }

    override fun c(): k_2 = fileSystem

    override fun clear() = cache.N()

    /**
     * Both a and b derive keys here, so reads and edits of one string address the same entry.
     */
    private fun String.hash(): String = h_2.c(this).w().j()

    private class SnapshotWrapper(private val snapshot: b_2.b_3) : a_2.b_2 {
        override fun b() = snapshot.a()
        override fun a(): a_2.c_2? = snapshot.c()?.run { EditorWrapper(this) }
        override val data: r0_2 get() = snapshot.f(DATA_INDEX)
        override val metadata: r0_2 get() = snapshot.f(METADATA_INDEX)
    }

    private class EditorWrapper(private val editor: b_2.d_2) : a_2.c_2 {
        override fun J(): a_2.b_2? = editor.a()?.run { SnapshotWrapper(this) }
        override fun close() = editor.close()
        override val data: r0_2 get() = editor.b(DATA_INDEX)
        override val metadata: r0_2 get() = editor.b(METADATA_INDEX)
    }

    companion object {
        /**
         * SnapshotWrapper and EditorWrapper both read these two constants, so snapshots and
         * editors agree on which slot holds data and which holds metadata.
         */
        private const val DATA_INDEX = 1
        private const val METADATA_INDEX = 0
    }
}
