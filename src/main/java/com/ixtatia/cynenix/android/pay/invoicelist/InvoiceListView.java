/*
 * Calls the invoice presenter makes on its screen: loading and error state, the invoice list or
 * empty state, and building month headers into an adapter.
 */
package com.ixtatia.cynenix.android.pay.invoicelist;

import com.ixtatia.cynenix.android.models.v9.Invoice;

import java.util.List;

public interface InvoiceListView {

    void setInvoices(List<Invoice> items);
    void showError(Throwable throwable);
    void loading(boolean loading);
    void addSection(SimpleSectionedRecyclerViewAdapter.Section section);
    List<SimpleSectionedRecyclerViewAdapter.Section> getSectionList();
    void setSectionAdapter(SimpleSectionedRecyclerViewAdapter.Section[] sections);
    void setEmptyView();

}
