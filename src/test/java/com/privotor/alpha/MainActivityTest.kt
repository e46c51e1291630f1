/*
 * Robolectric tests drive MainActivity on a paused main looper with an ExoPlayer that decodes
 * nothing. launch starts the activity from an ACTION_VIEW intent. idle advances looper time so
 * posted player events and the 10-second checkpoint run. report pushes listener callbacks
 * directly, as real media would. Each test checks the status text, the saved preferences or the
 * requests that reach a local HTTP server.
 */
package com.privotor.alpha

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.view.isVisible
import androidx.media3.common.*
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Vector

const val PATH = "https://media.test/film.mp4"

/**
 * A null value adds a null extra, which the activity treats as absent.
 */
fun launch(extras: Map<String, String?> = emptyMap(), path: String = PATH): MainActivity {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(path))
    extras.forEach { (name, value) -> intent.putExtra(name, value) }
    return Robolectric.buildActivity(MainActivity::class.java, intent).create().start().resume().get()
}

/**
 * Advances the main looper's clock and runs every task due by then, such as a checkpoint posted 10
 * seconds ahead.
 */
fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

val MainActivity.status get() = playbackStatus.text.toString()

/**
 * Calls the listeners at once, without the player's own posting or its released check, so even a
 * released engine's listeners hear the event.
 */
fun ExoPlayer.report(event: Player.Listener.() -> Unit) = listeners.forEach(event)

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsLoadingWhileBuffering() {
        val activity = launch()
        // prepare delivers BUFFERING synchronously but only posts READY, so the loading text shows
        // right after launch.
        assertEquals("Wiedergabe wird geladen …", activity.status)
        assertTrue(activity.playbackStatus.isVisible)
    }

    @Test
    fun contentResumesFromCheckpoint() {
        val first = launch()
        // Runs only the READY event posted by prepare, so the status is checked before the first
        // frame arrives.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals("Wiedergabe bereit. Bild wird geladen …", first.status)
        idle()
        assertEquals("Wiedergabe läuft.", first.status)
        assertFalse(first.playbackStatus.isVisible)
        first.player!!.currentPosition = 42_000
        // Each idle(10) spans one checkpoint, so 50_000 overwrites 42_000 and the second launch
        // seeks there.
        idle(10)
        first.player!!.currentPosition = 50_000
        idle(10)
        val second = launch()
        idle()
        assertEquals(50_000, second.player!!.currentPosition)
    }

    @Test
    fun contentEndSavesAndNextStartBeginsAtZero() {
        val first = launch()
        idle()
        first.player!!.apply { duration = 60_000; currentPosition = 60_000 }.report { onPlaybackStateChanged(Player.STATE_ENDED) }
        assertEquals("Wiedergabe beendet.", first.status)
        assertTrue(first.playbackStatus.isVisible && first.playerView.isControllerFullyVisible)
        val second = launch()
        // The duration must be known before READY is handled. With the default unset value,
        // durationMs > 0 fails and 60_000 would be resumed.
        second.player!!.duration = 60_000
        idle()
        assertEquals(0, second.player!!.currentPosition)
        assertEquals(60_000, second.getPreferences(0).getLong(PATH, 0))
    }

    @Test
    fun trailerStopsAtEndAndOnErrorWithoutProgress() {
        val ended = launch(mapOf("purpose" to "TRAILER"))
        idle(10)
        assertEquals("Trailer läuft.", ended.status)
        ended.player!!.report { onPlaybackStateChanged(Player.STATE_ENDED) }
        val failed = launch(mapOf("purpose" to "TRAILER"))
        failed.player!!.report { onPlayerError(PlaybackException(null, 2001)) }
        idle()
        assertNull(ended.player ?: failed.player)
        assertFalse(ended.playbackStatus.isVisible)
        assertEquals("Trailer nicht abspielbar. Inhalt kann separat gestartet werden.", failed.status)
        assertFalse(ended.getPreferences(0).contains(PATH))
    }

    @Test
    fun contentErrorsExplainTheCause() {
        val activity = launch()
        idle()
        // Each triple holds an error code, an HTTP response code (null for no cause) and the text
        // the status must contain.
        listOf(
            Triple(2007, 403, "gesperrt"), Triple(2004, 403, "verweigert diesen Sender (HTTP 403)"),
            Triple(2004, 458, "begrenzt diese Verbindung (HTTP 458)"), Triple(4001, 404, "nicht mehr vorhanden (HTTP 404)"),
            Triple(4001, null, "Audiocodec konnte auf dem Gerät nicht gestartet werden (4001)"), Triple(5000, 500, "Wiedergabefehler 5000."),
        ).forEach { (code, response, expected) ->
            activity.player!!.report { onPlayerError(PlaybackException(response?.let(::InvalidResponseCodeException), code)) }
            assertTrue(activity.status, activity.status.contains(expected))
        }
        assertTrue(activity.playbackStatus.isVisible && activity.playerView.isControllerFullyVisible)
    }

    @Test
    fun unrecognizedFormatRetriesOnceAsHls() {
        val activity = launch()
        val first = activity.player!!
        // Nesting the format exception inside a RuntimeException checks that the retry looks down
        // the cause chain.
        val unrecognized = PlaybackException(RuntimeException(UnrecognizedInputFormatException("?")), 3001)
        first.report { onPlayerError(unrecognized) }
        idle()
        val retry = activity.player!!
        assertEquals(MimeTypes.APPLICATION_M3U8, retry.currentMediaItem!!.mimeType)
        // A late event from the released first engine must leave the retry's status unchanged.
        first.report { onPlaybackStateChanged(Player.STATE_ENDED) }
        assertEquals("Wiedergabe läuft.", activity.status)
        retry.report { onPlayerError(unrecognized) }
        idle()
        // A second unrecognized format brings no further retry: the same engine stays and the
        // generic error shows.
        assertSame(retry, activity.player)
        assertEquals("Wiedergabefehler 3001. Quelle, Netzwerk oder Codec prüfen.", activity.status)
    }

    @Test
    fun historyIsSentOncePerContentPlaybackAndRetriedAfterFailure() {
        val requests = Vector<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") {
            requests += "${it.requestURI} ${it.requestHeaders.getFirst("Authorization")} ${String(it.requestBody.readAllBytes())}"
            // The first request gets 500 and later ones get 204, so exactly one retry is expected.
            it.sendResponseHeaders(if (requests.size == 1) 500 else 204, -1)
            it.close()
        }
        server.start()
        val extras = mapOf(
            "watchedEntity" to "film-7", "watchedProfile" to "p1", "watchedScope" to "movies",
            "watchedServer" to "http://127.0.0.1:${server.address.port}", "watchedToken" to "t0k",
        )
        // A trailer launch with the same server must send nothing.
        launch(extras + mapOf("purpose" to "TRAILER", "watchedEntity" to "trailer"))
        val activity = launch(extras)
        // Forty rounds of 50 ms give the background send time to finish. idle runs the UI-thread
        // reset after the 500, and each playing callback gives recordWatched another try.
        repeat(40) {
            idle()
            activity.player!!.report { onIsPlayingChanged(true) }
            Thread.sleep(50)
        }
        server.stop(0)
        val sent = """/profiles/p1/history Bearer t0k {"entity":"film-7","scope":"movies"}"""
        assertEquals(listOf(sent, sent), requests)
    }

    @Test
    fun resumePointRules() {
        val point = ResumePoint(30_000)
        assertEquals(30_000, point.forMedia(60_000, false, true))
        assertEquals(0, point.forMedia(60_000, true, true))
        assertEquals(0, point.forMedia(60_000, false, false))
    }
}

// The app's start, run by the README's start command; the test command leaves it out.
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val names = listOf("purpose", "watchedEntity", "watchedProfile", "watchedScope", "watchedServer", "watchedToken")
        val activity = launch(names.associateWith(System::getProperty), System.getProperty("media"))
        idle()
        // Gives the history thread time to send before the status is printed.
        Thread.sleep(1_000)
        println(activity.status)
    }
}
