/*
 * Wraps another RecyclerView adapter and inserts header rows, each showing a title and a euro
 * total, before chosen base positions. Headers are stored in a SparseArray keyed by their position
 * in the combined list; every other position maps back to a base position by subtracting the
 * headers at or before it. Header rows use view type 0, and base types are shifted up by one. An
 * observer on the base adapter forwards its change notifications and hides every row, headers
 * included, while the base adapter is empty.
 */
package com.ixtatia.cynenix.android.pay.invoicelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Context context;

  public static class Section {
    /**
     * firstPosition is the base-adapter index the header goes before; setSections fills in
     * sectionedPosition.
     */
    int firstPosition;
    CharSequence title;
    int sectionedPosition;
    double total;

    public Section(int firstPosition, CharSequence title, double total) {
      this.firstPosition = firstPosition;
      this.title = title;
      this.total = total;
    }
  }

  /**
   * Starts true and is recomputed on each base change; false makes getItemCount return zero.
   */
  private boolean isValid = true;
  private int textResourceId;
  private int totalResourceId;
  private int sectionResourceId;

  private LayoutInflater layoutInflater;
  private RecyclerView.Adapter baseAdapter;

  private SparseArray<Section> sections = new SparseArray<>();

  public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, int totalResourceId, RecyclerView.Adapter baseAdapter) {

    layoutInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.sectionResourceId = sectionResourceId;
    this.textResourceId = textResourceId;
    this.totalResourceId = totalResourceId;
    this.baseAdapter = baseAdapter;
    this.context = context;

    baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        isValid = baseAdapter.getItemCount() > 0;
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        isValid = baseAdapter.getItemCount() > 0;
        notifyItemRangeChanged(positionStart, itemCount);
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        isValid = baseAdapter.getItemCount() > 0;
        notifyItemRangeInserted(positionStart, itemCount);
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        isValid = baseAdapter.getItemCount() > 0;
        notifyItemRangeRemoved(positionStart, itemCount);
      }
    });
  }

  public static class SectionViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView total;

    public SectionViewHolder(View view, int textResourceId, int totalResourceId) {
      super(view);
      title = (TextView) view.findViewById(textResourceId);
      total = (TextView) view.findViewById(totalResourceId);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
    if (typeView == 0) {
      View view = LayoutInflater.from(context).inflate(sectionResourceId, parent, false);
      return new SectionViewHolder(view, textResourceId, totalResourceId);
    } else {
      // Undoing the +1 shift hands the base adapter its own view type back.
      return baseAdapter.onCreateViewHolder(parent, typeView - 1);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
    if (isSectionHeaderPosition(position)) {
      SectionViewHolder holder = (SectionViewHolder) sectionViewHolder;
      holder.title.setText(sections.get(position).title);
      DecimalFormat df = new DecimalFormat("#0.00");
      holder.total.setText(String.format("%s €",df.format(sections.get(position).total)));
    } else if (baseAdapter.getItemCount() > 0) {
      baseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
    }
  }

  // view type 0 is reserved for section headers, base adapter types are shifted by one
  @Override
  public int getItemViewType(int position) {
    return isSectionHeaderPosition(position)
        ? 0 : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
  }

  public void setSections(Section[] sections) {
    this.sections.clear();

    // Sorts the caller's array in place by firstPosition; the offsets below rely on that order,
    // and SparseArray.append is cheapest with ascending keys.
    Arrays.sort(sections, new Comparator<Section>() {
      @Override
      public int compare(Section o, Section o1) {
        return (o.firstPosition == o1.firstPosition)
            ? 0
            : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
      }
    });

    int offset = 0;
    for (Section section : sections) {
      // Each earlier header pushes this one down by one: first positions 0 and 3 become 0 and 4.
      section.sectionedPosition = section.firstPosition + offset;
      this.sections.append(section.sectionedPosition, section);
      ++offset;
    }

    notifyDataSetChanged();
  }

  public int sectionedPositionToPosition(int sectionedPosition) {
    // A header position has no base row, so it returns NO_POSITION.
    if (isSectionHeaderPosition(sectionedPosition)) {
      return RecyclerView.NO_POSITION;
    }

    int offset = 0;
    // Example: with headers at 0 and 4, position 5 passes both and returns 3, while position 1
    // passes one and returns 0.
    for (int i = 0; i < sections.size(); i++) {
      if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
        break;
      }
      --offset;
    }
    return sectionedPosition + offset;
  }

  public boolean isSectionHeaderPosition(int position) {
    // A position is a header only when a section was stored under that exact sectioned position.
    return sections.get(position) != null;
  }

  @Override
  public long getItemId(int position) {
    // Header ids count down from Integer.MAX_VALUE by index: the first header gets MAX_VALUE, the
    // second MAX_VALUE minus 1.
    return isSectionHeaderPosition(position)
        ? Integer.MAX_VALUE - sections.indexOfKey(position)
        : baseAdapter.getItemId(sectionedPositionToPosition(position));
  }

  @Override
  public int getItemCount() {
    // Example: five base rows and two headers give seven rows.
    return (isValid ? baseAdapter.getItemCount() + sections.size() : 0);
  }
}
