package app.taltavan.common.utils

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a tap repeated within delayMillis of the last one it took. */
abstract class OnDelayClickListener(private val delayMillis: Long = 1000) : View.OnClickListener {

    private var lastClickTime = 0L

    abstract fun onSingleClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < delayMillis) return
        lastClickTime = now
        onSingleClick(view)
    }
}
