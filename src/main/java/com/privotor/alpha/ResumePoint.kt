/*
 * Picks where content starts: the saved position, or 0 for live, unseekable or finished media.
 */
package com.privotor.alpha

class ResumePoint(private val positionMs: Long) {
    fun forMedia(durationMs: Long, live: Boolean, seekable: Boolean): Long =
        if (live || !seekable || (durationMs > 0 && positionMs >= durationMs)) 0L else positionMs
}
