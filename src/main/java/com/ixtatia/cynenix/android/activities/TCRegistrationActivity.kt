/*
 * Shows a terms screen for a login flow and hands the caller's LoginType back under "type", with
 * RESULT_OK on submit and RESULT_CANCELED on cancel or back. onCreate binds to the Chrome custom
 * tabs service. Once connected, the service preloads the legal and privacy URLs and builds
 * customTabsIntent. onRegistrationAttempt runs once at the end of onCreate and chooses between the
 * clickify and linkify forms of the legal text based on whether customTabsIntent is already set.
 * The binding result itself is not checked.
 */
package com.ixtatia.cynenix.android.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsClient
import android.support.customtabs.CustomTabsIntent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.activities.user.BaseToolbarActivity
import com.ixtatia.cynenix.android.utils.StringUtils
import com.ixtatia.cynenix.android.utils.customchrometab.ChromeTabServiceConnection
import com.ixtatia.cynenix.android.utils.customchrometab.ChromeTabTabsIntent
import com.cynenix.network.model.LoginType

import java.io.Serializable

class TCRegistrationActivity : BaseToolbarActivity() {

    /**
     * Set only in the service connection callback, and only when a session exists. It stays null
     * otherwise.
     */
    private var customTabsIntent: CustomTabsIntent? = null

    private val CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome"
    companion object {
        /**
         * Every way of leaving the screen copies this extra back into the result unchanged.
         */
        fun createIntent(context: Context, loginType: LoginType): Intent =
                Intent(context, TCRegistrationActivity::class.java).apply {
                    putExtra("type", loginType as Serializable)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val regirstrationLayout = findViewById<LinearLayout>(R.id.registration_layer)
        regirstrationLayout.visibility = View.VISIBLE

        findViewById<Button>(R.id.registration_submit).setOnClickListener {
            // Echoes the incoming "type" so the caller can tell which login flow the result
            // belongs to.
            val resultIntent = Intent().apply { putExtra("type", intent.getSerializableExtra("type")) }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        findViewById<TextView>(R.id.registration_cancel).setOnClickListener {

            // The tracking event is sent only for type 2. A missing extra yields null, and then no
            // event is sent.
            if ((intent.getSerializableExtra("type") as LoginType?)?.type == 2)
            {
                Adjust.getDefaultInstance().trackEvent(AdjustEvent(getString(R.string.tracking_adjust_device_add_cancel)))
            }

            val resultIntent = Intent().apply { putExtra("type", intent.getSerializableExtra("type")) }
            setResult(Activity.RESULT_CANCELED, resultIntent)
            finish()
        }
        // Uses the connection from createChromeTabService, whose callback fills customTabsIntent.
        CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, createChromeTabService())

        onRegistrationAttempt(false)
    }

    fun createChromeTabService(): ChromeTabServiceConnection {
        return object : ChromeTabServiceConnection() {
            override fun onCustomTabsServiceConnected(componentName: ComponentName, customTabsClient: CustomTabsClient) {
                super.onCustomTabsServiceConnected(componentName, customTabsClient)

                // customTabsSession comes from the ChromeTabServiceConnection superclass. If it is
                // null, nothing is preloaded and customTabsIntent stays null.
                customTabsSession?.let {
                    // mayLaunchUrl tells the browser this URL may be opened soon so it can prepare
                    // it in advance.
                    it.mayLaunchUrl(Uri.parse(getString(R.string.url_legal)), null, null)
                    it.mayLaunchUrl(Uri.parse(getString(R.string.url_privacy)), null, null)
                    customTabsIntent = ChromeTabTabsIntent.getTabsIntent(customTabsSession, this@TCRegistrationActivity)
                }

            }
        }
    }

    private fun onRegistrationAttempt(noExceptions: Boolean) {

        if (customTabsIntent != null) {
            // Three listeners are passed in the same order as the linkify branch's URLs: legal,
            // legal, privacy.
            StringUtils.clickifyUnderscores(findViewById(R.id.registration_legal_text), object : StringUtils.ClickSpan.OnClickListener {
                override fun onClick() {
                    Uri.parse(getString(R.string.url_legal))
                }
            }, object : StringUtils.ClickSpan.OnClickListener {
                override fun onClick() {
                    Uri.parse(getString(R.string.url_legal))
                }
            }, object : StringUtils.ClickSpan.OnClickListener {
                override fun onClick() {
                    Uri.parse(getString(R.string.url_privacy))
                }
            })
        } else {
        // Receives the string resource text, the target view and three URL strings, with the legal
        // URL twice and then the privacy URL.
        StringUtils.linkifyUnderscores(getString(R.string.H_registration_legal_text), findViewById(R.id.registration_legal_text),
                getString(R.string.url_legal), getString(R.string.url_legal), getString(R.string.url_privacy))

        }
        // With false, INVISIBLE hides googleTCAccept but keeps its space in the layout.
        if (noExceptions) {
            findViewById<TextView>(R.id.googleTCAccept).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.googleTCAccept).visibility = View.INVISIBLE

        }
    }

    /**
     * Returns the same canceled result as the cancel button, but without the tracking event.
     */
    override fun onBackPressed() {
        val resultIntent = Intent().apply { putExtra("type", intent.getSerializableExtra("type")) }
        setResult(Activity.RESULT_CANCELED, resultIntent)
        finish()
    }

    override fun getActivityLayout(): Int = R.layout.activity_only_web

    override fun getActivityTitle(): String = ""

    override fun getToolbarLayout(): Int = R.layout.toolbar_logo_back
}
