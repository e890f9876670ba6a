// Stand-in for Anko (org.jetbrains.anko): no version of it is served.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout

val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT

interface AnkoComponent<T> {
    fun createView(ui: AnkoContext<T>): View
}

/** Root for the view builders; it keeps the view built on it. */
class AnkoContext<T> private constructor(val ctx: Context, val owner: T) : ViewManager {
    internal var root: View? = null

    /**
     * A second view replaces the first here, while Anko's AnkoContext throws when a view is
     * already set.
     */
    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        root = view
    }

    /**
     * This and removeView do nothing here, while Anko's AnkoContext throws
     * UnsupportedOperationException for both.
     */
    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
    }

    override fun removeView(view: View?) {
    }

    companion object {
        fun <T> create(ctx: Context, owner: T): AnkoContext<T> = AnkoContext(ctx, owner)
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        init: RelativeLayout.LayoutParams.() -> Unit
    ): T {
        layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

private val ViewManager.context: Context
    get() = if (this is AnkoContext<*>) ctx else (this as View).context

private fun <V : View> ViewManager.add(view: V, init: V.() -> Unit): V {
    view.init()
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout = add(_RelativeLayout(context), init)

fun ViewManager.imageView(): ImageView = imageView {}

fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = add(ImageView(context), init)

fun ViewManager.webView(init: WebView.() -> Unit): WebView = add(WebView(context), init)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException()
    set(value) = setBackgroundResource(value)

var View.backgroundColor: Int
    get() = throw UnsupportedOperationException()
    set(value) = setBackgroundColor(value)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException()
    set(value) = setImageResource(value)
