/*
 * Builds a clickable card for a booked order. The static create factories copy an Order, plus
 * either a Ticket or a FavoriteConnection, into a Model. For orders whose provider is "hvv" they
 * also sync the first ticket with TicketManagerLibrary. The private constructor then inflates the
 * layout and draws the model. drawModel sets the validity range, start address, provider logo,
 * title, stamp, background and status according to the provider string. A click dispatches on the
 * same string to a details screen, the ticket manager, or an asynchronous car2go lookup whose
 * Disposable is kept so a repeat click or detaching from the window disposes the earlier request.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.activities.DBTicketDetailsActivity;
import com.ixtatia.cynenix.android.activities.SSBTicketDetailsActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goOrderActivity;
import com.ixtatia.cynenix.android.models.v9.FavoriteConnection;
import com.ixtatia.cynenix.android.models.v9.MobilitygroupType;
import com.ixtatia.cynenix.android.models.v9.Order;
import com.ixtatia.cynenix.android.models.v9.OrderProgressState;
import com.ixtatia.cynenix.android.models.v9.OrderState;
import com.ixtatia.cynenix.android.models.v9.Ticket;
import com.ixtatia.cynenix.android.navigation.LegDetailsController;
import com.ixtatia.cynenix.android.networking.services.BookingRestAdapter;
import com.ixtatia.cynenix.android.utils.EnvironmentUtils;
import com.ixtatia.cynenix.android.utils.I18n;
import com.ixtatia.cynenix.android.utils.LanguageUtils;
import com.ixtatia.cynenix.android.utils.LogUtil;
import com.ixtatia.cynenix.android.utils.MspResources;
import com.ixtatia.cynenix.android.utils.StringUtils;

import de.rendavia.mobileshop.ticketmanager.TicketManagerLibrary;
import de.rendavia.mticket.model.ticket.TicketReference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;

import timber.log.Timber;

public class TicketView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = TicketView.class.getName();
    /**
     * Context kept by init and used for string lookups in drawModel and for the shop name when an
     * hvv ticket is opened.
     */
    private Context con;

    TextView headText;
    TextView ticketType;
    TextView ticketTime;
    TextView statusText;
    ImageView providerImage;
    ImageView imgFeinstaubStamp;
    RelativeLayout ticketColorView;

    /**
     * Set once in the constructor and read by onClick on every tap, so redrawing with another
     * Model through drawModel does not change what a click opens.
     */
    private Model model;
    /**
     * Pending car2go booking request; it is replaced on each car2go click and disposed in
     * onDetachedFromWindow so its result is dropped once the view is gone.
     */
    private Disposable disposable;
    private BookingRestAdapter bookingCar2GoService;


    /**
     * init has to run first because drawModel writes into the child views that init looks up; the
     * view is its own click listener, so taps reach onClick with the model stored here.
     */
    private TicketView(Context context, Model model, final BookingRestAdapter bookingCar2GoService) {
        super(context);
        init(context);

        this.bookingCar2GoService = bookingCar2GoService;
        this.setOnClickListener(this);
        this.model = model;
        drawModel(model);

    }

    /**
     * The ticket becomes both model.data and model.ticket, which drawModel uses for the title and,
     * for vvs, ssb and hvv, for the validity range. provider wins over providerId exactly as in
     * createFromOrder, so the reassignment yields the same value; if both are null no sync is
     * attempted.
     */
    public static TicketView create(Context context, Order order, Ticket ticket, final BookingRestAdapter bookingCar2GoService) {
        final Model model = createFromOrder(order);
        model.data = ticket;

        if (order.provider != null) {
            model.provider = order.provider;
            syncHVVTickets(context, order, order.provider);
        } else if (order.providerId != null) {
            model.provider = order.providerId;
            syncHVVTickets(context, order, order.providerId);
        }

        model.ticket = ticket;

        return new TicketView(context, model, bookingCar2GoService);
    }

    /**
     * Acts only for provider "hvv" (case-sensitive) with at least one ticket: it builds a
     * TicketReference from the shop name and the first ticket's providerTicketId and customerCode,
     * so only tickets.get(0) is synced. Any exception is logged and swallowed so building the card
     * continues.
     */
    private static void syncHVVTickets(final Context context, final Order order, final String provider) {
        if (provider.equals("hvv") && !order.tickets.isEmpty()) {
            final TicketReference hvvReference = new TicketReference(
                    EnvironmentUtils.getTickEOSShopName(context),
                    order.tickets.get(0).providerTicketId,
                    order.tickets.get(0).customerCode);

            try {
                TicketManagerLibrary.syncTickets(context, Collections.singletonList(hvvReference), true);
            } catch (final Exception exception) {
                Timber.e(exception);
            }
        }
    }

    /**
     * model.ticket stays null here, so drawModel falls back to the fixed title string, and for
     * vvs, ssb and hvv it leaves the validity text unset. The taxi, mytaxi and nextbike branches
     * of onClick cast model.data to FavoriteConnection, which holds when the card came from this
     * factory.
     */
    public static TicketView create(Context context, Order order, FavoriteConnection favoriteConnection, final BookingRestAdapter bookingCar2GoService) {
        final Model model = createFromOrder(order);
        model.data = favoriteConnection;

        if (order.provider != null) {
            syncHVVTickets(context, order, order.provider);
        } else if (order.providerId != null) {
            syncHVVTickets(context, order, order.providerId);
        }

        return new TicketView(context, model, bookingCar2GoService);
    }

    /**
     * Copies the order fields that drawing and clicking need. endTime is derived when the order is
     * car sharing with providerId "car2go", or its provider is "car2go": startTime plus 30
     * minutes, e.g. a 14:10 start gives 14:40. Other orders keep order.endTime.
     */
    private static Model createFromOrder(final Order order) {
        final Model model = new Model();

        model.mobilitygroupType = order.mobilitygroupType;
        model.startTime = order.startTime;

        if (order.mobilitygroupType == MobilitygroupType.CAR_SHARING && order.providerId != null
                && "car2go".equals(order.providerId) || order.provider != null && "car2go".equals(order.provider)) {
            Calendar endTime;

            endTime = Calendar.getInstance();
            // model.startTime must be non-null on this path; copying it into a new Calendar keeps
            // the 30-minute addition from moving the order's own start time.
            endTime.setTime(model.startTime.getTime());
            endTime.add(Calendar.MINUTE, 30);

            model.endTime = endTime;
        } else {
            model.endTime = order.endTime;
        }

        // provider takes precedence over providerId when both are set; the result is the key for
        // the switches in drawModel and onClick.
        if (order.provider != null) {
            model.provider = order.provider;
        } else if (order.providerId != null) {
            model.provider = order.providerId;
        }

        // Compared case-insensitively, so car2go cards keep startAddress null; other providers get
        // "" when originDisplayName is null.
        if (!"car2go".equalsIgnoreCase(model.provider)) {
            model.startAddress = order.originDisplayName != null ? order.originDisplayName : "";
        }

        model.isTicket = order.isTicket();
        model.orderProgressState = order.orderProgressState;
        model.orderState = order.orderState;
        model.mobilitygroupType = order.mobilitygroupType;
        model.order = order;
        return model;
    }

    /**
     * Inflates the card layout into this view and caches its children. Field names and view ids
     * differ: ticketType holds the valid-time text and ticketTime holds the place text.
     */
    private void init(Context context) {
        this.con = context;
        inflate(context, 2131493197, this);

        ticketType = (TextView) findViewById(R.id.ticket_valid_time_text);
        headText = (TextView) findViewById(R.id.ticket_type_text);
        statusText = (TextView) findViewById(R.id.ticket_state_text);
        ticketTime = (TextView) findViewById(R.id.ticket_place_text);
        imgFeinstaubStamp = (ImageView) findViewById(R.id.img_feinstaub_stamp);

        ticketColorView = (RelativeLayout) findViewById(R.id.ticket_color);
        providerImage = (ImageView) findViewById(R.id.mobility_image);
    }

    /**
     * The validity label depends on the provider. vvs and ssb use the ticket's validityFrom to
     * validityUntil, hvv uses the order start time to the ticket's validityUntil, and all others
     * use the model's start and end time. When a needed value is missing, the text is left as it
     * was.
     */
    public void drawModel(Model model) {
        if ("vvs".equals(model.provider) || "ssb".equals(model.provider)) {
            if (model.ticket != null && model.ticket.validityFrom != null && model.ticket.validityUntil != null) {
                ticketType.setText(con.getString(2131822825) + " "
                        + I18n.getDateTimeRangeLabel(model.ticket.validityFrom, model.ticket.validityUntil));
            }
        } else if ("hvv".equals(model.provider)) {
            if (model.ticket != null && model.startTime != null && model.ticket.validityUntil != null) {
                ticketType.setText(con.getString(2131822825) + " "
                        + I18n.getDateTimeRangeLabel(model.startTime, model.ticket.validityUntil));
            }
        } else {
            if (model.startTime != null && model.endTime != null) {
                ticketType.setText(con.getString(2131822825) + " "
                        + I18n.getDateTimeRangeLabel(model.startTime, model.endTime));
            }
        }

        // For car2go startAddress is null, which the TextView shows as empty text.
        ticketTime.setText(model.startAddress);

        providerImage.setBackgroundResource(MspResources.getTicketLogo(model.provider));
        //prepare string
        if (model.ticket != null && model.ticket.name != null) {

            headText.setText(model.ticket.name);

        } else {

            // Cards without a ticket name, such as those built from a FavoriteConnection, show a
            // fixed fallback title.
            headText.setText(getContext().getString(2131822494));

        }

        showPayedByCynenix(model);

        //prepare background
        String state = null;
        // Sets the background and the status text per provider. vvs and hvv get a status only once
        // orderProgressState is FINISHED. mytaxi and any unlisted provider show the text for the
        // current progress state. car2go, nextbike and db get none.
        switch (model.provider) {

            case "vvs":
            case "hvv":
                ticketColorView.setBackgroundResource(2131231186);
                if (model.orderProgressState == OrderProgressState.FINISHED) {
                    state = con.getString(2131822569);
                }
                break;
            case "car2go":
                ticketColorView.setBackgroundResource(2131231185);
                break;
            case "mytaxi":
                ticketColorView.setBackgroundResource(2131231188);
                state = StringUtils.getOrderProgressStateText(con, model.orderProgressState);
                break;
            case "nextbike":
                ticketColorView.setBackgroundResource(2131231184);
                break;
            case "db":
                ticketColorView.setBackgroundResource(2131231189);
                break;
            default:
                ticketColorView.setBackgroundResource(2131231190);
                state = StringUtils.getOrderProgressStateText(con, model.orderProgressState);
        }

        // An empty or null state leaves statusText untouched; a non-empty one is wrapped in
        // parentheses, e.g. "Finished" is shown as "(Finished)".
        if (!TextUtils.isEmpty(state)) {
            statusText.setText(String.format("(%s)", state));
            statusText.setVisibility(View.VISIBLE);
        }

        // car2go always hides the status line, even if an earlier draw of this view made it
        // visible.
        if (model.provider.equals("car2go")) {
            statusText.setVisibility(View.GONE);
        }
    }

    /**
     * The stamp appears only when the order's freeByLottery flag is TRUE, and its image is chosen
     * by the current language. A null or false flag leaves the image as it was.
     */
    private void showPayedByCynenix(Model model) {
        if (model.order != null && model.order.freeByLottery != null && model.order.freeByLottery) {

            imgFeinstaubStamp.setVisibility(View.VISIBLE);
            imgFeinstaubStamp.setBackgroundResource(MspResources.getGreyStampFeinstaubResource(LanguageUtils.getLanguage()));
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the provider string. vvs and hvv do nothing once the order state is
        // FINISHED, db does nothing once it is CANCELED, and unlisted providers do nothing at all.
        switch (model.provider) {
            case "vvs":
                if (!OrderState.FINISHED.equals(model.orderState)) {
                    getContext().startActivity(SSBTicketDetailsActivity.Companion.createIntent(getContext(), model.order));
                }
                break;
            case "db":
                if (!OrderState.CANCELED.equals(model.orderState)) {
                    getContext().startActivity(DBTicketDetailsActivity.createIntent(getContext(),
                            model.order.bookingId,
                            model.order.id));
                }
                break;
            case "hvv":
                if (!OrderState.FINISHED.equals(model.orderState)) {
                    try {
                        // Opens the ticket through the library with the same shop name and ticket
                        // ids that create used for syncing; any Throwable is logged by its message
                        // only.
                        TicketManagerLibrary.showTicket(getContext(),
                                new TicketReference(
                                        EnvironmentUtils.getTickEOSShopName(con),
                                        model.ticket.providerTicketId,
                                        model.ticket.customerCode)
                        );
                    } catch (Throwable t) {
                        LogUtil.e(t.getMessage());
                    }
                }
                break;
            case "car2go":
                // Disposing first leaves only the latest request alive after repeated taps. The
                // booking is fetched on the io scheduler, and the activity is started on the main
                // thread with the order and the fetched booking; errors are only logged.
                if (disposable != null) disposable.dispose();
                disposable = bookingCar2GoService.getCar2goBooking(model.order.id).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(
                                bookingCar2Go -> getContext().startActivity(Car2goOrderActivity.createIntent(
                                        getContext(),
                                        model.order,
                                        bookingCar2Go)), Timber::e);
                break;
            case "taxiruf":
            case "taxi":
            case "mytaxi":
            case "nextbike":
                // These providers open the leg details of the saved connection, looking the route
                // up in its outbound trip by the order's routeUUID.
                getContext().startActivity(LegDetailsController
                        .getLegDetailsIntent(getContext(),
                                model.order,
                                (FavoriteConnection) model.data,
                                ((FavoriteConnection) model.data).tripOutbound,
                                ((FavoriteConnection) model.data)
                                        .tripOutbound.getRoute(model.order.routeUUID),
                                null));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending car2go request so its result cannot start an activity from a detached
        // card.
        if (disposable != null) disposable.dispose();
    }

    /**
     * Plain holder filled by createFromOrder and the create factories. data is a Ticket or a
     * FavoriteConnection depending on the factory that built it, while ticket is set only by the
     * Ticket factory.
     */
    public static class Model {
        public Order order;
        public Calendar startTime;
        public Calendar endTime;
        public String startAddress;
        public String provider;
        public Serializable data;
        public Ticket ticket;
        public boolean isTicket;
        public OrderProgressState orderProgressState;
        public OrderState orderState;
        public MobilitygroupType mobilitygroupType;
    }
}
