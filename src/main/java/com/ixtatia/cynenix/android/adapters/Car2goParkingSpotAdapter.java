/*
 * Binds a list of Mobilitypoint.Detail entries into RecyclerView rows, one car2go_parkingcar_item
 * layout per entry. A row whose detail carries a vehicle shows the vehicle label, its FUEL
 * property followed by " %", and an icon picked from its TYPE property. The divider is hidden
 * under the last row. The click listener is handed to each holder when the holder is created, and
 * each bound row is tagged with its detail so the listener can tell which entry was tapped. Call
 * setOnClickListener before the first rows are created, because existing holders keep the listener
 * they were built with.
 */
package com.ixtatia.cynenix.android.adapters;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.google.common.base.Strings;

import java.util.List;

public class Car2goParkingSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private  static final String TAG = Car2goParkingSpotAdapter.class.getName();

    private List<Mobilitypoint.Detail> details;

    @Nullable
    private View.OnClickListener onClickListener;

    public Car2goParkingSpotAdapter(List<Mobilitypoint.Detail> details) {
        this.details = details;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.car2go_parkingcar_item, parent, false);
        return new DetailHolder(view, onClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailHolder detailHolder = (DetailHolder) holder;
        detailHolder.bind(details.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of a failure.
        return details != null ? details.size() : 0;
    }

    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    class DetailHolder extends RecyclerView.ViewHolder {

        @Nullable
        private final View.OnClickListener onClickListener;

        public DetailHolder(View itemView, @Nullable View.OnClickListener onClickListener) {
            super(itemView);
            this.onClickListener = onClickListener;
        }

        public void bind(Mobilitypoint.Detail detail, int position) {
            final Vehicle vehicle = detail.vehicle;
            // A detail without a vehicle is not bound at all: no listener, text, icon or tag is
            // set on that row.
            if (vehicle != null) {
                itemView.setOnClickListener(onClickListener);
                Log.i(TAG, "PLATE: " + vehicle.vehicleInfoPropertiesMap.get(Vehicle.Property.LICENSE_PLATE.name()));

                ((TextView) itemView.findViewById(R.id.plate)).setText(vehicle.label);
                ((TextView) itemView.findViewById(R.id.fuel_level)).setText(
                        vehicle.vehicleInfoPropertiesMap.get(Vehicle.Property.FUEL.name()) + " %"
                );
                ((ImageView) itemView.findViewById(R.id.fuel_icon)).setImageResource(getFuelIcon(vehicle));
                final View dividerView = itemView.findViewById(R.id.divider);
                // Only the final row drops its divider. The else branch is needed because a
                // recycled view may have been the last row before.
                if (position == details.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
                itemView.setTag(detail);

            }

        }

        @DrawableRes
        private int getFuelIcon(Vehicle vehicle) {
            final String fuelString = vehicle.vehicleInfoPropertiesMap.get(Vehicle.Property.TYPE.name());
            if (!Strings.isNullOrEmpty(fuelString)) {
                if ("ED".equals(fuelString)) {
                    return R.drawable.liquid_electric_ic;
                } else if ("CI".equals(fuelString)) {
                    return R.drawable.liquid_fuel_ic;
                }
            }
            // Any other TYPE value, null or empty included, yields resource id 0.
            return 0;
        }
    }
}
