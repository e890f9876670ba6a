/*
 * Runs a two-step PIN entry on two PinViews held in a ViewSwitcher, with this activity listening
 * to both. The first completed entry is stored in firstPinEntered, and the switcher slides forward
 * to the second view. The second entry is compared with the stored one. A mismatch shows an alert
 * whose dismissal resets the stored PIN and slides back to the first view. Each slide clears the
 * PIN of the view it leaves once the outgoing animation ends.
 */
package com.ixtatia.cynenix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.ixtatia.cynenix.android.views.PinView;

/**
 * Asks for the PIN twice and returns it in the "cynenix_pin" result extra only when both entries
 * match.
 */
public class CreatePinActivity extends ActionBarBaseActivity implements PinView.PinListener{

    private PinView pinView1;

    /**
     * Null while the first entry is pending; onPinComplete checks this to tell whether a
     * completion is the first or the confirming entry.
     */
    private String firstPinEntered;
    private ViewSwitcher viewSwitcher;
    private Animation animFlipInForeward;
    private Animation animFlipOutForeward;
    private Animation animFlipInBackward;
    private Animation animFlipOutBackward;
    private PinView pinView2;

    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, CreatePinActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pinView1 = (PinView) findViewById(R.id.pinView1);
        pinView2 = (PinView) findViewById(R.id.pinView2);

        pinView1.setPinListener(this);
        pinView2.setPinListener(this);

        animFlipInForeward = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        animFlipOutForeward = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        animFlipInBackward = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        animFlipOutBackward = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        this.viewSwitcher = (ViewSwitcher) findViewById(R.id.pinViewSwitcher);

        pinView1.postDelayed(pinView1::openSoftKeyboard, 500);
    }

    @Override
    public void onPinComplete(final String pinentered) {
        if (firstPinEntered != null) {
            if (pinentered.equals(firstPinEntered)) {
                Intent result = new Intent();
                result.putExtra("cynenix_pin", pinentered);
                setResult(RESULT_OK, result);
                finish();
            } else {
                // On mismatch no result is set. The dismiss callback calls showPin1, which nulls
                // firstPinEntered, so the next completion counts as a first entry again.
                UIUtils.showAlertDialog(this, getString(2131822182), dialog -> showPin1());
            }
        } else {
            firstPinEntered = pinentered;
            showPin2();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        animFlipInForeward.cancel();
        animFlipInBackward.cancel();
        animFlipOutBackward.cancel();
        animFlipOutForeward.cancel();
    }

    private void showPin1() {
        firstPinEntered = null;
        // The listener is set anew on every call and replaces any earlier one on the same
        // Animation object, so repeated mismatches do not stack listeners.
        animFlipOutBackward.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing waits until the outgoing slide ends, so the second view is empty again
                // for the next confirmation round.
                pinView2.clearPin();
            }
        });
        viewSwitcher.setInAnimation(animFlipInBackward);
        viewSwitcher.setOutAnimation(animFlipOutBackward);
        viewSwitcher.showPrevious();
    }

    private void showPin2() {
        animFlipOutForeward.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Likewise the first view is emptied only after it has slid out, ready for a retry
                // after a mismatch.
                pinView1.clearPin();
            }
        });
        viewSwitcher.setInAnimation(animFlipInForeward);
        viewSwitcher.setOutAnimation(animFlipOutForeward);
        viewSwitcher.showNext();
    }

    @Override
    protected int getLayoutId() {
        return 2131492898;
    }

    @Override
    public int getTitleResId() {
        return 2131821521;
    }

    @Override
    protected int getToolbarID() {
        return R.id.toolbar;
    }
}
