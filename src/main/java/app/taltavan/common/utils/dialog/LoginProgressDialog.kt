/*
 * Builds a modal progress dialog in code, with no layout file: a spinner beside the fast-login
 * text, padded on all sides.
 */
package app.taltavan.common.utils.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.taltavan.R

/** The progress shown while a fast login waits for its code. */
class LoginProgressDialog(context: Context) : Dialog(context) {

    fun showProgressFastLogin() {
        // 24 dp converted to pixels; at a density of 2.0 this gives 48 px.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(TextView(context).apply { setText(R.string.fast_login_progress) })
        })
        // Not cancelable, so neither back nor an outside tap closes it, and it stays up until the
        // caller dismisses it.
        setCancelable(false)
        show()
    }
}
