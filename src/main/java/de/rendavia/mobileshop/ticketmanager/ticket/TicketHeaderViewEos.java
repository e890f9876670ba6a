/*
 * Fills the header defined by the tickeos_ticket_header layout. The active compilation is fetched
 * once, and each of its five areas (background, left, top, bottom and right) becomes a view that
 * fills its area container. A null view, from null content or a failed creation, is still passed
 * to addChildToHeaderArea, which then empties that area.
 */
package de.rendavia.mobileshop.ticketmanager.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import de.rendavia.mticket.model.ticket.TicketHeaderCompilation;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

public class TicketHeaderViewEos extends TicketHeaderView {

    public TicketHeaderViewEos(Context context) {
        super(context);
    }

    public TicketHeaderViewEos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getLayoutResId() {
        return R.layout.tickeos_ticket_header;
    }

    @Override
    void inflateAreaViews() {

        // Fetched once so that all five areas come from the same merged state.
        TicketHeaderCompilation activeTicketHeaderCompilation = getActiveTicketHeaderCompilation();

        // Background -------------------------------------------------------------------------------------------------

        View backgroundView = createView(activeTicketHeaderCompilation.getBackground());
        // Layout params are set before adding, so the child fills the area container.
        setLayoutParams(backgroundView);
        addChildToHeaderArea(R.id.tickeos_ticket_header_background, backgroundView);

        // Left -------------------------------------------------------------------------------------------------------

        View leftView = createView(activeTicketHeaderCompilation.getLeft());
        setLayoutParams(leftView);
        addChildToHeaderArea(R.id.tickeos_ticket_header_left, leftView);

        // Top --------------------------------------------------------------------------------------------------------

        View topView = createView(activeTicketHeaderCompilation.getTop());
        setLayoutParams(topView);
        addChildToHeaderArea(R.id.tickeos_ticket_header_top, topView);

        // Bottom -----------------------------------------------------------------------------------------------------

        View bottomView = createView(activeTicketHeaderCompilation.getBottom());
        setLayoutParams(bottomView);
        addChildToHeaderArea(R.id.tickeos_ticket_header_buttom, bottomView);


        // Right ------------------------------------------------------------------------------------------------------

        View rightView = createView(activeTicketHeaderCompilation.getRight());
        setLayoutParams(rightView);
        addChildToHeaderArea(R.id.tickeos_ticket_header_right, rightView);

    }

    /**
     * Gives the view MATCH_PARENT in both directions within its area. A null view is left alone
     * and only clears its area afterwards.
     */
    private void setLayoutParams(View view) {
        if (view != null) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }


}
