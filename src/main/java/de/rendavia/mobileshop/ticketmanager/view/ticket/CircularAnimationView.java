/*
 * Builds a continuously rotating animation for the base animation view from circular ticket-header
 * parameters. A caller sets the parameters and then the drawable through setAnimationAndDrawable.
 * The base class then creates the rotation lazily through createAnimation. It gives the rotation
 * the duration from calculateAnimationDuration, an infinite repeat and linear interpolation.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;

/**
 * Specialised {@link de.rendavia.mobileshop.ticketmanager.view.ticket.AnimationView} implementation which creates a rotation animation.
 */
public class CircularAnimationView extends AnimationView {
    public static final String TAG = "CircularAnimationView";

    public CircularAnimationView(Context context) {
        super(context);
    }

    public CircularAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationAndDrawable(final TicketHeaderAnimationParamsCircular animation, final Drawable draw) {
        setAnimationParams(animation);
        setDrawable(draw);
    }

    public void setAnimationParams(TicketHeaderAnimationParamsCircular parameters) {
        super.setTicketAnimationParams(parameters);
    }

    @Override
    public TicketHeaderAnimationParamsCircular getTicketAnimationParams() {
        return (TicketHeaderAnimationParamsCircular) super.getTicketAnimationParams();
    }

    @Override
    public Animation createAnimation() {
        Animation anim;
        // Switched parameters reverse the sweep from 360 to 0 degrees, so the image turns the
        // other way; both cases pivot at the centre of the parent (0.5, 0.5).
        if (getTicketAnimationParams().isSwitched()) {
            anim = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        } else {
            anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        }

        return anim;
    }

    /**
     * Speed is taken as degrees per second, so one full turn lasts 360000 / speed ms, truncated by
     * long division: speed 90 gives 4000 ms, speed 7 gives 51428 ms.
     */
    @Override
    protected long calculateAnimationDuration() {
        // Duration in ms. Normally 360 degrees and speed is in degree per second.
        return (360L * 1000) / getTicketAnimationParams().getSpeed();
    }
}
