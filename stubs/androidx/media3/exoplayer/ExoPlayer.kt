// Stand-in for Media3's ExoPlayer (not served here): it decodes nothing, and a test reports through its open
// listeners and media values what real media would.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

class ExoPlayer private constructor() : Player {
    class Builder(context: Context) {
        fun build() = ExoPlayer()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var released = false
    val listeners = mutableListOf<Player.Listener>()
    var currentMediaItem: MediaItem? = null
    var duration = -9223372036854775807L // unknown (C.TIME_UNSET)
    var currentPosition = 0L
    var isCurrentMediaItemLive = false
    var isCurrentMediaItemSeekable = true
    val videoSize = VideoSize(0, 0)
    /**
     * Ignores playback state, unlike Media3, where isPlaying also needs STATE_READY and no
     * suppression.
     */
    val isPlaying get() = playWhenReady && !released
    var playWhenReady = false
        set(value) {
            if (value && !field) report { onRenderedFirstFrame(); onIsPlayingChanged(true) }
            field = value
        }

    fun addListener(listener: Player.Listener) = listeners.add(listener)

    fun setMediaItem(item: MediaItem) = run { currentMediaItem = item }

    fun prepare() {
        listeners.forEach { it.onPlaybackStateChanged(Player.STATE_BUFFERING) }
        report { onPlaybackStateChanged(Player.STATE_READY) }
    }

    fun seekTo(positionMs: Long) = run { currentPosition = positionMs }

    fun release() = run { released = true }

    private fun report(event: Player.Listener.() -> Unit) = handler.post { if (!released) listeners.forEach(event) }
}
