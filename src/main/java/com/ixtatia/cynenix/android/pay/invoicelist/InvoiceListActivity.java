/*
 * Shows paid invoices as a pull-to-refresh list grouped under month headers, or an empty layer
 * when none come back. The activity acts as the presenter's view: the presenter starts a load,
 * pushes headers into the shared sections list through addSection, then calls setSectionAdapter,
 * which wraps the plain invoice adapter in a sectioned one and installs it. The sections list must
 * be empty before each reload, which the refresh listener ensures. The presenter's subscription is
 * disposed in onDestroy.
 */
package com.ixtatia.cynenix.android.pay.invoicelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtatia.cynenix.android.CynenixApp;
import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.ActionBarBaseActivity;
import com.ixtatia.cynenix.android.models.v9.Invoice;
import com.ixtatia.cynenix.android.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class InvoiceListActivity extends ActionBarBaseActivity implements InvoiceListView {

    @BindView(R.id.invoices_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.invoices_refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.invoices_empty_layer)
    ViewGroup empty;

    private InvoiceListPresenter presenter;
    private InvoiceListAdapter adapter;

    /**
     * Owned here but filled by the presenter through addSection, and read back through
     * getSectionList to size the array for setSectionAdapter.
     */
    private List<SimpleSectionedRecyclerViewAdapter.Section> sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before any use of the bound views below.
        ButterKnife.bind(this);
        setupActionBar();

        presenter = new InvoiceListPresenter(this,
                getCynenixClassicSdk().invoke().getInvoiceService());
        // The plain adapter is not set on the RecyclerView here; rows appear only once
        // setSectionAdapter installs the sectioned wrapper around it.
        adapter = new InvoiceListAdapter(this, Collections.<Invoice>emptyList());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        sections = new ArrayList<>();

        refresh.setColorSchemeResources(2131099679, 2131099912, 2131099728, 2131099939);
        refresh.setOnRefreshListener(() -> {
            // Cleared first so the reload does not append its headers after the previous ones.
            sections.clear();
            presenter.loadInvoices();
        });

        presenter.loadInvoices();
        setContainerView(findViewById(R.id.scv_invoice_list));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(getContainerView() == null) {
            View view = getCurrentFocus();

            if(view != null) {
                view.findViewById(R.id.scv_invoice_list);
            }
        }
        // Runs on every resume and passes the container view and this class to the app's
        // companion.
        CynenixApp.Companion.setCurrentViewClass(getContainerView(), InvoiceListActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return 2131492900;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, InvoiceListActivity.class);
    }

    @Override
    public int getTitleResId() {
        return 2131822745;
    }

    @Override
    public void setInvoices(List<Invoice> items) {
        recyclerView.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        adapter.setItems(items);
    }

    @Override
    public void showError(Throwable throwable) {
        loading(false);
        Timber.e(throwable);
    }

    @Override
    public void loading(boolean loading) {
        // Posted to the refresh view's queue, so the spinner state changes on the UI thread even
        // when called from another thread or before layout.
        refresh.post(() -> refresh.setRefreshing(loading));
    }

    @Override
    public void addSection(SimpleSectionedRecyclerViewAdapter.Section section) {
        sections.add(section);
    }

    @Override
    public List<SimpleSectionedRecyclerViewAdapter.Section> getSectionList() {
        return sections;
    }

    @Override
    public void setSectionAdapter(SimpleSectionedRecyclerViewAdapter.Section[] sectionsArray) {
        SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new
                SimpleSectionedRecyclerViewAdapter(this, 2131493110,
                R.id.section_text, R.id.section_total, adapter);
        // The array arrives sized to the list, so toArray fills it in place; each call builds a
        // new wrapper around the same invoice adapter.
        mSectionedAdapter.setSections(sections.toArray(sectionsArray));
        recyclerView.setAdapter(mSectionedAdapter);
    }

    @Override
    public void setEmptyView() {
        recyclerView.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
    }

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }
}
