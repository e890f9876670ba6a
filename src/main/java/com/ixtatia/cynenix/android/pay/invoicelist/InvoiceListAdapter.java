/*
 * Turns each invoice into a row with an icon, a title chosen by creditor, a formatted date and the
 * gross amount in euros. The list reference is replaced wholesale by setItems, and binding reads
 * straight from it by position.
 */
package com.ixtatia.cynenix.android.pay.invoicelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.Invoice;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import rx.Observable;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.InvoiceItemHolder> {

    private final Context context;
    private List<Invoice> items;

    /**
     * Day.month.year hours:minutes in the German locale; one instance is reused for every bind.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);

    public InvoiceListAdapter(Context context, List<Invoice> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public InvoiceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(2131493053, parent, false);
        return new InvoiceItemHolder(view);
    }

    @Override
    public void onBindViewHolder(InvoiceItemHolder holder, int position) {
        Invoice i = items.get(position);
        // Prefers the first item's service start over the creation time. An invoice with no
        // items falls back to the creation time.
        if(!i.items.isEmpty() && i.items.get(0) != null && i.items.get(0).serviceStart != null) {
            holder.subtitle.setText(simpleDateFormat.format(i.items.get(0).serviceStart));
        }
        else {
            holder.subtitle.setText(simpleDateFormat.format(i.createdAt));
        }
        // Case keys are exact, case-sensitive strings; any other creditor gets the generic icon
        // and a title filled with an empty name.
        switch (i.creditor){
            case "car2go":
                // The title comes from a format resource, with the creditor name as its argument.
                holder.title.setText(String.format(context.getString(2131822733), "car2go"));
                holder.image.setImageResource(2131231146);
                break;
            case "mytaxi":
                holder.title.setText(String.format(context.getString(2131822733), "mytaxi"));
                holder.image.setImageResource(2131231085);
                break;
            case "cynenix-ssb":
            case "ssb":
                // For these keys, as for the case below, the title is the first item's
                // description, so an invoice here must have at least one item.
                holder.title.setText(i.items.get(0).description);
                if(i.items.size() > 1){
                    // prefix the title with how often the first article occurs in this invoice
                    String article = i.items.get(0).description;
                    // Counts the matches synchronously over the list. Example: descriptions A, A,
                    // B give 2 and the title 2 x A, while A, B leaves the title as A.
                    int number = Observable.from(i.items).filter(invoiceItem -> article.equals(invoiceItem.description)).count().toBlocking().first();
                    if(number > 1) {
                        holder.title.setText(String.format("%s x %s",number,holder.title.getText()));
                    }
                }
                else{
                    holder.title.setText(i.items.get(0).description);
                }
                holder.image.setImageResource(2131231020);
                break;
            case "hvv":
                holder.title.setText(i.items.get(0).description);
                holder.image.setImageResource(2131231149);
                // Overrides the subtitle set above, so this creditor always shows the creation
                // time.
                holder.subtitle.setText(simpleDateFormat.format(i.createdAt));
                break;
            default:
                holder.image.setImageResource(2131231081);
                holder.title.setText(String.format(context.getString(2131822733), ""));
        }
        // Example: gross 3.5 shows as 3.50 €; the decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#0.00");
        holder.price.setText(String.format("%s €",df.format(i.gross)));
    }

    public void setItems(List<Invoice> items) {
        // Keeps the given list itself rather than a copy, so later changes to it show up on the
        // next bind.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public static class InvoiceItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.invoice_item_image)
        ImageView image;
        @BindView(R.id.invoice_item_title)
        TextView title;
        @BindView(R.id.invoice_item_subtitle)
        TextView subtitle;
        @BindView(R.id.invoice_item_price)
        TextView price;

        public InvoiceItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
