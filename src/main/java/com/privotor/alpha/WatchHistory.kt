/*
 * Sends one watched record per content playback to the history server on a background thread. The
 * flags are BooleanRefs shared with the caller. historyRecorded is set before the thread starts,
 * so later playing callbacks don't send again while a request is still pending.
 */
package com.privotor.alpha

import androidx.media3.exoplayer.ExoPlayer
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

// A failed send frees historyRecorded on the UI thread, so the next playing callback retries.
fun recordWatched(
    historyRecorded: Ref.BooleanRef, firstFrameRendered: Ref.BooleanRef, engine: ExoPlayer, purpose: PlaybackPurpose,
    watchedEntity: String, watchedProfile: String, activity: MainActivity, watchedScope: String, watchedServer: String, watchedToken: String,
) {
    // Sends only after the first frame and only while the engine is actually playing.
    if (historyRecorded.element || !firstFrameRendered.element || !engine.isPlaying) return
    if (purpose != PlaybackPurpose.CONTENT || watchedServer.isEmpty()) return
    historyRecorded.element = true
    val body = JSONObject().put("entity", watchedEntity).put("scope", watchedScope).toString()
    thread {
        try {
            (URL("$watchedServer/profiles/$watchedProfile/history").openConnection() as HttpURLConnection).run {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Authorization", "Bearer $watchedToken")
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { it.write(body.toByteArray()) }
                // A reply outside 2xx, such as 500, counts as a failure and reaches the catch.
                if (responseCode !in 200..299) throw IOException("HTTP $responseCode")
            }
        } catch (e: IOException) {
            activity.runOnUiThread { historyRecorded.element = false }
        }
    }
}
