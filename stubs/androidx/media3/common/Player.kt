// Stand-in for Media3's Player, PlaybackException, VideoSize, MediaItem and MimeTypes (not served here).
package androidx.media3.common

interface Player {
    interface Listener {
        fun onPlaybackStateChanged(state: Int)
        fun onPlayerError(error: PlaybackException)
        fun onRenderedFirstFrame()
        fun onIsPlayingChanged(isPlaying: Boolean)
    }

    companion object {
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

class PlaybackException(cause: Throwable?, val errorCode: Int) : Exception(cause) {
    companion object {
        const val ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED = 2007
    }
}

class VideoSize(val width: Int, val height: Int)

class MediaItem(val mimeType: String?) {
    class Builder {
        private var mimeType: String? = null
        /**
         * Ignores the URI, so the item keeps none, unlike Media3's MediaItem, which stores it.
         */
        fun setUri(uri: String) = this
        fun setMimeType(mimeType: String?) = apply { this.mimeType = mimeType }
        fun build() = MediaItem(mimeType)
    }
}

object MimeTypes {
    const val APPLICATION_M3U8 = "application/x-mpegURL"
}
