/*
 * Plays the intent's data URI. onCreate reads the URI and the purpose extra, then calls
 * startPlayback, which releases any earlier ExoPlayer, builds a new one, resets the per-source
 * flags and registers a PlaybackListener with the resume point and the watched-history extras.
 * Progress is stored per source path in the activity's private preferences and read back on the
 * next content start. Once posted, checkpoint saves every 10 seconds until stopPlayback removes it
 * and releases the player.
 */
package com.privotor.alpha

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlin.jvm.internal.Ref

class MainActivity : Activity() {
    var player: ExoPlayer? = null
    var sourcePath: String? = null
    var active = false
    var resumeApplied = false
    var playbackHasFrame = false
    val handler = Handler(Looper.getMainLooper())
    val checkpoint = object : Runnable {
        override fun run() {
            saveProgress()
            handler.postDelayed(this, 10_000)
        }
    }
    val playerView by lazy { PlayerView(this) }
    val playbackStatus by lazy { TextView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply {
            addView(playerView)
            addView(playbackStatus)
        })
        // With no data URI nothing plays. A missing purpose defaults to CONTENT, and valueOf
        // throws for any other unknown name.
        intent.dataString?.let { startPlayback(it, PlaybackPurpose.valueOf(intent.getStringExtra("purpose") ?: "CONTENT")) }
    }

    override fun onStart() {
        super.onStart()
        active = true
    }

    override fun onStop() {
        active = false
        super.onStop()
    }

    override fun onDestroy() {
        stopPlayback()
        super.onDestroy()
    }

    fun message(text: String) {
        playbackStatus.text = text
        playbackStatus.isVisible = true
    }

    fun startPlayback(path: String, purpose: PlaybackPurpose, forceHls: Boolean = false) {
        player?.release()
        val engine = ExoPlayer.Builder(this).build()
        player = engine
        sourcePath = path
        resumeApplied = false
        playbackHasFrame = false
        playerView.player = engine
        // Only CONTENT resumes, from the position saved under this path, or 0 if none is saved.
        // Trailers get no point.
        val point = if (purpose == PlaybackPurpose.CONTENT) ResumePoint(getPreferences(MODE_PRIVATE).getLong(path, 0)) else null
        // Absent extras become empty strings, and an empty watchedServer makes recordWatched skip
        // the send.
        fun extra(name: String) = intent.getStringExtra(name).orEmpty()
        engine.addListener(
            PlaybackListener(
                this, engine, point, purpose, Ref.BooleanRef(), forceHls, path, Ref.BooleanRef(),
                extra("watchedEntity"), extra("watchedProfile"), extra("watchedScope"), extra("watchedServer"), extra("watchedToken"),
            ),
        )
        // forceHls sets the M3U8 MIME type so the source is read as HLS; null leaves the format to
        // the player.
        engine.setMediaItem(MediaItem.Builder().setUri(path).setMimeType(if (forceHls) MimeTypes.APPLICATION_M3U8 else null).build())
        engine.prepare()
    }

    fun stopPlayback(message: String? = null) {
        handler.removeCallbacks(checkpoint)
        player?.release()
        player = null
        if (message != null) message(message) else playbackStatus.isVisible = false
    }

    fun saveProgress() {
        // Nothing is saved once the player is null, for example after stopPlayback.
        player?.let { getPreferences(MODE_PRIVATE).edit().putLong(sourcePath, it.currentPosition).apply() }
    }
}
