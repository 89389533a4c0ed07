/*
 * Keeps lists under random UUID keys, and taking a list removes it, so each id yields its list
 * only once.
 */
package app.helper

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object MediaListStore {
    private val pendingMediaLists: MutableMap<String, List<*>> =
        ConcurrentHashMap()

    fun storeMediaList(mediaList: List<*>): String {
        val id = UUID.randomUUID().toString()
        pendingMediaLists[id] = mediaList
        return id
    }

    fun takeMediaList(id: String): List<*>? = pendingMediaLists.remove(id)
}
