/*
 * Offers payment profiles in a spinner and remembers the id of the last chosen profile in the
 * default shared preferences. init inflates the layout, reads the read-only flag from the
 * attributes, and wires a private ArrayAdapter over the paymentProfiles list plus a composite
 * selection listener whose first member saves the chosen profile id. setItems refills the adapter
 * and restores the selection whose id matches the saved one. Listeners added later run after the
 * internal one. The adapter draws each row with the profile name, an optional company suffix and a
 * payment-type icon.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.models.v9.AbstractPaymentMethod;
import com.ixtatia.cynenix.android.models.v9.CreditCardMethod;
import com.ixtatia.cynenix.android.models.v9.PaymentProfile;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class PaymentProfileView extends RelativeLayout {

    /**
     * Lets the internal selection listener map a position back to a profile id. init creates an
     * empty list here, and setItems replaces the reference with the list it is given.
     */
    private List<PaymentProfile> paymentProfiles;
    private Spinner methodSpinner;
    private CustomPaymentListAdapter adapter;
    /**
     * Position of the current spinner choice, or -1 after onNothingSelected. It starts at 0.
     */
    private int selectedIndex;
    private CompositeItemSelectListener listener;
    /**
     * Defaults to true, so the spinner stays disabled unless the attributes or setReadOnly enable
     * it.
     */
    private boolean isReadOnly = true;
    private View progressBar;

    public PaymentProfileView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PaymentProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PaymentProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setItems(CharSequence[] profiles) {
        if (profiles == null) {
            return;
        }
        adapter.clear();
        ArrayList<PaymentProfile> profileList = new ArrayList<>();
        adapter.addAll(profileList);
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return adapter.getCount();
    }

    public void setItems(List<PaymentProfile> profiles) {
        if (profiles == null) {
            return;
        }
        // Clears and refills the existing adapter instead of creating a new one, so the spinner
        // keeps the same adapter instance.
        adapter.clear();
        adapter.addAll(profiles);
        this.paymentProfiles = profiles;
        // This key is shared with the internal selection listener, which writes the id of each
        // profile the user picks.
        String recentlyUsedMethod = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("com.ixtatia.cynenix.paymentprofile.recent", null);

        // Matches by profile id and the first match wins. For example, with a saved "p2" and
        // profiles [p1, p2], selectedIndex becomes 1. With no saved value or no match, the index
        // is left as it was.
        if (recentlyUsedMethod != null) {
            for (int i = 0; i < profiles.size(); i++) {
                if (profiles.get(i).id.equals(recentlyUsedMethod)) {
                    selectedIndex = i;
                    methodSpinner.setSelection(selectedIndex);
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void setReadOnly(boolean readOnly) {
        this.isReadOnly = readOnly;
        methodSpinner.setEnabled(!isReadOnly);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, 2131493183, this);
        methodSpinner = (Spinner) findViewById(R.id.profile_method_spinner);

        if (attrs != null) {
            final TypedArray array;
            if (defStyle != 0) {
                array = context.obtainStyledAttributes(attrs, R.styleable.PaymentProfileView, defStyle, 0);
            } else {
                array = context.obtainStyledAttributes(attrs, R.styleable.PaymentProfileView);
            }
            // Index 0 of the PaymentProfileView styleable. A missing attribute keeps the view
            // read-only.
            isReadOnly = array.getBoolean(0, true);
            array.recycle();
        }

        methodSpinner.setEnabled(!isReadOnly);

        if (paymentProfiles == null) {
            paymentProfiles = new ArrayList<>();
        }

        // ArrayAdapter keeps this list as its backing store, so its clear and addAll calls in
        // setItems change this same list.
        adapter = new CustomPaymentListAdapter(context, 2131493105, paymentProfiles);
        adapter.setDropDownViewResource(2131493104);
        methodSpinner.setAdapter(adapter);
        // The composite lets setOnItemSelectedListener add listeners without dropping the one that
        // saves the recent choice. Because the internal listener is added first, it always runs
        // first.
        listener = new CompositeItemSelectListener();
        listener.add(itemSelectedListener);
        methodSpinner.setOnItemSelectedListener(listener);

        progressBar = findViewById(R.id.progressBar);

        isInEditMode();
    }

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the position, then saves that profile's id under the key setItems reads back.
            // apply writes to preferences asynchronously.
            selectedIndex = position;
            if (paymentProfiles != null) {
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                        .putString("com.ixtatia.cynenix.paymentprofile.recent", paymentProfiles.get(selectedIndex).id)
                        .apply();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            selectedIndex = -1;
        }
    };

    /**
     * Adds the listener rather than replacing it, so passing the same listener twice makes it run
     * twice for each event.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener.add(listener);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * While loading, the spinner turns INVISIBLE so it keeps its space. When the bar is hidden
     * again, it goes GONE.
     */
    public void showProgressBar(boolean shouldShow) {
        methodSpinner.setVisibility(shouldShow ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void setSpinnerOnTouchListener(OnTouchListener listener) {
        methodSpinner.setOnTouchListener(listener);
    }

    /**
     * Builds the row label from the profile name, adding ", " and the company when the address has
     * a non-empty company. For example, "Office" with company "Sales" gives "Office, Sales".
     */
    private String setName(PaymentProfile profile) {
        String name = profile.getName();

        if (profile.getAddress() != null && !Strings.isNullOrEmpty(profile.getAddress().getCompany())) {
            name += ", " + profile.getAddress().getCompany();
        }
        return name;
    }

    private class CustomPaymentListAdapter extends ArrayAdapter<PaymentProfile> {

        Context context;

        public CustomPaymentListAdapter(Context context, int resource, List<PaymentProfile> paymentProfiles) {
            super(context, resource, paymentProfiles);
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            PaymentProfile paymentProfile = getItem(position);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (view == null) {
                // Inflating with a null parent means the row root's layout params are not applied.
                view = mInflater.inflate(2131493105, null);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.payment_profile_label);
                holder.imageView = (ImageView) view.findViewById(R.id.payment_profile_image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.title.setText(setName(paymentProfile));
            setImage(holder.imageView, paymentProfile);
            return view;
        }

        /**
         * Checks the PayPalAccount type first. Other methods get a brand icon only if they are a
         * CreditCardMethod whose card type, lowercased, is one of the three listed cases, so
         * "VISA" and "Visa" match alike. Unknown brands and all other methods hide the image with
         * INVISIBLE, which keeps its space.
         */
        private void setImage(ImageView imageView, PaymentProfile fundingAccountProfile) {
            // Visibility is reset first because a recycled row may still be hidden from a previous
            // item.
            imageView.setVisibility(VISIBLE);
            if (fundingAccountProfile.getPaymentMethod().getType().equals(AbstractPaymentMethod.Type.PayPalAccount)) {
                imageView.setImageResource(2131231497);
            } else if (fundingAccountProfile.getPaymentMethod() instanceof CreditCardMethod) {
                String brand = ((CreditCardMethod)fundingAccountProfile.getPaymentMethod()).getCardType().toLowerCase();

                switch (brand) {
                    case "visa":
                        imageView.setImageResource(2131231520);
                        break;
                    case "mastercard":
                        imageView.setImageResource(2131231489);
                        break;
                    case "american express":
                        imageView.setImageResource(2131231452);
                        break;
                    default:
                        imageView.setVisibility(INVISIBLE);
                        break;
                }
            } else {
                imageView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // Drop-down rows use the same row layout but look up their child views every time
            // instead of using a ViewHolder.
            return initView(position, convertView);
        }

        private View initView(int position, View convertView) {
            PaymentProfile paymentProfile = getItem(position);

            if (convertView == null) {
                convertView = View.inflate(getContext(), 2131493105,
                        null);
            }

            TextView title = (TextView) convertView
                    .findViewById(R.id.payment_profile_label);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.payment_profile_image);
            title.setText(setName(paymentProfile));
            setImage(imageView, paymentProfile);
            return convertView;
        }

        private class ViewHolder {
            TextView title;
            ImageView imageView;
        }
    }

    /**
     * Class to support setting one or more {@link AdapterView.OnItemSelectedListener} OnItemSelectedListeners
     */
    private static class CompositeItemSelectListener implements AdapterView.OnItemSelectedListener {

        /**
         * Listeners are kept in the order they were added, and none is ever removed.
         */
        private List<AdapterView.OnItemSelectedListener> listeners = new ArrayList<>();

        public CompositeItemSelectListener() {
        }

        public void add(AdapterView.OnItemSelectedListener listener) {
            listeners.add(listener);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Every listener receives the same arguments, in the order it was added.
            for (AdapterView.OnItemSelectedListener listener : listeners) {
                listener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            for (AdapterView.OnItemSelectedListener listener : listeners) {
                listener.onNothingSelected(parent);
            }
        }
    }
}
