/*
 * Lists ticket zones for a station. When a zone is picked, it opens direct ticket purchase with
 * the tickets whose label equals that zone. crateActivityIntent stores the station, tickets,
 * payment profiles and a flag under the keys that onCreate reads back. The views must be bound in
 * onCreate before the toolbar and list are set up.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.user.BaseToolbarActivity;
import com.ixtatia.cynenix.android.adapters.ZoneSelectionAdapter;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.ixtatia.cynenix.android.models.v9.Ticket;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ZoneSelectionActivity extends BaseToolbarActivity {

    @BindView(R.id.toolbar_zone_selection)
    Toolbar toolbarZones;

    @BindView(R.id.rv_zones)
    RecyclerView rvZones;

    private String station;
    /**
     * Replaced in onCreate by the list from the intent, so the initial empty list is only a
     * default.
     */
    private ArrayList<Ticket> tickets = new ArrayList<>();
    private ArrayList<PaymentProfile> paymentProfiles = new ArrayList<>();
    ZoneSelectionAdapter zoneSelectionAdapter;
    private boolean isTicketLotteryActive = false;

    /**
     * paymentProfiles must be non-null, since it is copied into an ArrayList to meet the
     * parcelable list extra's type.
     */
    public static Intent crateActivityIntent(Context context, String selectedStation,
                                             ArrayList<Ticket> tickets,
        List<PaymentProfile> paymentProfiles, boolean isTicketLotteryActive){
        Intent intent = new Intent(context, ZoneSelectionActivity.class);
        intent.putExtra("com.ixtatia.cynenix.android.STATION", selectedStation);
        intent.putParcelableArrayListExtra("com.ixtatia.cynenix.android.activities.PARAM_TICKETS", tickets);
        intent.putParcelableArrayListExtra("com.ixtatia.cynenix.android.PAYMENT_PROFILES", new ArrayList<>(paymentProfiles));
        intent.putExtra("com.ixtatia.cynenix.android.PM10", isTicketLotteryActive);
        return intent;
    }

    @Override
    public int getToolbarLayout() {
        return 2131493160;
    }

    @Override
    public String getActivityTitle() {
        // Uses the station name when one was passed, otherwise a fixed string.
        return station != null ? station : getString(2131822594);
    }

    @Override
    public int getActivityLayout() {
        return 2131492921;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first, because toolbarZones and rvZones stay null until it runs.
        ButterKnife.bind(this);

        station = getIntent().getStringExtra("com.ixtatia.cynenix.android.STATION");
        tickets = getIntent().getParcelableArrayListExtra("com.ixtatia.cynenix.android.activities.PARAM_TICKETS");
        paymentProfiles = getIntent().getParcelableArrayListExtra("com.ixtatia.cynenix.android.PAYMENT_PROFILES");
        isTicketLotteryActive = getIntent().getBooleanExtra("com.ixtatia.cynenix.android.PM10", false);

        setActionBar(toolbarZones);

        // On a pick, keeps the non-null tickets whose label equals the zone; e.g. labels A, B, A
        // with zone A give two tickets. The filtering runs on the computation scheduler, and the
        // purchase screen opens on the main thread with the station, matching tickets, profiles
        // and the lottery flag.
        zoneSelectionAdapter = new ZoneSelectionAdapter(selectedZone -> Observable.fromIterable(tickets)
                .filter(ticket -> ticket != null && ticket.label.equals(selectedZone))
                .toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ticketList -> startActivity(DirectTicketPurchaseActivity.Companion.crateActivityIntent(this, station, new ArrayList<>(ticketList), "vvs",
                        paymentProfiles, isTicketLotteryActive))));

        rvZones.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the full ticket list before it is attached to the view.
        zoneSelectionAdapter.addItems(tickets);
        rvZones.setAdapter(zoneSelectionAdapter);
    }
}
