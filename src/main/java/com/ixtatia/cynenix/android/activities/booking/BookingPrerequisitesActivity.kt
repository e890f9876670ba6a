/*
 * Reads the prerequisites response from its intent extra, turns each error code into a list row
 * and, on every resume, publishes whether rows remain. The subscription that
 * FinishProfileSubscriber builds in onCreate stays open until onDestroy, which disposes of it.
 * finishProfileIntent opens the personal data screen.
 */
package com.ixtatia.cynenix.android.activities.booking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity
import com.ixtatia.cynenix.android.activities.user.PersonalDataActivity
import com.ixtatia.cynenix.android.adapters.BookingPrerequisitesAdapter
import com.ixtatia.cynenix.android.models.booking.BookingPrerequisitesResponse
import com.ixtatia.cynenix.android.models.booking.Prerequisite
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.alert

/**
 * Shown when the prerequisites check of a booking failed: lists what is missing (the response's
 * errors) and shows the terms from contentUrl. With items left, "done" leads to the personal data
 * screen, otherwise back to the main screen.
 */
class BookingPrerequisitesActivity : ActionBarBaseActivity() {

    companion object {
        private const val EXTRA_RESPONSE = "booking_prerequisites_response"
        /**
         * Maps backend error codes to display strings. An unknown code is shown as raw text: "PIN"
         * shows the text of R.string.title_create_pin, while "FOO" shows "FOO".
         */
        private val NAMES = mapOf("LOGIN" to R.string.lt_login, "PIN" to R.string.title_create_pin,
                "PAYMENT_PROFILE" to R.string.button_payment_profile_title, "DRIVERS_LICENSE" to R.string.drivers_license_button_enable,
                "PERSONAL_DATA" to R.string.menu_personal_data, "PHONE_NUMBER" to R.string.lt_phone)

        /**
         * The cast to Parcelable selects that putExtra overload, which getParcelableExtra in
         * onCreate needs in order to read the response back.
         */
        @JvmStatic
        fun createIntent(context: Context, response: BookingPrerequisitesResponse): Intent =
                Intent(context, BookingPrerequisitesActivity::class.java).putExtra(EXTRA_RESPONSE, response as Parcelable)
    }

    var finishProfile = false
    val pubFinishProfile: PublishSubject<Boolean> = FinishProfileSubjectFactory()
    val prereqAdapter = BookingPrerequisitesAdapter(PrerequisiteSelectionListener())
    private lateinit var finishProfileSubscription: Disposable

    override fun getLayoutId(): Int = R.layout.activity_booking_prerequisites

    override fun getToolbarID(): Int = R.id.toolbar

    override fun getTitleResId(): Int = R.string.booking_prerequisites_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base onCreate already installed the toolbar, because getToolbarID is nonzero. This
        // second call only reapplies the hide and home-as-up settings.
        setupActionBar()
        finishProfileSubscription = FinishProfileSubscriber(this)()

        // The !! throws if the activity was started without the extra, which makes createIntent
        // the required way in.
        val response = intent.getParcelableExtra<BookingPrerequisitesResponse>(EXTRA_RESPONSE)!!
        val list = findViewById<RecyclerView>(R.id.rv_prerequisites)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = prereqAdapter
        // A null error list becomes an empty list. Each code becomes one row with 0 as its second
        // Prerequisite value.
        prereqAdapter.addItems(ArrayList(response.errors.orEmpty().map { code ->
            Prerequisite(NAMES[code]?.let { getString(it) } ?: code, 0) }))
        findViewById<View>(R.id.btn_prerequisites_done).setOnClickListener(BookingDoneClickListener(this))

        // The dialog appears only when the response carries a contentUrl, and it opens on top of
        // the list.
        response.contentUrl?.let { alert(WebViewDialogConfigurer(this, it)).show() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the personal data screen, so the value
        // emitted matches the adapter's items at that moment.
        pubFinishProfile.onNext(prereqAdapter.items.isNotEmpty())
    }

    fun finishProfileIntent() {
        startActivity(PersonalDataActivity.createIntent(this))
    }

    override fun onDestroy() {
        // Disposed of before super.onDestroy so no emission reaches the activity after it is torn
        // down.
        finishProfileSubscription.dispose()
        super.onDestroy()
    }
}
