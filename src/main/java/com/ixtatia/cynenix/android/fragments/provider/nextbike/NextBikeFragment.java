/*
 * Fills one shared bike-detail layout from abstract getters that each subclass answers from its
 * own data. onViewCreated calls four setup steps in a fixed order: header, date and place, status
 * and code, then footer. Each step reads only the getters and getProviderId. Subclasses must
 * therefore have their data ready before the view is created, for example by reading it in
 * onCreate. getProviderId drives both the header icon lookup and the footer image lookup.
 */
package com.ixtatia.cynenix.android.fragments.provider.nextbike;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.BaseFragment;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.ixtatia.cynenix.android.utils.MspResources;
import com.ixtatia.cynenix.android.views.LegDatePlaceView;

import java.util.Calendar;

public abstract class NextBikeFragment extends BaseFragment {

    protected abstract Calendar getStartTime();

    protected abstract Calendar getEndTime();

    protected abstract String getOrigin();

    protected abstract String getDestination();

    /**
     * A value of zero or below means no status icon; see setupInfo.
     */
    protected abstract int getStatusDrawable();

    /**
     * A null or empty result hides the status text view.
     */
    protected abstract String getStatusText();

    protected abstract String getBikeNumber();

    /**
     * A null or empty result hides the whole code container, not just its text.
     */
    protected abstract String getBikeCode();

    /**
     * The default provider id can be overridden, and it is used for both resource lookups in the
     * header and the footer.
     */
    protected String getProviderId() {
        return "nextbike";
    }

    @Override
    public final int getLayoutId() {
        return 2131493005;
    }

    @Override
    protected String getTitle() {
        return getString(2131821431);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Base setup runs first, then the views are filled.
        super.onViewCreated(view, savedInstanceState);

        setupHeader(view);
        setupDatePlace(view);
        setupInfo(view);
        setupFooter(view);
    }

    private void setupDatePlace(View view) {
        final LegDatePlaceView legTimePlaceView = (LegDatePlaceView) view.findViewById(R.id.datePlace);
        // Places and times come from the subclass, and the three other arguments are passed as
        // null.
        legTimePlaceView.showInfos(getOrigin(),
                getDestination(),
                null,
                null,
                getStartTime(),
                getEndTime(),
                null);
    }

    private void setupInfo(View view) {
        final TextView textCode = (TextView) view.findViewById(R.id.nextbikedetail_code_text);
        final TextView textStatus = (TextView) view.findViewById(R.id.nextbikedetail_status_text);

        final int statusDrawableId = getStatusDrawable();
        // A non-positive id, such as -1 from a subclass's default case, clears any drawable
        // instead of loading a resource.
        if (statusDrawableId <= 0) {
            textStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            textStatus.setCompoundDrawablesWithIntrinsicBounds(statusDrawableId, 0, 0, 0);
        }

        if (TextUtils.isEmpty(getStatusText())) {
            textStatus.setVisibility(View.GONE);
        } else {
            textStatus.setText(getStatusText());
        }

        // Hiding the container removes the code row as a whole when the subclass has no code.
        if (TextUtils.isEmpty(getBikeCode())) {
            view.findViewById(R.id.nextbikedetail_code_container).setVisibility(View.GONE);
        } else {
            // The label resource is joined with ": " and the code, so a code of 4711 shows as the
            // label text followed by ": 4711".
            final String codeText = getString(2131822105) + ": " + getBikeCode();
            textCode.setText(codeText);
        }
    }

    private void setupFooter(View view) {
        final int imageProvider = MspResources.getPoweredByDrawableForProvider(getProviderId(),
                MobilitygroupType.BIKE_SHARING);
        ((ImageView) view.findViewById(R.id.nextbikedetail_image_provider)).setImageResource(imageProvider);
    }

    private void setupHeader(View view) {
        final TextView textNumber = (TextView) view.findViewById(R.id.nextbikedetail_vehicle_number);
        // The header icon is looked up for the bike vehicle type and this provider id.
        final int headerIcon = MspResources.getVehicleIcon(Vehicle.Type.FAHRRAD, getProviderId());
        textNumber.setCompoundDrawablesWithIntrinsicBounds(headerIcon, 0, 0, 0);
        // The bike number is inserted into a format string resource.
        textNumber.setText(String.format(getString(2131820711), getBikeNumber()));
    }
}
