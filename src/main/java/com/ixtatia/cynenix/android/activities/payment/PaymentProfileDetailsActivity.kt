/*
 * Shows one payment profile and lets the user manage the billing addresses linked to it, toggle
 * its invoice switch, or delete it. onCreate reads the profile and list position from the intent;
 * if personal data was also passed, it shows an import prompt instead of the card or PayPal
 * summary. Addresses are fetched from the pay service and handed to an AddressDialogFragment in
 * the invoice container. That fragment calls back through the AddressController methods, which run
 * service requests and report back to it. Every request's subscription goes into one
 * CompositeDisposable that onDestroy disposes.
 */
package com.ixtatia.cynenix.android.activities.payment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnCheckedChanged
import butterknife.OnClick

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity
import com.ixtatia.cynenix.android.activities.user.AddPersonalDataActivity
import com.ixtatia.cynenix.android.activities.user.RequiredFieldsRule
import com.ixtatia.cynenix.android.addressmanager.AddressActivity
import com.ixtatia.cynenix.android.addressmanager.AddressController
import com.ixtatia.cynenix.android.addressmanager.AddressDialogFragment
import com.ixtatia.cynenix.android.models.v9.AbstractPaymentMethod
import com.ixtatia.cynenix.android.models.v9.Address
import com.ixtatia.cynenix.android.models.v9.CreditCardMethod
import com.ixtatia.cynenix.android.models.v9.PaymentProfile
import com.ixtatia.cynenix.android.models.v9.PaymentProfileRequest
import com.ixtatia.cynenix.android.models.v9.PersonalData
import com.ixtatia.cynenix.android.networking.CynenixClassicSdk
import com.ixtatia.cynenix.android.utils.LogUtil
import com.ixtatia.cynenix.android.utils.StringUtils
import com.ixtatia.cynenix.android.utils.UIUtils
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class PaymentProfileDetailsActivity : ActionBarBaseActivity(), AddressController {

    /**
     * Holds every subscription started here, so onDestroy can cancel all outstanding requests with
     * one dispose call.
     */
    private val disposables by lazy { CompositeDisposable() }

    /**
     * Hidden once the address list arrives and also by showError, so a failed load does not leave
     * it spinning.
     */
    @BindView(R.id.addressmanager_progress)
    lateinit var progress: ProgressBar
    @BindView(R.id.invoice_loading)
    lateinit var invoiceProgress: ProgressBar
    @BindView(R.id.invoice_container)
    lateinit var invoiceWrapper: ViewGroup
    @BindView(R.id.payment_detail_bottom_container)
    lateinit var bottomLayer: ViewGroup
    @BindView(R.id.payment_detail_success)
    lateinit var txtSuccess: ViewGroup

    @BindView(R.id.payment_detail_name)
    lateinit var name: TextView
    @BindView(R.id.payment_detail_valid)
    lateinit var valid: TextView
    @BindView(R.id.payment_detail_no)
    lateinit var noButton: TextView
    @BindView(R.id.payment_detail_switch)
    lateinit var invoiceSwitch: SwitchCompat

    @BindView(R.id.payment_detail_image)
    lateinit var image: ImageView
    @BindView(R.id.payment_detail_importview)
    lateinit var importLayer: ViewGroup
    @BindView(R.id.details_rootview)
    lateinit var rootView: View
    @BindView(R.id.payment_detail_import)
    lateinit var importButton: Button

    /**
     * Stays null until the address list has loaded, so callbacks that use it with ?. do nothing
     * before then.
     */
    private var addressDialogFragment: AddressDialogFragment? = null
    /**
     * Replaced by the server's response after each successful edit, and returned to the caller by
     * setResult on back.
     */
    private var paymentProfile: PaymentProfile? = null
    /**
     * Set only when the intent carries personal data; importData passes it on to the personal data
     * screen.
     */
    private var personalData: PersonalData? = null
    /**
     * Index of this profile in the caller's list, echoed back in both the delete result and the
     * back result. The second createIntent does not set it, so it reads 0 there.
     */
    internal var position: Int = 0
    /**
     * Set true after any address add, edit or delete and returned under EXTRA_NEED_RELOAD.
     */
    internal var needToReload: Boolean = false

    override fun getLayoutId(): Int = 2131492908

    override fun getTitleResId(): Int = 2131822253

    override fun getToolbarID(): Int = R.id.toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ButterKnife.bind(this)
        setupActionBar()

        paymentProfile = intent.getParcelableExtra(EXTRA_PAYMENT_PROFILE)
        position = intent.getIntExtra(EXTRA_PROFILE_POSITION, 0)

        // The presence of personal data picks the import layout, and setupView is skipped in that
        // branch, so name, image and valid keep their layout defaults.
        if (intent.getSerializableExtra(EXTRA_PERSONAL_DATA) != null) {
            personalData = intent.getSerializableExtra(EXTRA_PERSONAL_DATA) as PersonalData
            showImportView()
        } else {
            setupView()
        }

        // Addresses load in both modes, so the address fragment is added even behind the import
        // view.
        getUserAddresses()
        // Checked means the profile is not discountable. If this changes the switch's state, the
        // OnCheckedChanged binding fires and sends an edit request.
        paymentProfile?.let { invoiceSwitch.isChecked = !it.discountable }
    }

    /**
     * Swaps the card summary and bottom controls for the import prompt; the user leaves it through
     * importData or cancelImport.
     */
    private fun showImportView() {
        rootView.setBackgroundColor(ContextCompat.getColor(this, 2131099878))
        bottomLayer.visibility = View.GONE
        name.visibility = View.GONE
        txtSuccess.visibility = View.VISIBLE
        importLayer.visibility = View.VISIBLE
    }

    private fun setupView() {
        // let runs even when the profile is null; paymentMethod?.type is then null and falls to
        // else, as do unknown types, so nothing is filled in.
        paymentProfile?.paymentMethod.let { paymentMethod ->
            when (paymentMethod?.type) {
                AbstractPaymentMethod.Type.CreditCard -> showCreditCardData(paymentMethod as CreditCardMethod)
                AbstractPaymentMethod.Type.PayPalAccount -> showPayPalData()
                else -> {
                }
            }
        }
    }

    private fun getUserAddresses() {
        // On success the list goes to addAddressDialog; on failure showError hides the spinners
        // and shows a snackbar.
        disposables.add((cynenixClassicSdk.invoke() as CynenixClassicSdk).payService.myAddresses
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen { errors -> errors.flatMap<Any> { error -> Observable.error<Any>(error) } }
                .subscribe({ list -> addAddressDialog(list) }, { this.showError(it) })
        )
    }

    /**
     * Passes the profile's current address id so the fragment can mark it as linked; the id is
     * null when no address or profile exists.
     */
    private fun addAddressDialog(list: List<Address>) {
        invoiceProgress.visibility = View.GONE
        progress.visibility = View.GONE
        val id = paymentProfile?.address?.id
        addressDialogFragment = AddressDialogFragment.newInstance(list, id)
        supportFragmentManager
                .beginTransaction()
                .add(R.id.invoice_container, addressDialogFragment!!)
                .commit()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Runs only after the user confirms. On success it returns RESULT_CANCELED with just the
     * position, no profile, and finishes without hiding the progress dialog. On failure it hides
     * the dialog and shows the error.
     */
    private fun setupDeleteButton(profile: PaymentProfile?) {
        UIUtils.showConfirmDialog(this, getString(2131822194), 2131821427, com.ixtatia.datetimepicker.R.string.cancel, DialogInterface.OnClickListener { _, _ ->
            UIUtils.showProgressDialog(this)
            disposables.add((cynenixClassicSdk.invoke() as CynenixClassicSdk).payService
                    .deletePaymentProfile(profile!!.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val data = Intent()
                        data.putExtra(EXTRA_PROFILE_POSITION, position)
                        setResult(Activity.RESULT_CANCELED, data)
                        finish()
                    }, {
                        UIUtils.hideProgressDialog(this)
                        showError(it)
                    })
            )
        }, null)
    }

    private fun showCreditCardData(creditCardMethod: CreditCardMethod) {
        name.text = StringUtils.addDigitsBeforeLastFour(creditCardMethod.lastChars)
        // Lowercased so showCreditCardImage matches its lowercase keys, e.g. "VISA" becomes
        // "visa".
        val cardType = creditCardMethod.cardType.toLowerCase()
        showCreditCardImage(cardType)
        valid.visibility = View.VISIBLE
        // Builds the label, a space, the month, a slash and the year. Each value is converted with
        // toString, so no padding is added here.
        valid.text = getString(2131822826) + " " +
                creditCardMethod.expirationMonth.toString() +
                "/" + creditCardMethod.expirationYear.toString()
    }

    private fun showPayPalData() {
        name.text = paymentProfile?.name
        image.setImageResource(2131231496)
        valid.visibility = View.GONE
    }

    private fun showCreditCardImage(cardType: String) {
        // Any other card type leaves the image as it was.
        when (cardType) {
            "visa" -> image.setImageResource(2131231519)
            "mastercard" -> image.setImageResource(2131231490)
            "american express" -> image.setImageResource(2131231453)
        }
    }

    /**
     * Shared error handler for every request here. It does not close the progress dialog, so
     * callers that opened one close it first.
     */
    internal fun showError(throwable: Throwable) {
        invoiceProgress.visibility = View.GONE
        LogUtil.e("PaymentDetail", throwable.message, throwable)
        progress.visibility = View.GONE
        Snackbar.make(rootView, getString(2131821440), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Fires on each change of the checked state, including changes made in code.
     */
    @OnCheckedChanged(R.id.payment_detail_switch)
    fun switchInvoice() {
        updatePaymentProfileBusinessTrip()
    }

    override fun selectedAddress(address: Address) {
        linkAddressToPaymentProfile(address)
    }

    /**
     * On success it clears the local address so later reads see no link, then tells the fragment.
     */
    override fun unlinkAddressFromPaymentProfile() {
        disposables.add((cynenixClassicSdk.invoke() as CynenixClassicSdk).payService.
                removeAddressFromProfile(paymentProfile!!.id)
                .compose(ObservableIoTransformer())
                .subscribe({
                    paymentProfile?.address = null
                    addressDialogFragment?.successfullyUnlinked()
                }, { this.showError(it) })
        )
    }

    /**
     * Does nothing when no profile is loaded. The request carries the chosen address id, the
     * current name and method id, and the inverse of the switch as the discountable flag.
     */
    private fun linkAddressToPaymentProfile(address: Address) {
        paymentProfile?.let { profile ->
            disposables.add((cynenixClassicSdk.invoke() as CynenixClassicSdk).payService.
                    editPaymentProfile(
                            PaymentProfileRequest(address.id, profile.name,
                                    profile.paymentMethod.id,
                                    !invoiceSwitch.isChecked),
                            profile.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ paymentProfileServerResponse ->
                        paymentProfile = paymentProfileServerResponse
                        // Notified only after the server response has replaced the local profile.
                        addressDialogFragment?.successfullyLinked()
                    }, { this.showError(it) })
            )
        }
    }

    /**
     * Same request as linking, but null is sent as the address id; only the discountable flag
     * reflects the new switch state.
     */
    private fun updatePaymentProfileBusinessTrip() {
        paymentProfile?.let { profile ->
            disposables.add((cynenixClassicSdk.invoke() as CynenixClassicSdk).payService.
                    editPaymentProfile(
                            PaymentProfileRequest(null,
                                    profile.name, profile.paymentMethod.id,
                                    !invoiceSwitch.isChecked),
                            profile.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ paymentProfileServerResponse -> paymentProfile = paymentProfileServerResponse },
                            { this.showError(it) })
            )
        }
    }

    /**
     * The result returns in onActivityResult under REQUEST_ADD_ADDRESS.
     */
    override fun addAddress() {
        startActivityForResult(AddressActivity.createIntent(this), REQUEST_ADD_ADDRESS)
    }

    /**
     * adapterPosition goes into the intent and comes back as "extra_position", so onActivityResult
     * can update the right row.
     */
    override fun editAddress(address: Address, adapterPosition: Int) {
        startActivityForResult(
                AddressActivity.createIntent(this, address, adapterPosition),
                REQUEST_EDIT_ADDRESS)
    }

    /**
     * Confirming deletes on the server and then removes the row. Cancelling sends no request and
     * only asks the fragment to refresh its list.
     */
    override fun deleteAddress(address: Address, adapterPosition: Int) {
        UIUtils.showConfirmDialog(this, getString(2131822197), 2131821427, com.ixtatia.datetimepicker.R.string.cancel, DialogInterface.OnClickListener { dialogInterface, i ->
            UIUtils.showProgressDialog(this)
            disposables.add((cynenixClassicSdk.invoke() as CynenixClassicSdk).payService.deleteAddress(address.id)
                    .compose(ObservableIoTransformer())
                    .subscribe({
                        needToReload = true
                        removeAddressFromAdapter(adapterPosition)
                    }, {
                        UIUtils.hideProgressDialog(this)
                        this.showError(it)
                    }))
        }, DialogInterface.OnClickListener { dialogInterface, i -> addressDialogFragment?.notifyDataSetChanged() })
    }

    /**
     * Closes the progress dialog that deleteAddress opened, then shows a styled success snackbar.
     */
    internal fun removeAddressFromAdapter(adapterPosition: Int) {
        addressDialogFragment?.deleteAddress(adapterPosition)
        UIUtils.hideProgressDialog(this)
        val snackbar = Snackbar.make(rootView, getString(2131822198), Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundResource(2131099699)
        snackbar.show()
    }

    /**
     * The keys "extra_address" and "extra_position" must match what AddressActivity puts in its
     * result. Results other than RESULT_OK are ignored.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADD_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                needToReload = true
                val address = data?.getSerializableExtra("extra_address") as Address?
                addressDialogFragment?.addAddress(address)
                Snackbar.make(rootView, getString(2131822186), Snackbar.LENGTH_LONG).show()
            }
        } else if (requestCode == REQUEST_EDIT_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                needToReload = true
                val address = data?.getSerializableExtra("extra_address") as Address?
                val position = data?.getIntExtra("extra_position", 0)
                addressDialogFragment?.editAddress(address, position)
                Snackbar.make(rootView, getString(2131822193), Snackbar.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Hides the invoice container before setResult finishes the activity with a transition.
     */
    override fun onBackPressed() {
        invoiceWrapper.visibility = View.GONE
        setResult()
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(2131558402, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.payment_detail_menu_delete -> {
                setupDeleteButton(paymentProfile)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    @OnClick(R.id.payment_detail_import)
    fun importData() {
        // Finishes right after starting the personal data screen, so no result is set for the
        // caller.
        startActivity(AddPersonalDataActivity.createMissingDataIntent(
                this, RequiredFieldsRule.Rule.ALL, personalData))
        finish()
    }

    @OnClick(R.id.payment_detail_no)
    fun cancelImport() {
        finish()
    }

    private fun setResult() {
        val data = Intent()
        // The cast to a nullable Parcelable allows a null profile to be sent back.
        data.putExtra(EXTRA_PAYMENT_PROFILE, paymentProfile as Parcelable?)
        data.putExtra(EXTRA_PROFILE_POSITION, position)
        data.putExtra(EXTRA_NEED_RELOAD, needToReload)
        setResult(Activity.RESULT_OK, data)
        ActivityCompat.finishAfterTransition(this)
    }

    companion object {

        /**
         * Internal rather than private so the caller in this module can read the position from the
         * result.
         */
        internal val EXTRA_PROFILE_POSITION = "payment_profile_position"
        private const val EXTRA_PAYMENT_PROFILE = "payment_profile"
        private const val EXTRA_PERSONAL_DATA = "personal_data"
        private const val EXTRA_NEED_RELOAD = "need_reload"
        /**
         * These two codes let onActivityResult tell an add result from an edit result.
         */
        private const val REQUEST_ADD_ADDRESS = 136
        private const val REQUEST_EDIT_ADDRESS = 137

        /**
         * Opens the detail view for a profile at a list position.
         */
        fun createIntent(context: Context, paymentProfile: PaymentProfile, position: Int): Intent {
            val intent = Intent(context, PaymentProfileDetailsActivity::class.java)
            intent.putExtra(EXTRA_PAYMENT_PROFILE, paymentProfile as Parcelable)
            intent.putExtra(EXTRA_PROFILE_POSITION, position)
            return intent
        }

        /**
         * Opens the import view. No position is stored, so the activity uses 0.
         */
        fun createIntent(context: Context, paymentProfile: PaymentProfile, personalData: PersonalData): Intent {
            val intent = Intent(context, PaymentProfileDetailsActivity::class.java)
            intent.putExtra(EXTRA_PAYMENT_PROFILE, paymentProfile as Parcelable)
            intent.putExtra(EXTRA_PERSONAL_DATA, personalData as Serializable)
            return intent
        }
    }

}
