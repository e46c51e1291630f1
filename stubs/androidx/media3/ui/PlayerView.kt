// Stand-in for Media3's PlayerView (not served here); it shows no video.
package androidx.media3.ui

import android.content.Context
import android.view.View
import androidx.media3.common.Player

class PlayerView(context: Context) : View(context) {
    /**
     * Only stored here; Media3's view attaches to the player and shows its video.
     */
    var player: Player? = null
    var isControllerFullyVisible = false
        private set

    fun showController() = run { isControllerFullyVisible = true }
}
