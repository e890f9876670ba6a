/*
 * Shows a contact screen with an action bar and a clickable feedback view. A click gathers app,
 * account, device, battery, memory and disk details into one plain-text report. It then offers
 * that report to email apps through a chooser as a prefilled message. The layout, title and
 * toolbar come from the three overrides, which the base activity reads. onCreate must run
 * setupActionBar before the views are wired.
 */
package com.ixtatia.cynenix.android.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.Spannable
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.utils.StringUtils
import com.ixtatia.cynenix.android.utils.*
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

class ContactUsActivity : ActionBarBaseActivity() {

    companion object {
        /**
         * Callers start this screen with the returned explicit intent; it carries no extras.
         */
        fun createIntent(context: Context) : Intent {
            return Intent(context, ContactUsActivity::class.java)
        }
    }

    override fun getLayoutId(): Int = 2131492897

    override fun getTitleResId(): Int = 2131820979

    override fun getToolbarID(): Int = R.id.toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupActionBar()


        val callUs = findViewById<TextView>(R.id.tv_call_us) as TextView
        // Rewrites spans in place on the call-us text, so that text must already be a Spannable
        // when the layout is inflated.
        StringUtils.removeUnderlines(callUs.text as Spannable)

        findViewById<TextView>(R.id.tv_drop_us_a_line)
                .setOnClickListener {
                    handleFeedback()
                }
    }

    private fun handleFeedback() {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver registers nothing and just returns the last sticky battery
        // broadcast.
        val batteryStatus: Intent = registerReceiver(null, ifilter)

        // Reads the raw EXTRA_LEVEL value, or -1 if the extra is absent; it is not scaled to a
        // percentage here.
        val battery: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)


        // With no user info, the safe call yields null and toString turns it into the text "null".
        val userName: String = accountManager().getUserInfo()
                ?.email.toString()


        val arch = System.getProperty("os.arch")
        val numberOfCores = numberOfCores.toString()
        val os = System.getProperty("os.version")
        val apiLevel = Build.VERSION.SDK_INT
        val deviceInfo = Build.MODEL
        val androidId = Settings.Secure.getString(contentResolver, android.provider.Settings
                .Secure.ANDROID_ID)
        val currentLocale = Locale.getDefault().toString()
        val memoryInfo = getMemoryInfo(this)
        val sdkVersion = Build.VERSION.RELEASE
        val upTime = getUptime(SystemClock.uptimeMillis())
        val reportDate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().time)

        val appCodeVersion = "5.2.0"
        val build = "local-build"

        val builder = StringBuilder()

        builder.apply {

            append("App: cynenix v $appCodeVersion Build($build)")
            appendln()
            // Skips the user line both for an empty email and for the "null" text produced when no
            // user info exists.
            if (!TextUtils.isEmpty(userName) && userName.compareTo("null") != 0) {
                append("User: $userName")
                appendln()
            }
            append("Date $reportDate")
            appendln()
            append("Internal Model: ${Build.VERSION.INCREMENTAL}")
            appendln()
            append("Model: $deviceInfo")
            appendln()
            append("Architecture: $arch")
            appendln()
            append("Number Cores: $numberOfCores")
            appendln()
            append("OS Version: $os")
            appendln()
            append("Android Version: $sdkVersion - API : $apiLevel")
            appendln()
            append("Battery: $battery")
            appendln()
            append("Android ID: $androidId")
            appendln()
            append("Locale: $currentLocale")
            appendln()
            append("Uptime: $upTime")
            appendln()
            val freeSpace: Long = this@ContactUsActivity.freeSpace
            append("Free disk space: ${bytesNumberToHumanReadableString(freeSpace)}")
            appendln()
            val freeMemory = freeMemory
            // Free and total RAM are nullable, so each line is written only when a value is
            // present.
            freeMemory?.let {
                append("Free RAM: ${bytesNumberToHumanReadableString(it)}")
                appendln()
            }
            val totalMemory = totalMemory
            totalMemory?.let {
                append("Total RAM: ${bytesNumberToHumanReadableString(it)}")
                appendln()
            }
            append("Total memory: ${bytesNumberToHumanReadableString(memoryInfo.totalMem)}")
            appendln()
            append("Available memory: ${bytesNumberToHumanReadableString(memoryInfo.availMem)}")
            appendln()
            append("Threshold memory: ${bytesNumberToHumanReadableString(memoryInfo.threshold)}")
            appendln()
            append("Low memory: ${memoryInfo.lowMemory}")
            appendln()
            // Puts a blank line before the signature, on top of the preceding appendln.
            append("\n" + "Sent from my Android Device")
            appendln()
        }

        val emailIntent = Intent(android.content.Intent.ACTION_SEND)
        // The message/rfc822 type steers the chooser toward email apps rather than every
        // text-sharing target.
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(getString(2131821500)))
        // Formats the subject with the current default locale, e.g. "cynenix 5.2.0 Feedback".
        val subject = String.format(Locale.getDefault(), "cynenix %s Feedback", appCodeVersion)
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString())
        try {
            // A chooser is shown on every send, even if only one email app can handle it.
            startActivity(Intent.createChooser(emailIntent, getString(2131822156)))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this@ContactUsActivity, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show()
        }
    }
}
