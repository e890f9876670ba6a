/*
 * Header variant on the tickeos_ticket_header_vdv layout that places only the background, left and
 * right areas of the active compilation; top and bottom are not read. The background fills its
 * container, while left and right are wrap-content views centred vertically at their side. Unlike
 * the EOS variant, a null view is skipped, so addChildToHeaderArea is not called and that area
 * keeps whatever it already held.
 */
package de.rendavia.mobileshop.ticketmanager.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.rendavia.mticket.model.ticket.TicketHeaderCompilation;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

/**
 * Configuration as in the EOS {@link de.rendavia.mobileshop.ticketmanager.ticket.TicketHeaderViewEos}
 * possible, but custom horizontal positioning of areas. Vertical stacking as LinearLayout.
 */
public class TicketHeaderViewVDV extends TicketHeaderView {

    public TicketHeaderViewVDV(Context context) {
        super(context);
    }

    public TicketHeaderViewVDV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getLayoutResId() {
        return R.layout.tickeos_ticket_header_vdv;
    }

    @Override
    void inflateAreaViews() {

        // One fetch, so every area reflects the same merged state.
        TicketHeaderCompilation activeTicketHeaderCompilation = getActiveTicketHeaderCompilation();

        // Background -------------------------------------------------------------------------------------------------

        /*
         * The background fills the whole header area.
         */

        View backgroundView = createView(activeTicketHeaderCompilation.getBackground());
        if (backgroundView != null) {
            // The background uses RelativeLayout params that match its container in both
            // directions, unlike the LinearLayout params of the side areas.
            backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addChildToHeaderArea(R.id.tickeos_ticket_header_background, backgroundView);
        }

        // Left -------------------------------------------------------------------------------------------------------

        /*
         * The left area is shrinkwrapped and vertically centered on the left
         */
        View leftView = createView(activeTicketHeaderCompilation.getLeft());
        if (leftView != null) {
            // Wrap-content params keep the left view at its own measured size instead of
            // stretching it across the area.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            leftView.setLayoutParams(params);
            addChildToHeaderArea(R.id.tickeos_ticket_header_left, leftView);
        }

        // Right ------------------------------------------------------------------------------------------------------

        /*
         * The right area is shrinkwrapped and vertically centered on the right
         */
        View rightView = createView(activeTicketHeaderCompilation.getRight());
        if (rightView != null) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // Mirror of the left area: wrap-content, vertically centred and pinned right. With the
            // fallback header, this is where the analog clock lands.
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            rightView.setLayoutParams(params);

            addChildToHeaderArea(R.id.tickeos_ticket_header_right, rightView);
        }

    }

}
