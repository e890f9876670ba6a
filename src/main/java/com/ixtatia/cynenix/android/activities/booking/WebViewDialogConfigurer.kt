/*
 * Fills an Anko alert builder with a dialog that cannot be cancelled, shows the given url in a
 * WebView and has one positive button. Pressing that button finishes the whole activity when its
 * prerequisite list is empty.
 */
package com.ixtatia.cynenix.android.activities.booking

import android.content.DialogInterface
import android.view.WindowManager
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.webView

class WebViewDialogConfigurer(private val activity: BookingPrerequisitesActivity, private val url: String) : (AlertBuilder<out DialogInterface>) -> Unit {
  override fun invoke(builder: AlertBuilder<out DialogInterface>) {
    builder.setCancelable(false)
    builder.customView { relativeLayout {
      webView(){
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        params.apply{
          // Overrides the WRAP_CONTENT values given to the constructor with full width and a fixed
          // height in pixels.
          width = RelativeLayout.LayoutParams.MATCH_PARENT
          height = 1200
        }
        layoutParams = params
        // An empty client keeps link navigation inside this WebView instead of handing it to an
        // external browser.
        webViewClient = object : WebViewClient() {}
        loadUrl(this@WebViewDialogConfigurer.url)
      }
      builder.positiveButton(2131821331) {dialog ->
        if (activity.prereqAdapter.items.isEmpty())
          activity.finish()
        dialog.dismiss()
      }
    } }
    activity.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
  }
}
