package usecase

import android.content.Context
import app.ui.state.BreakInAttemptLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** Keeps the lock screen's PIN attempts in a JSON file in the app's private storage. */
class RecordBreakInAttemptUseCase {

    suspend fun record(context: Context, success: Boolean, decoy: Boolean) = withContext(Dispatchers.IO) {
        synchronized(RecordBreakInAttemptUseCase::class.java) {
            val file = file(context)
            val array = if (file.exists()) JSONArray(file.readText()) else JSONArray()
            array.put(
                JSONObject()
                    .put("timestamp", System.currentTimeMillis())
                    .put("success", success)
                    .put("decoy", decoy)
                    .put("imagePath", ""),
            )
            file.parentFile?.mkdirs()
            file.writeText(array.toString())
        }
    }

    /** The recorded attempts, newest first. */
    fun attempts(context: Context): List<BreakInAttemptLog> {
        // Read under the lock that record() writes under, so a file half-written is never read.
        val array = synchronized(RecordBreakInAttemptUseCase::class.java) {
            val file = file(context)
            if (!file.exists()) return emptyList()
            JSONArray(file.readText())
        }
        return (0 until array.length()).map {
            val o = array.getJSONObject(it)
            BreakInAttemptLog(o.getLong("timestamp"), o.getBoolean("success"), o.getBoolean("decoy"), o.optString("imagePath"))
        }.sortedByDescending { it.timestamp }
    }

    /** Forgets every recorded attempt. */
    fun clear(context: Context) {
        synchronized(RecordBreakInAttemptUseCase::class.java) { file(context).delete() }
    }

    private fun file(context: Context) = File(context.filesDir, "break_in/attempts.json")
}
