/*
 * Shows on/off toggles for mobility group types, plus an optional satellite map toggle, and writes
 * each change straight to MapSearchPreferences. The list of mobility point providers is fetched
 * once and cached in the MspMapState singleton, so later views build their toggles from the cache
 * without a network call. The container view is looked up in onCreate and again in onResume when
 * missing, before it is registered as the current view class.
 */
package com.ixtatia.cynenix.android.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixtatia.miniguava.Collections3;
import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.MainActivity;
import com.ixtatia.cynenix.android.activities.ProviderFilterActivity;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Provider;
import com.ixtatia.cynenix.android.sharedpreferences.MapSearchPreferences;
import com.ixtatia.cynenix.android.utils.ProviderUtil;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;
import com.ixtatia.cynenix.android.utils.state.MspMapState;
import com.ixtatia.cynenix.android.views.ToggleSettingView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ProviderFilterFragment extends BaseFragment {

    private Disposable subscription;
    private Snackbar errorSnackbar;
    private MapSearchPreferences mapSearchPreferences;
    private MspMapState savedState;
    private String appState;
    private boolean showMapSettings;

    public static ProviderFilterFragment newInstance(final boolean showMapSettings) {
        ProviderFilterFragment providerFilterFragment = new ProviderFilterFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("param_show_map_settings", showMapSettings);
        providerFilterFragment.setArguments(bundle);

        return providerFilterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        appState = getString(getActivity().getIntent()
            .getStringExtra("caller_name").equals(MainActivity.class.getCanonicalName())
            ? 2131822616 : 2131822635);
        savedState = MspMapState.getInstance();
        //noinspection ConstantConditions
        mapSearchPreferences = new MapSearchPreferences(getActivity());

        // Read without a null check, so the fragment must be created through newInstance.
        showMapSettings = getArguments().getBoolean("param_show_map_settings");

        //noinspection ConstantConditions,WrongConstant
        setContainerView(getActivity().findViewById(R.id.scv_provider_filter));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View mapSettingsContainer = view.findViewById(R.id.map_settings_container);
        if (showMapSettings) {
            initMapSettings(mapSettingsContainer);
        }

        LinearLayout linearLayoutProviders = (LinearLayout) view.findViewById(R.id.filters_settings_container);

        // Providers are fetched only while the cache is empty. The filter drops null or empty
        // answers, so an empty response is never cached and the next view will fetch again.
        if (savedState.getMsp().isEmpty()) {
            subscription = getCynenixClassicSdk().invoke().getProvidersService()
                .getProviders("MOBILITY_POINT_PROVIDER")
                .filter(samsResponse -> samsResponse != null && !samsResponse.isEmpty())
                .compose(new ObservableIoTransformer<>())
                .subscribe(samsResponse -> {
                    initFilterSettings(linearLayoutProviders, samsResponse);
                    savedState.setMsp(samsResponse);
                }, throwable -> errorSnackbar.show());
        } else {
            initFilterSettings(linearLayoutProviders, savedState.getMsp());
        }
        // The error callback shows this snackbar, which is created after the request has been
        // started.
        errorSnackbar = Snackbar.make(view, 2131821854, Snackbar.LENGTH_LONG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fetch is disposed only here, not when the view is destroyed, so a result arriving
        // between the two still builds toggles into the old layout.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void onResume() {
        if (getContainerView() == null) {
            //noinspection ConstantConditions,WrongConstant
            setContainerView(getActivity().findViewById(R.id.scv_provider_filter));
        }
        // The container is re-acquired when missing so that a non-null view is registered as the
        // current view class before the base onResume runs.
        CynenixApp.Companion.setCurrentViewClass(getContainerView(), ProviderFilterActivity.class);
        super.onResume();
    }

    private void initMapSettings(View container) {
        final LinearLayout mapSettingsLayout = (LinearLayout) container.findViewById(R.id.map_settings_layout);
        // A single toggle whose initial state is the stored satellite flag. The container stays
        // hidden unless this method runs.
        final ToggleSettingView mapSetting = new ToggleSettingView(getActivity(), new MapSettingsOnCheckedChangeListener());
        mapSetting.addValues(2131821543, 2131231011,
            2131886386,
            mapSearchPreferences.isSatelliteActive());

        mapSettingsLayout.addView(mapSetting);

        container.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one toggle per distinct group type of the given providers, plus RAIL. The TreeSet
     * removes duplicates, the list is then sorted by enum name, and UNDEFINED is removed. For
     * example, CAR_RENTAL, CAR_RENTAL, UNDEFINED gives CAR_RENTAL, RAIL.
     */
    private void initFilterSettings(LinearLayout linearLayoutProviders, List<Provider> providers) {
        List<MobilitygroupType> mobilitygroupTypes = Collections3.transform(providers, input -> input.mobilityGroupType);

        // remove dupes
        Set<MobilitygroupType> s = new TreeSet<>(mobilitygroupTypes);
        s.add(MobilitygroupType.RAIL);
        mobilitygroupTypes = new ArrayList<>(s);
        Collections.sort(mobilitygroupTypes, (lhs, rhs) -> lhs.name().compareTo(rhs.name()));
        mobilitygroupTypes.remove(MobilitygroupType.UNDEFINED);

        ToggleSettingView filterSetting;
        MobilitygroupType current;
        final int nSize = mobilitygroupTypes.size();
        for (int i = 0; i < nSize; i++) {
            current = mobilitygroupTypes.get(i);

            final ProviderUtil.ResourceProvider resources = ProviderUtil
                .getResourcesForMobilityType(current);
            filterSetting = new ToggleSettingView(getActivity(), new FiltersOnCheckedChangedListener(current));

            if (MobilitygroupType.CAR_RENTAL.equals(current)) {
                // Car rental is always deactivated and its toggle hidden
                filterSetting.addValues(resources.textId, resources.iconId, resources.styleId, false);
                filterSetting.setVisibility(View.GONE);
                // Writing false each time the list is built overrides any stored "on" value for
                // car rental.
                mapSearchPreferences.setMobilityGroupActive(current, false);
            } else {
                filterSetting.addValues(resources.textId, resources.iconId, resources.styleId,
                    mapSearchPreferences.isMobilityGroupActive(current));
            }
            linearLayoutProviders.addView(filterSetting);
        }
    }

    @Override
    public int getLayoutId() {
        return 2131493020;
    }

    /**
     * Bound to one group type, so each toggle updates only its own preference entry.
     */
    private final class FiltersOnCheckedChangedListener implements
        CompoundButton.OnCheckedChangeListener {
        private final MobilitygroupType mobilitygroupType;

        public FiltersOnCheckedChangedListener(MobilitygroupType mobilitygroupType) {
            this.mobilitygroupType = mobilitygroupType;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            // The preference is written at once on every change. There is no save or cancel step.
            mapSearchPreferences.setMobilityGroupActive(mobilitygroupType, isChecked);

            String analyticEvent = appState.equals(getString(2131822616))
                ? getString(2131820615)
                : getString(2131820659);
        }
    }

    /**
     * Stores the satellite choice for the map as soon as the toggle changes.
     */
    private final class MapSettingsOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            mapSearchPreferences.setSatelliteActive(isChecked);
        }
    }
}
