/*
 * Lists place search results in a RecyclerView, with an optional current-user place at index 0.
 * When any result of the last addPlaces batch came from the Google provider, a footer row follows
 * the places. Favorites are kept in a second list, so addPlaces shows the stored favorite object
 * wherever an equal result comes back. Taps on a row or on its favorite icon reach the
 * OnPlaceClickListener with the place and its position. Membership checks use the places' equals.
 */
package com.ixtatia.cynenix.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.PersistenceType;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.v1.DataProvider;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.views.PlaceView;

import java.util.ArrayList;
import java.util.List;

public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final List<PlaceSearch>			placeList		= new ArrayList<>();
	private final List<PlaceSearch>			favoritesList	= new ArrayList<>();

	private final OnPlaceClickListener 		clickListener;
	private final boolean					showUserPlaceItem;

	/**
	 * Set only by addPlaces; true adds one footer row after the places.
	 */
	private boolean							mPoweredByGoogle	= false;


	public PlacesAdapter(boolean showUserPlaceItem, OnPlaceClickListener clickListener) {
		this.clickListener = clickListener;
		this.showUserPlaceItem = showUserPlaceItem;
	}

	@Override
	public int getItemCount() {
		// Example: 5 places with the footer give 6 rows, and getItemViewType gives position 5 type
		// 2.
		return mPoweredByGoogle ? placeList.size() + 1 : placeList.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if(viewType == 2) {
			View powerByGoogleView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.view_powered_by_google, parent, false);
			return new PoweredByGoogleViewHolder(powerByGoogleView);
		}

		View placeView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_place_data_item, parent, false);
		return new PlacesViewHolder(placeView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only place rows are bound; the footer has nothing to fill.
		if ( holder.getItemViewType() == 1 )  {
			final PlaceSearch place = placeList.get(position);
			PlacesViewHolder placesHolder = (PlacesViewHolder) holder;
			placesHolder.icon.setImageResource(UIUtils.getResDrawableForPlace(place));
			placesHolder.viewPlace.addPlace(place);
			placesHolder.showFavoriteIcon(place);
			// Replaces the item listener the holder set in its constructor, so row taps arrive
			// here with the current adapter position. The favorite icon keeps the holder's
			// listener.
			placesHolder.itemView.setOnClickListener( view -> {
                if(clickListener != null) {
                    clickListener.onPlaceClick(place, holder.getAdapterPosition());
                }
            });
		}

	}

	@Override
	public int getItemViewType(int position) {
		if (mPoweredByGoogle){
			return getItemCount() == position + 1 ? 2 : 1;
		}
		return 1;
	}

	public void addFavorite(PlaceSearch place) {
		if (!placeList.contains(place)) {
			placeList.add(place);
			// A place can already be a favorite while absent from the shown list, so it is
			// recorded only once.
			if (!favoritesList.contains(place)) {
				favoritesList.add(place);
			}
			notifyItemInserted(placeList.indexOf(place));
		}
	}

	public void clearPlacesAndFavorites() {
		favoritesList.clear();
		placeList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Only the shown list changes. favoritesList keeps the place, so a later addPlaces still
	 * substitutes the stored object.
	 */
	public void removeFavorite(PlaceSearch place) {
		if (placeList.contains(place)) {
			int position = placeList.indexOf(place);
			placeList.remove(position);
			notifyItemRemoved(position);
		}
	}

	public void addPlaces(List<PlaceSearch> placeSearches) {
		// The flag is recomputed from this batch alone; the user place added afterwards does not
		// count.
		mPoweredByGoogle = false;
		placeList.clear();
		// we must insert the favorite place if available
		for (PlaceSearch place : placeSearches) {
			// An equal favorite takes the search result's slot, so the row carries the favorite's
			// own data.
			if(favoritesList.contains(place)) {
				int fIndex = favoritesList.indexOf(place);
				placeList.add(favoritesList.get(fIndex));
			} else {
				placeList.add(place);
			}
			if(DataProvider.GOOGLE.val.equals(place.dataProvider)) {
				mPoweredByGoogle = true;
			}
		}
		if (showUserPlaceItem) {
			placeList.add(0,LocationHelper.getInstance().getCurrentUserPlace());
		}
		notifyDataSetChanged();
	}

	public void addPlace(PlaceSearch place) {
		if(!placeList.contains(place)) {
			placeList.add(place);
			notifyItemInserted(placeList.indexOf(place));
		}
	}

	public void setUserPlace(PlaceSearch place){
		if (showUserPlaceItem) {
			// Index 0 is the user's place slot when it holds the CURRENT place, and is replaced. On
			// an empty list, or one of stored places only, the place is inserted ahead of them.
			boolean inserted = placeList.isEmpty() || PersistenceType.CURRENT != placeList.get(0).persistenceType;
			if (!inserted) {
				placeList.remove(0);
			}
			placeList.add(0, place);
			if (inserted) {
				notifyItemInserted(0);
			} else {
				notifyItemChanged(0);
			}
		}
	}

	/**
	 * A favorite is reported for deletion and its icon is turned off at once. Adding only reports
	 * and leaves the icon unchanged here.
	 */
	private void onFavoriteCLicked(PlacesViewHolder viewHolder, int position) {
		if (clickListener == null) {
			return;
		}
		if(placeList.get(position).isFavorite()) {
			clickListener.onDeleteFavoriteClick(placeList.get(position), position);
			viewHolder.favorite.setImageResource(R.drawable.ic_favorite_off);
		} else {
			clickListener.onAddFavoriteClick(placeList.get(position));
		}
	}

	private void onPlaceClicked(int position) {
		if(clickListener != null) {
			clickListener.onPlaceClick(placeList.get(position), position);
		}
	}


	public class PlacesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final ImageView icon;
		public final PlaceView viewPlace;
		public final ImageView favorite;

		PlacesViewHolder(View itemView) {
			super(itemView);
			this.icon = (ImageView) itemView.findViewById(R.id.place_icon);
			this.viewPlace = (PlaceView) itemView.findViewById(R.id.view_place);
			this.favorite = (ImageView) itemView.findViewById(R.id.place_favorite);
			favorite.setOnClickListener(this);

			itemView.setOnClickListener(this);
		}

		private void showFavoriteIcon(PlaceSearch place) {
			// The current-location place never offers a favorite toggle, and INVISIBLE keeps the
			// space it takes. For other places the icon is on exactly when favoriteLabel is set.
			if (PersistenceType.CURRENT  != place.persistenceType) {
				favorite.setVisibility(View.VISIBLE);
				if (place.favoriteLabel != null) {
					favorite.setImageResource(R.drawable.ic_favorite_on);
				} else {
					favorite.setImageResource(R.drawable.ic_favorite_off);
				}
			} else {
				favorite.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			// Clicks other than on the favorite icon go to onPlaceClicked. Once onBindViewHolder
			// replaces the row listener, only the favorite icon still reaches this method.
			if (v.getId() != R.id.place_favorite) {
				onPlaceClicked(this.getAdapterPosition());
			} else {
				onFavoriteCLicked(this, this.getAdapterPosition());
			}
		}
	}


	public class PoweredByGoogleViewHolder extends RecyclerView.ViewHolder{

		public PoweredByGoogleViewHolder(View itemView) {
			super(itemView);
		}
	}

	public interface OnPlaceClickListener {
		void onAddFavoriteClick(PlaceSearch place);
		void onDeleteFavoriteClick(PlaceSearch place, int listPosition);
		void onPlaceClick(PlaceSearch place, int listPosition);
	}
}
