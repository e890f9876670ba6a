/*
 * Shows the user's driver's license and address validation state, and runs the identity scan that
 * can change it. onCreate starts a license-status request, which chains a personal-data request,
 * and showValidationStatus draws the icon, texts and button from the two status strings. The
 * button leads either to the personal-data form (request 100) when the address is missing or
 * rejected, or through the legal screen (91) and a permission request (31) into the Netverify
 * scan. A successful scan posts its scan reference and reloads the status. The netverifySDK field
 * is created in openIxrerex and destroyed after each scan result, and every subscription goes into
 * one CompositeDisposable that onDestroy disposes.
 */
package com.ixtatia.cynenix.android.activities.driverslicense;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;
import com.ixtatia.cynenix.android.activities.user.AddPersonalDataActivity;
import com.ixtatia.cynenix.android.activities.user.RequiredFieldsRule;
import com.ixtatia.cynenix.android.models.user.AddDriversLicenseValidationRequest;
import com.ixtatia.cynenix.android.models.user.DriversLicenseStatusResponse;
import com.ixtatia.cynenix.android.models.v9.PersonalData;
import com.ixtatia.cynenix.android.models.v9.PrivateAddress;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixrerex.MobileSDK;
import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.nv.NetverifySDK;
import com.ixrerex.nv.data.document.NVDocumentType;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Locale;
import java.util.MissingFormatArgumentException;

public class DriversLicenseStatusActivity extends ActionBarBaseActivity {
    @BindView(R.id.progress_bar)
    View progressBar;

    @BindView(R.id.drivers_license_content)
    View content;

    @BindView(R.id.drivers_license_status_image)
    ImageView statusImage;

    @BindView(R.id.drivers_license_status_text)
    TextView statusText;

    @BindView(R.id.drivers_license_status_info)
    TextView statusInfo;

    @BindView(R.id.drivers_license_status_line_1_text)
    TextView statusLine1Text;

    @BindView(R.id.drivers_license_status_line_1_info)
    TextView statusLine1Info;

    @BindView(R.id.drivers_license_address_content)
    View addressContent;

    @BindView(R.id.drivers_license_status_line_2_text)
    TextView statusLine2Text;

    @BindView(R.id.drivers_license_status_line_2_info)
    TextView statusLine2Info;

    @BindView(R.id.drivers_license_hint)
    View hint;

    @BindView(R.id.drivers_license_button_enable_carsharing)
    Button validateButton;

    /**
     * Holds every network subscription so onDestroy can dispose them all at once; without it a
     * late response could touch views of a destroyed activity.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Last license status drawn by showValidationStatus; onActivityResult reads it for request 100
     * to decide whether to jump straight into the scan.
     */
    private String licenseStatus;
    /**
     * Null until openIxrerex succeeds, and reset to null after each scan result.
     */
    private NetverifySDK netverifySDK;

    /**
     * Reads the server expiry as four-digit year, month and day; Locale.US keeps parsing
     * independent of the device language.
     */
    private SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Shows only a two-digit month and a two-digit year, so the day of the parsed expiry is
     * dropped.
     */
    private SimpleDateFormat displayFormat = new SimpleDateFormat("MM/yy", Locale.US);

    private PersonalData personalData;

    public static Intent createIntent(Context context) {
        return new Intent(context, DriversLicenseStatusActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before any bound view field is read, and every status callback
        // writes to those fields.
        ButterKnife.bind(this);
        setupActionBar();
        getValidationStatus();
        setContainerView(findViewById(R.id.scv_driving_licence_status));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getContainerView() == null) {
            findViewById(R.id.scv_driving_licence_status);
        }
        // Registers this screen's container view with the app on each resume, not only on first
        // creation.
        CynenixApp.Companion.setCurrentViewClass(getContainerView(), DriversLicenseStatusActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            // Cancels pending requests so no success or error callback runs after the activity is
            // gone.
            disposables.dispose();
        }
    }

    /**
     * First of two chained loads; on success the status response is handed to
     * onNextGetPersonalData, which fetches personal data before anything is drawn.
     */
    void getValidationStatus() {
        disposables.add(getCynenixClassicSdk()
                                .invoke()
                                .getUserService()
                                .driversLicenseStatus()
                                .compose(new ObservableIoTransformer<>())
                                .retryWhen(throwableObservable -> throwableObservable.flatMap(throwable -> Observable.error(throwable)))
                                .subscribe(this::onNextGetPersonalData, throwable -> {
                                    progressBar.setVisibility(View.GONE);
                                    if (throwable != null) {
                                        LogUtil.logException(throwable);
                                    }
                                    // A cancelled operation only hides the spinner: no alert is
                                    // shown and the activity is not finished, so the screen stays
                                    // blank.
                                    if (!(throwable instanceof OperationCanceledException)) {
                                        UIUtils.showAlertDialog(this, getString(R.string.drivers_license_error_getting_data), dialog -> finish());
                                    }
                                }));
    }

    /**
     * Keeps the license response in the success lambda so both results reach showValidationStatus
     * together; unlike the first step, every error here shows the closing alert, cancellation
     * included.
     */
    void onNextGetPersonalData(DriversLicenseStatusResponse response) {
        disposables.add(getCynenixClassicSdk()
                                .invoke()
                                .getUserService()
                                .getPersonalData()
                                .compose(new ObservableIoTransformer<>())
                                .subscribe(personalData -> showValidationStatus(response, personalData), throwable -> {
                                    progressBar.setVisibility(View.GONE);
                                    if (throwable != null) {
                                        LogUtil.logException(throwable);
                                    }
                                    UIUtils.showAlertDialog(this, getString(R.string.drivers_license_error_getting_data), dialog -> finish());
                                }));
    }

    /**
     * Draws in three steps: a headline from the first matching branch, a license line from the
     * switch, and an address line only when the headline made the address panel visible. It mostly
     * turns views on and sets texts, so it relies on resetToLoading or the layout defaults to have
     * hidden views an earlier call showed.
     */
    void showValidationStatus(DriversLicenseStatusResponse response, PersonalData personalData) {
        this.personalData = personalData;
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        licenseStatus = response.getStatus();

        PrivateAddress privateAddress = personalData.getPrivateAddress();
        String addressStatus = null;
        if (privateAddress != null) {
            addressStatus = privateAddress.getValidationStatus();
        }
        // An address whose status is null counts as missing too; any non-null status, such as
        // "PENDING", counts as present.
        boolean addressIsMissing = privateAddress == null || addressStatus == null;

        // Branch order decides the result because only the first match runs. License "EXPIRED"
        // with address "PENDING" takes the EXPIRED/FAILED/REJECTED branch, and license
        // "NOT_AVAILABLE" with address "REJECTED" takes the third branch, not the rejected one.
        if ("VALIDATED".equals(licenseStatus) && "ACCEPTED".equals(addressStatus)) {
            statusImage.setImageResource(R.drawable.ic_toggle_check_complete);
            statusText.setVisibility(View.VISIBLE);
            validateButton.setVisibility(View.VISIBLE);
            addressContent.setVisibility(View.VISIBLE);
            statusText.setText(R.string.drivers_license_info_ok);
            // Change button text
            validateButton.setText(R.string.drivers_license_button_manage);
        } else if ("NOT_AVAILABLE".equals(licenseStatus) && addressIsMissing) {
            // Only branch that shows statusInfo and turns the headline red; it leaves the address
            // panel hidden because there is no address to show.
            statusImage.setImageResource(R.drawable.ic_toggle_check_incomplete);
            statusText.setVisibility(View.VISIBLE);
            statusInfo.setVisibility(View.VISIBLE);
            validateButton.setVisibility(View.VISIBLE);
            // Red text with additional info
            statusText.setTextColor(ContextCompat.getColor(this, R.color.daimler_red_error));
            statusText.setText(R.string.drivers_license_info_error);
            // Change button text
            validateButton.setText(R.string.drivers_license_button_enable);
        } else if ("NOT_AVAILABLE".equals(licenseStatus) && !addressIsMissing) {
            statusImage.setImageResource(R.drawable.ic_toggle_check_incomplete);
            statusText.setVisibility(View.VISIBLE);
            addressContent.setVisibility(View.VISIBLE);
            validateButton.setVisibility(View.VISIBLE);
            statusText.setText(R.string.drivers_license_info_error);
            validateButton.setText(R.string.drivers_license_button_enable);
        } else if (Arrays.asList("EXPIRED", "FAILED").contains(licenseStatus)
                || "REJECTED".equals(addressStatus)) {
            // Reached by an expired or failed license with any address status, or by a rejected
            // address unless an earlier branch matched.
            statusImage.setImageResource(R.drawable.ic_toggle_excl_complete);
            statusText.setVisibility(View.VISIBLE);
            validateButton.setVisibility(View.VISIBLE);
            addressContent.setVisibility(View.VISIBLE);
            statusText.setText(R.string.drivers_license_info_error);
            validateButton.setText(R.string.drivers_license_button_enable);
        } else if ("IN_PROGRESS".equals(licenseStatus) || "PENDING".equals(addressStatus)) {
            // License "VALIDATED" with address "PENDING" reaches this branch because the first
            // branch needs "ACCEPTED".
            statusImage.setImageResource(R.drawable.ic_toggle_check_pending);
            statusText.setVisibility(View.VISIBLE);
            addressContent.setVisibility(View.VISIBLE);
            hint.setVisibility(View.VISIBLE);
            statusText.setText(R.string.drivers_license_info_missing_documents);
            // A validated license here means only the address is pending, so the hint is hidden
            // and the manage button is shown instead.
            if ("VALIDATED".equals(licenseStatus)) {
                hint.setVisibility(View.GONE);
                validateButton.setVisibility(View.VISIBLE);
                validateButton.setText(R.string.drivers_license_button_manage);
            }
        } else {
            // Reached for example by license "VALIDATED" with no address; the headline views stay
            // as they were, and only the license line from the switch is drawn.
            Log.e("DriversLicenseStatusAct", "UNKNWON STATE! licenseStatus = " + licenseStatus + ", " +
                    "addressStatus = " + addressStatus);
        }

        // Part 1 status line
        switch (licenseStatus) {
            // The license line depends on the license status alone; each case sets its own small
            // icon.
            case "VALIDATED":
                statusLine1Text.setVisibility(View.VISIBLE);
                statusLine1Info.setVisibility(View.VISIBLE);
                statusLine1Text.setText(R.string.drivers_license_info_validated);
                try {
                    // Parses the server expiry and re-renders it as month/year inside the
                    // valid-until string.
                    Date date = parseFormat.parse(response.getExpiryDate());
                    statusLine1Info.setText(getString(R.string.drivers_license_info_valid_until, displayFormat.format(date)));
                } catch (ParseException | InputMismatchException | MissingFormatArgumentException e) {
                    // A date that cannot be parsed, or a format failure, is logged and leaves the
                    // info line blank instead of crashing the screen.
                    LogUtil.e(e.getMessage());
                    statusLine1Info.setText("");
                }
                // The four arguments are left, top, right and bottom; 0 means no drawable on that
                // side, so the icon appears only to the left of the text.
                statusLine1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toggle_check_complete_small, 0, 0, 0);
                break;
            case "IN_PROGRESS":
                statusLine1Text.setVisibility(View.VISIBLE);
                // Only the text is shown here; statusLine1Info stays hidden.
                statusLine1Text.setText(R.string.drivers_license_info_missing_documents_1);
                statusLine1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toggle_check_pending_small, 0, 0, 0);
                break;
            case "EXPIRED":
                statusLine1Text.setVisibility(View.VISIBLE);
                statusLine1Info.setVisibility(View.VISIBLE);
                statusLine1Text.setText(R.string.drivers_license_info_expired);
                statusLine1Info.setText(R.string.drivers_license_info_expired_info);
                statusLine1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toggle_excl_small, 0, 0, 0);
                break;
            case "FAILED":
                statusLine1Text.setVisibility(View.VISIBLE);
                statusLine1Info.setVisibility(View.VISIBLE);
                statusLine1Text.setText(R.string.drivers_license_info_failed);
                statusLine1Info.setText(R.string.drivers_license_info_failed_info);
                statusLine1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toggle_excl_small, 0, 0, 0);
                break;
            case "NOT_AVAILABLE":
                // With no address, the headline and statusInfo from the second branch already
                // carry the message, so this line stays hidden.
                if (!addressIsMissing) {
                    statusLine1Text.setVisibility(View.VISIBLE);
                    statusLine1Text.setText(R.string.drivers_license_info_no_documents);
                    statusLine1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toggle_check_incomplete_small, 0, 0, 0);
                }
                break;
            default:
                Log.e("DriversLicenseStatusAct", "UNKNOWN LICENSE STATUS! licenseStatus = " + licenseStatus);
                break;
        }

        // Part 2 status line
        if (addressContent.getVisibility() == View.VISIBLE) {
            // privateAddress is non-null here because a non-null addressStatus can only come from
            // an existing address.
            if ("ACCEPTED".equals(addressStatus)) {
                statusLine2Text.setText(R.string.drivers_license_info_address);
                statusLine2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toggle_check_complete_small, 0, 0, 0);
                // Joins only non-empty parts: street and city give "street, city", a street alone
                // gives just the street, and neither gives an empty line.
                List<String> addressParts = new ArrayList<>();
                if (!TextUtils.isEmpty(privateAddress.getStreetAddress())) {
                    addressParts.add(privateAddress.getStreetAddress());
                }
                if (!TextUtils.isEmpty(privateAddress.getCity())) {
                    addressParts.add(privateAddress.getCity());
                }
                statusLine2Info.setText(TextUtils.join(", ", addressParts));
            } else if ("PENDING".equals(addressStatus)) {
                statusLine2Text.setText(R.string.drivers_license_info_address_pending_verification);
                statusLine2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toggle_check_pending_small, 0, 0, 0);
                // Stays hidden until resetToLoading makes it visible again before the next load.
                statusLine2Info.setVisibility(View.GONE);
            } else if ("REJECTED".equals(addressStatus)) {
                statusLine2Text.setText(R.string.drivers_license_info_address_rejected);
                statusLine2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toggle_excl_small, 0, 0, 0);
                statusLine2Info.setText(R.string.drivers_license_info_address_rejected_info);
            } else {
                // Hide address layout if address state is unknown
                addressContent.setVisibility(View.GONE);
                // Any address status other than the three handled here hides the whole address
                // panel.
                Log.e("DriversLicenseStatusAct", "UNKNOWN ADDRESS STATUS! addressStatus = " + addressStatus);
            }
        }
    }

    void resetToLoading() {
        // Puts every conditionally shown view back to hidden and restores the default headline
        // color and statusLine2Info visibility, so the next showValidationStatus starts from the
        // same state as the layout. It must run before any reload.
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        statusInfo.setVisibility(View.GONE);
        statusLine1Text.setVisibility(View.GONE);
        statusLine1Info.setVisibility(View.GONE);
        addressContent.setVisibility(View.GONE);
        hint.setVisibility(View.GONE);
        validateButton.setVisibility(View.GONE);
        statusLine2Info.setVisibility(View.VISIBLE);
        statusText.setTextColor(ContextCompat.getColor(this, R.color.daimler_font_color));
    }

    @OnClick(R.id.drivers_license_button_enable_carsharing)
    void enableCarsharing() {
        // Taps before personal data has loaded do nothing.
        if (personalData != null) {
            PrivateAddress privateAddress = personalData.getPrivateAddress();
            // A missing, unset or rejected address sends the user to the form first; an accepted
            // or pending address goes on to the scan.
            if (privateAddress == null
                    || privateAddress.getValidationStatus() == null
                    || "REJECTED".equals(privateAddress.getValidationStatus())) {
                openPersonalData();
                return;
            }
            openIxrerex();
        }
    }

    void openIxrerex() {
        try {
            // Configures the scan for driver's licenses only, with verification and face match,
            // and then shows the legal screen; the scan itself starts only after the user accepts
            // there.
            netverifySDK = NetverifySDK.create(this,
                                               "YOUR_IXREREX_API_TOKEN",
                                               "YOUR_IXREREX_API_SECRET",
                                               IxrerexDataCenter.EU);
            ArrayList<NVDocumentType> types = new ArrayList<>();
            types.add(NVDocumentType.DRIVER_LICENSE);
            netverifySDK.setPreselectedDocumentTypes(types);
            netverifySDK.setRequireVerification(true);
            netverifySDK.setRequireFaceMatch(true);

            openLegal();
        } catch (PlatformNotSupportedException e) {
            // On an unsupported device the legal screen is never opened and netverifySDK stays
            // unset.
            UIUtils.showAlertDialog(this, "Your device is not supported.", null);
            Log.e("DriversLicenseStatusAct", e.getLocalizedMessage(), e);
        }
    }

    void openPersonalData() {
        // Request code 100 is handled in onActivityResult; the form receives the current
        // personalData and the rule ALL.
        startActivityForResult(AddPersonalDataActivity.createMissingDataIntent(this, RequiredFieldsRule.Rule.ALL, personalData), 100);
    }

    void openLegal() {
        // Request code 91; the legal screen returns RESULT_OK only when the user accepts.
        startActivityForResult(IxrerexLegalActivity.createIntent(this), 91);
    }

    /**
     * netverifySDK is set by openIxrerex, which always runs before the legal screen that leads here.
     */
    void ixrerexStartNetverify() {
        try {
            netverifySDK.start();
        } catch (MissingPermissionException e) {
            UIUtils.showAlertDialog(this, "Oops. Something went wrong.", null);
            Log.e("DriversLicenseStatusAct", e.getLocalizedMessage(), e);
        }
    }

    void ixrerexCheckPermissionsAndStart() {
        // Missing permissions are requested with code 31; onRequestPermissionsResult calls back
        // into this method when they are granted.
        if (!MobileSDK.hasAllRequiredPermissions(this)) {
            ActivityCompat.requestPermissions(
                    this, MobileSDK.getMissingPermissions(this), 31);
        } else {
            ixrerexStartNetverify();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 31) {
            boolean allGranted = true;
            // allGranted stays true only if every entry is granted; an empty result array also
            // leaves it true.
            for (int resultType : grantResults) {
                allGranted = allGranted && (resultType == PackageManager.PERMISSION_GRANTED);
            }
            if (allGranted) {
                // Goes back through the check rather than starting directly, so any permission
                // still missing is asked for again.
                ixrerexCheckPermissionsAndStart();
            } else {
                UIUtils.showAlertDialog(this, "Required permissions are missing.", null);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Netverify reports its result under its own request code.
        if (requestCode == NetverifySDK.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String scanReference = null;
                if (data != null) {
                    scanReference = data.getStringExtra("com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_REFERENCE");
                }
                // Only a non-empty scan reference is posted; the view is reset first because
                // postScanRef ends in a full reload.
                if (!TextUtils.isEmpty(scanReference)) {
                    resetToLoading();
                    postScanRef(scanReference);
                } else {
                    UIUtils.showAlertDialog(this, "Oops. Something went wrong. Please try again.", null);
                }
            }
            // Tracked for every scan result, cancelled or not. The SDK is then destroyed, so
            // another scan needs openIxrerex again.
            Adjust.trackEvent(new AdjustEvent(getString(R.string.ADJUST_VERIFY_DRIVERS_LICENSE)));
            if (netverifySDK != null) {
                netverifySDK.destroy();
                netverifySDK = null;
            }
        } else if (requestCode == 100) {

            // Request 100 is the personal-data form returning; the saved data comes back under the
            // "personal_data" extra.
            PersonalData mPersonalData = null;
            if (null != data) {
                mPersonalData = (PersonalData) data.getSerializableExtra("personal_data");
            }

            // A non-empty last name is taken as the sign that the form was saved; otherwise
            // nothing is reloaded.
            if (null != mPersonalData && !TextUtils.isEmpty(mPersonalData.getLastname())) {
                resetToLoading();
                getValidationStatus();
                // licenseStatus still holds the value from the previous load, since the new
                // request has only just been subscribed; for example a previous "NOT_AVAILABLE"
                // opens the scan flow straight away.
                if (!"VALIDATED".equals(licenseStatus) && !"IN_PROGRESS".equals(licenseStatus)) {
                    openIxrerex();
                }

            }
        } else if (requestCode == 91) {
            // Only acceptance proceeds; declining finishes the legal screen without a result,
            // which arrives here as RESULT_CANCELED.
            if (resultCode == RESULT_OK) {
                ixrerexCheckPermissionsAndStart();
            }
        } else {
            // Codes not listed above go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the scan reference to the user service; the response body is ignored and success
     * simply reloads the status.
     */
    void postScanRef(String scanReference) {
        AddDriversLicenseValidationRequest request = new AddDriversLicenseValidationRequest(scanReference);
        Disposable disposable = getCynenixClassicSdk()
                .invoke()
                .getUserService()
                .addDriversLicenseValidation(request)
                .compose(new ObservableIoTransformer<>())
                .subscribe(addDriversLicenseValidationResponseResponse -> {
                    getValidationStatus();
                }, throwable -> {
                    if (throwable != null) {
                        LogUtil.logException(throwable);
                    }
                    // The spinner is hidden while the alert is up; dismissing it shows the spinner
                    // again and reloads the status anyway, redrawing the content that
                    // resetToLoading hid.
                    progressBar.setVisibility(View.GONE);
                    UIUtils.showAlertDialog(this, "Oops. Something went wrong. Please try again.", dialog -> {
                        progressBar.setVisibility(View.VISIBLE);
                        getValidationStatus();
                    });
                });
        disposables.add(disposable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drivers_license_status;
    }

    @Override
    public int getTitleResId() {
        return R.string.drivers_license_heading;
    }

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }
}
