/*
 * Debounces clicks by elapsed-realtime stamps. For example, taps at 0 ms and 800 ms pass only the
 * first, and a tap at 1000 ms passes again.
 */
package app.taltavan.common.utils

import android.os.SystemClock
import android.view.View

/** A click listener that drops taps coming within [DELAY_MS] of the last one it passed on. */
abstract class OnDelayClickListener : View.OnClickListener {
    /**
     * Starting at minus DELAY_MS lets the first tap through even when the clock reads 0, since 0 -
     * (-1000) is not below 1000.
     */
    private var lastClick = -DELAY_MS

    abstract fun onSingleClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < DELAY_MS) return
        lastClick = now
        onSingleClick(view)
    }

    companion object {
        const val DELAY_MS = 1000L
    }
}
