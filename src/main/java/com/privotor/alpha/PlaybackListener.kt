/*
 * Bridges ExoPlayer events for one playback session back into MainActivity, updating the status
 * text, resume position, progress checkpoints and watch history. Every callback first checks that
 * the activity's current player is still this listener's engine, so events from a replaced engine
 * are ignored. The two BooleanRef flags are mutable boxes shared with whoever built the listener,
 * so first-frame and history state set here stays visible outside this instance. Errors either
 * trigger a one-time HLS retry for content or become a user message chosen from the HTTP response
 * code or error code.
 */
package com.privotor.alpha

import android.util.Log
import androidx.core.view.isVisible
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import kotlin.jvm.internal.Ref

internal class PlaybackListener(
    private val activity: MainActivity,
    private val engine: ExoPlayer,
    private val point: ResumePoint?,
    private val purpose: PlaybackPurpose,
    private val firstFrameRendered: Ref.BooleanRef,
    private val forceHls: Boolean,
    private val path: String,
    private val historyRecorded: Ref.BooleanRef,
    private val watchedEntity: String,
    private val watchedProfile: String,
    private val watchedScope: String,
    private val watchedServer: String,
    private val watchedToken: String,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (activity.player != engine) return
        if (state == Player.STATE_BUFFERING) {
            activity.message("Wiedergabe wird geladen …")
            activity.playbackStatus.isVisible = true
        }
        when (state) {
            Player.STATE_READY -> {
                // resumeApplied lives on the activity, so the resume seek, autoplay and checkpoint
                // scheduling run only on the first READY of a playback, not after later
                // rebuffering.
                if (!activity.resumeApplied) {
                    activity.resumeApplied = true
                    // A null ResumePoint yields 0, and only a positive target causes a seek.
                    val target = point?.forMedia(engine.duration, engine.isCurrentMediaItemLive, engine.isCurrentMediaItemSeekable) ?: 0L
                    if (target > 0) {
                        engine.seekTo(target)
                    }
                    if (BuildConfig.DEBUG) Log.i("UPP_ALPHA", "RESUME_MS $target")
                    engine.playWhenReady = true
                    // Removing any pending checkpoint before posting keeps at most one queued;
                    // trailers get none.
                    activity.handler.removeCallbacks(activity.checkpoint)
                    if (purpose == PlaybackPurpose.CONTENT) {
                        activity.handler.postDelayed(activity.checkpoint, 10_000)
                    }
                }
                // Until a frame has rendered, READY only reports that the picture is still
                // loading, and the status overlay stays visible.
                activity.message(
                    if (firstFrameRendered.element) {
                        if (purpose == PlaybackPurpose.TRAILER) "Trailer läuft." else "Wiedergabe läuft."
                    } else {
                        "Wiedergabe bereit. Bild wird geladen …"
                    },
                )
                if (firstFrameRendered.element) activity.playbackStatus.isVisible = false
            }
            Player.STATE_ENDED -> if (purpose == PlaybackPurpose.TRAILER) {
                // The stop is posted and rechecks the player, which may have changed before the
                // post runs.
                activity.handler.post { if (activity.player == engine) activity.stopPlayback() }
            } else {
                activity.saveProgress()
                activity.message("Wiedergabe beendet.")
                activity.playerView.showController()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (activity.player != engine) return
        // Walks the cause chain from error.cause, at most 8 levels deep, and leaves out the
        // top-level error itself.
        val causes = generateSequence(error.cause) { it.cause }.take(8).toList()
        // Retries as HLS only for content not already forced to HLS, so a forced attempt does not
        // retry again from this listener; the posted retry also requires the same source path and
        // an active activity.
        if (purpose == PlaybackPurpose.CONTENT && !forceHls && causes.any { it is UnrecognizedInputFormatException }) {
            activity.message("Streamformat wird erneut als HLS geprüft …")
            activity.handler.post {
                if (activity.active && activity.player == engine && activity.sourcePath == path) {
                    activity.startPlayback(path, purpose, forceHls = true)
                }
            }
            return
        }
        // Null when no HTTP status appears in the chain, and null matches none of the code checks
        // below.
        val response = causes.filterIsInstance<HttpDataSource.InvalidResponseCodeException>().firstOrNull()?.responseCode
        if (purpose == PlaybackPurpose.TRAILER) {
            activity.handler.post {
                if (activity.player == engine) {
                    activity.stopPlayback("Trailer nicht abspielbar. Inhalt kann separat gestartet werden.")
                }
            }
        } else {
            // Checks run in order: for example, an HTTP 403 with a decoder error code still shows
            // the access-denied text, because the response check comes before the 4000..4999
            // range.
            val message = when {
                error.errorCode == PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> "Diese Quelle verwendet HTTP und ist in dieser App-Version gesperrt. App aktualisieren oder HTTPS-Quelle verwenden."
                response in listOf(401, 403) -> "Der Anbieter verweigert diesen Sender (HTTP $response). Zugang und Gültigkeit prüfen."
                response in listOf(429, 458) -> "Der Anbieter begrenzt diese Verbindung (HTTP $response). Andere Wiedergaben beenden."
                response == 404 -> "Dieser Sender ist beim Anbieter nicht mehr vorhanden (HTTP 404)."
                error.errorCode in 4000..4999 -> "Dieser Video- oder Audiocodec konnte auf dem Gerät nicht gestartet werden (${error.errorCode}). Eine HD-/SD-Alternative des Senders testen."
                else -> "Wiedergabefehler ${error.errorCode}. Quelle, Netzwerk oder Codec prüfen."
            }
            activity.message(message)
        }
        // Reached for every error except the HLS retry, trailers included.
        activity.playbackStatus.isVisible = true
        activity.playerView.showController()
    }

    override fun onRenderedFirstFrame() {
        if (activity.player != engine || !activity.active) return
        // Set before recordWatched so that it sees the frame as rendered.
        firstFrameRendered.element = true
        recordWatched(
            historyRecorded,
            firstFrameRendered,
            engine,
            purpose,
            watchedEntity,
            watchedProfile,
            activity,
            watchedScope,
            watchedServer,
            watchedToken,
        )
        activity.playbackHasFrame = true
        activity.message(if (purpose == PlaybackPurpose.TRAILER) "Trailer läuft." else "Wiedergabe läuft.")
        activity.playbackStatus.isVisible = false
        if (BuildConfig.DEBUG) Log.i("UPP_ALPHA", "FIRST_FRAME ${engine.videoSize.width}x${engine.videoSize.height}")
        // Debug-only position log three seconds after the first frame, skipped if the engine was
        // replaced meanwhile.
        activity.handler.postDelayed({
            if (BuildConfig.DEBUG && activity.active && activity.player == engine) {
                Log.i("UPP_ALPHA", "PROGRESS_MS ${engine.currentPosition}")
            }
        }, 3_000)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Track only after the engine reports motion.
        if (activity.player == engine && activity.active && isPlaying) {
            // Runs on each switch to playing, passing the same shared flags as
            // onRenderedFirstFrame.
            recordWatched(
                historyRecorded,
                firstFrameRendered,
                engine,
                purpose,
                watchedEntity,
                watchedProfile,
                activity,
                watchedScope,
                watchedServer,
                watchedToken,
            )
        }
    }
}
