package unnamed

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView

/** The chat's video bubble player. */
object VideoPlayerUtils {
    @JvmStatic
    fun isPlaying(player: Player) = player.isPlaying

    /** Shows [player] in [playerView]; [onEnded] runs once its video has played to the end. */
    @JvmStatic
    fun attachPlayer(playerView: PlayerView, player: Player, onEnded: () -> Unit) {
        playerView.player = player
        playerView.visibility = View.VISIBLE
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) {
                    player.removeListener(this)
                    onEnded()
                }
            }
        })
    }
}

/** Shows a view as an animation starts, or hides a video bubble's player as it ends. */
class VisibilityRunnable private constructor(private val block: () -> Unit) : Runnable {
    constructor(view: View) : this({ view.visibility = View.VISIBLE })
    constructor(holder: VideoChatViewHolder) : this({ holder.playerView.visibility = View.GONE })

    override fun run() = block()
}

/** A bubble text's look from its BubbleStyle. */
object TextStyleUtils {
    @JvmStatic
    fun applyTextColor(view: TextView, @ColorRes color: Int) = view.setTextColor(ContextCompat.getColor(view.context, color))

    @JvmStatic
    fun applyTextSize(view: TextView, @DimenRes size: Int) =
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(size))

    /** Weights of 600 and more are bold. */
    @JvmStatic
    fun applyFont(view: TextView, family: String, weight: Int) {
        view.typeface = Typeface.create(family, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
    }
}
