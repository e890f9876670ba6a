// Stand-in for Anko (org.jetbrains.anko): no version of it is served.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewManager

/**
 * Only these four members are given, while Anko's AlertBuilder also has title, message and
 * negative buttons, among others.
 */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    fun setCancelable(value: Boolean)

    fun setCustomView(view: View)

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: D) -> Unit)

    fun show(): D
}

fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    val ui = AnkoContext.create(ctx, ctx)
    ui.dsl()
    setCustomView(ui.root!!)
}

/** Builds (without showing) an android.app.AlertDialog; call show() on the result. */
fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply(init)

private class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    override fun setCancelable(value: Boolean) {
        builder.setCancelable(value)
    }

    override fun setCustomView(view: View) {
        builder.setView(view)
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: AlertDialog) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog as AlertDialog) }
    }

    override fun show(): AlertDialog = builder.show()
}
