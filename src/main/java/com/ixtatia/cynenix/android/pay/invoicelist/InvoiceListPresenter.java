/*
 * Loads paid invoices for the last four months, then either tells the view to show its empty state
 * or hands it the list and its month sections. Invoices are sorted newest first and grouped by
 * creation month. Each group becomes one header whose first position is the running count of
 * earlier invoices and whose total is the sum of their gross amounts. The view's section list must
 * be empty when a load finishes, since headers are appended to it.
 */
package com.ixtatia.cynenix.android.pay.invoicelist;

import com.ixtatia.cynenix.android.models.v9.Invoice;
import com.ixtatia.cynenix.android.networking.services.InvoiceRestAdapter;
import com.ixtatia.cynenix.android.utils.rxutils.ObservableIoTransformer;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class InvoiceListPresenter {

    private final InvoiceListView view;
    private final InvoiceRestAdapter invoiceRestAdapter;

    private Disposable subscription;

    public InvoiceListPresenter(InvoiceListView view, InvoiceRestAdapter invoiceRestAdapter) {
        this.view = view;
        this.invoiceRestAdapter = invoiceRestAdapter;
    }

    public void loadInvoices() {
        view.loading(true);
        Observable<List<Invoice>> invoices = invoiceRestAdapter
            .getInvoices(getStartDate(), getEndDate(), "PAID")
                .compose(new ObservableIoTransformer<>())
                .doOnComplete(() -> view.loading(false))
                .retryWhen(errors -> errors.flatMap(Observable::error));
        subscription = invoices.subscribe(list -> {
            if(list.isEmpty()) {
                view.setEmptyView();
            }
            else {
                setSections(list);
            }
        }, view::showError);
    }

    private String formatDate(Date date) {
        // Formats in GMT with a literal Z, giving seconds-precision ISO-8601 UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(date);
    }

    private String getEndDate() {
        return formatDate(Calendar.getInstance().getTime());
    }

    private String getStartDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day when the target month is shorter, so the 31st becomes that
        // month's last day.
        calendar.add(Calendar.MONTH, -4);
        return formatDate(calendar.getTime());
    }

    private void setSections(List<Invoice> invoices) {
        // Handed over before sorting; sectionData sorts this same list in place, and the sectioned
        // adapter built later binds from it.
        view.setInvoices(invoices);
        Calendar calendar = Calendar.getInstance();
        Locale locale = Locale.getDefault();
        LinkedHashMap<Integer, List<Invoice>> invoiceSections = sectionData(invoices, new LinkedHashMap<>(), calendar);
        addSections(calendar, invoiceSections, locale);

        // Sized to the header count so the view's toArray call fills it directly.
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[view.getSectionList().size()];
        view.setSectionAdapter(dummy);
    }

    private void addSections(Calendar calendar, LinkedHashMap<Integer, List<Invoice>> invoiceSections, Locale locale) {
        int lastItemNumber = 0;
        for (Map.Entry<Integer, List<Invoice>> entry : invoiceSections.entrySet()) {
            double total = 0;
            for(int i = 0; i < entry.getValue().size(); i++) {
                total = total + entry.getValue().get(i).gross;
                // Left on the group's last invoice, whose month names the header in the default
                // locale.
                calendar.setTime(entry.getValue().get(i).createdAt);
            }
            view.addSection(new SimpleSectionedRecyclerViewAdapter.Section(lastItemNumber, calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale), total));
            // Example: groups of 3 and 2 give headers at positions 0 and 3.
            lastItemNumber = lastItemNumber + entry.getValue().size();
        }
    }

    // groups the invoices, newest first, by the month they were created in
    private LinkedHashMap<Integer, List<Invoice>> sectionData(List<Invoice> invoices, LinkedHashMap<Integer, List<Invoice>> sectionArray, Calendar calendar) {
        Collections.sort(invoices);
        Collections.reverse(invoices);
        for (int i = 0; i < invoices.size(); i++) {
            calendar.setTime(invoices.get(i).createdAt);
            // Keys are Calendar months 0 to 11, without the year, and the map's insertion order
            // keeps the groups in sorted order.
            if(!sectionArray.containsKey(calendar.get(Calendar.MONTH))) {
                sectionArray.put(calendar.get(Calendar.MONTH), new ArrayList<Invoice>());
            }
            calendar.setTime(invoices.get(i).createdAt);
            sectionArray.get(calendar.get(Calendar.MONTH)).add(invoices.get(i));
        }
        return sectionArray;
    }

    public void unsubscribe() {
        if(subscription != null) {
            subscription.dispose();
        }
    }
}
