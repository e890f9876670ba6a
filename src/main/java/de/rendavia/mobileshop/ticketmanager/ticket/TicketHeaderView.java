package de.rendavia.mobileshop.ticketmanager.ticket;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mobileshop.ticketmanager.helper.EosViewUtils;
import de.rendavia.mobileshop.ticketmanager.view.clock.TickeosTicketClock;
import de.rendavia.mobileshop.ticketmanager.view.ticket.AnimationView;
import de.rendavia.mobileshop.ticketmanager.view.ticket.CircularAnimationView;
import de.rendavia.mobileshop.ticketmanager.view.ticket.CountDownView;
import de.rendavia.mobileshop.ticketmanager.view.ticket.CountUpView;
import de.rendavia.mobileshop.ticketmanager.view.ticket.LinearAnimationView;
import de.rendavia.mobileshop.ticketmanager.view.ticket.SecurityDotsView;
import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.LogHelper;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsCircular;
import de.rendavia.mticket.model.ticket.TicketHeaderAnimationParamsLinear;
import de.rendavia.mticket.model.ticket.TicketHeaderCompilation;
import de.rendavia.mticket.model.ticket.TicketHeaderContent;
import de.rendavia.mticket.model.ticket.TicketHeaderContentAnalogClock;
import de.rendavia.mticket.model.ticket.TicketHeaderContentColor;
import de.rendavia.mticket.model.ticket.TicketHeaderContentCountDown;
import de.rendavia.mticket.model.ticket.TicketHeaderContentCountUp;
import de.rendavia.mticket.model.ticket.TicketHeaderContentGradient;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImage;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImageAnimated;
import de.rendavia.mticket.model.ticket.TicketHeaderContentSecurityDots;
import de.rendavia.mticket.model.ticket.TicketHeaderContentText;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

/**
 * Draws a {@link TicketHeaderCompilation} located in a TicketHeader
 */
public abstract class TicketHeaderView extends RelativeLayout {

    private static final String TAG = TicketHeaderView.class.getSimpleName();
    private RelativeLayout mHeaderView;

    private TicketMeta mMeta;
    private TicketTemplate mTemplate;

    private TicketHeaderCompilationMerger mCompilationMerger;

    public TicketHeaderView(Context context) {
        super(context);
        setup();
    }

    public TicketHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Creates the nested headerView (RelativeLayout)
     * for this ViewGroup
     */
    private void setup() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderView = (RelativeLayout) layoutInflater.inflate(getLayoutResId(), this, true);

    }

    /**
     * Configures a {@link TicketHeaderView}.
     * Sets the given {@link TicketMeta} and {@link TicketTemplate}.
     * Inflates all {@link TicketHeaderContent} which is needed by the {@link TicketHeaderCompilation}
     *
     * @param meta           Ticket Meta Data, needed for clocks and action situation
     * @param ticketTemplate Ticket Template, needed for images
     */
    public void configure(final TicketMeta meta, final TicketTemplate ticketTemplate) {

        mMeta = meta;
        mTemplate = ticketTemplate;

        // instantiate the compilationMerger
        mCompilationMerger = new TicketHeaderCompilationMerger(getContext(), mMeta, mTemplate);

        // the area views can now be inflated
        inflateAreaViews();
    }

    /**
     * Gets the active {@link TicketHeaderCompilation} for the
     * {@link TicketMeta} / {@link TicketTemplate} in this {@link TicketHeaderView}
     * The active {@link TicketHeaderCompilation} has been merged by the {@link TicketHeaderCompilationMerger}
     *
     * @return The merged {@link TicketHeaderCompilation}
     */
    protected TicketHeaderCompilation getActiveTicketHeaderCompilation() {
        return mCompilationMerger.getActiveComilation();
    }

    /**
     * Adds a view to a specified area
     *
     * @param areaId Area ID
     * @param child  Child for the headerArea
     */
    protected void addChildToHeaderArea(final int areaId, final View child) {
        ViewGroup area = (ViewGroup) mHeaderView.findViewById(areaId);

        if (area != null) {

            area.removeAllViews();

            if (child != null) {
                area.addView(child);
            } else {
                String areaName = this.getResources().getResourceName(areaId);
                LogCat.i(TAG, "addChildToHeaderArea: child of area " + areaName + " is null");
            }

        } else {
            LogCat.e(TAG, "addChildToHeaderArea: area with id " + areaId + " not found!");
        }
    }

    /**
     * Creates a view for the given {@link TicketHeaderContent}
     *
     * @param content The {@link TicketHeaderContent}
     * @return A View containing the filled content or null.
     */
    public View createView(final TicketHeaderContent content) {

        View view = null;

        try {
            if (content instanceof TicketHeaderContentCountDown) {

                view = createCountDownView((TicketHeaderContentCountDown) content);

            } else if (content instanceof TicketHeaderContentCountUp) {

                view = createCountUpView((TicketHeaderContentCountUp) content);

            } else if (content instanceof TicketHeaderContentText) {

                view = createTextView((TicketHeaderContentText) content);

            } else if (content instanceof TicketHeaderContentColor) {

                view = createColorView((TicketHeaderContentColor) content);

            } else if (content instanceof TicketHeaderContentGradient) {

                view = createGradientView((TicketHeaderContentGradient) content);

            } else if (content instanceof TicketHeaderContentAnalogClock) {

                view = createAnalogClockView((TicketHeaderContentAnalogClock) content);

            } else if (content instanceof TicketHeaderContentImage) {

                if (content instanceof TicketHeaderContentImageAnimated) {
                    view = createAnimatedImageView((TicketHeaderContentImageAnimated) content);
                } else {
                    view = createImageView((TicketHeaderContentImage) content);
                }
            } else if (content instanceof TicketHeaderContentSecurityDots) {

                view = createSecurityDotsView((TicketHeaderContentSecurityDots) content);

            }
        } catch (Exception e) {
            String errorDescription = "Creation of view \"" + content.getType() + "\" for Ticket " + mMeta.getTicketId() + " failed. ";

            errorDescription += e.getClass().getSimpleName() + ": " + e.getMessage();

            LogCat.e(TAG, "createView: " + errorDescription);

            LogMessage logMessage = LogHelper.createTicketDisplayFailureLog(mMeta.getTicketId(), errorDescription);
            LogHelper.saveLogMessage(getContext(), logMessage);
        }

        return view;
    }

    /**
     * Creates a TextView from TicketHeaderContentText
     *
     * @param content TicketHeaderContent as TicketHeaderContentText
     * @return TextView containing TicketHeaderContentText.
     */
    private TextView createTextView(final TicketHeaderContentText content) {

        TextView textView = new TextView(getContext());

        textView.setText(content.getText());

        styleTextView(textView, content);

        return textView;
    }

    /**
     * Styles the given TextView according to the given TicketheaderContentText
     *
     * @param textView TextView to be styled
     * @param content  TicketHeaderContentText with style properties
     */
    private void styleTextView(final TextView textView, final TicketHeaderContentText content) {
        textView.setTextColor(GraphicUtils.parseColor(content.getColor()));
        textView.setTextSize(content.getSize());

        if (content.isBold()) {
            textView.setTypeface(null, Typeface.BOLD);
        }

        if (content.isItalic()) {
            textView.setTypeface(null, Typeface.ITALIC);
        }

        if (content.isBold() && content.isItalic()) {
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
        }

        if (content.getAlignment().equalsIgnoreCase("center")) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (content.getAlignment().equalsIgnoreCase("right")) {
            textView.setGravity(Gravity.RIGHT);
        } else {
            textView.setGravity(Gravity.LEFT);
        }

        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);

    }

    /**
     * Creates a Countdown view from a TicketHeaderContent
     *
     * @param content TicketHeaderContent as TicketHeaderContentCountdown
     * @return CountDownView containing the TicketHeaderContentCountdown
     */
    private View createCountDownView(final TicketHeaderContentCountDown content) {

        long countdownto = mMeta.getNextPeriodBegin(getContext(), mTemplate.getContent().getHeader().getWarnTime(), true);

        CountDownView countDownView = new CountDownView(getContext(), content, countdownto);

        styleTextView(countDownView, content);

        return countDownView;

    }

    /**
     * Creates a CountUpView from TicketHeaderContent
     *
     * @param content TicketHeaderContent as TicketHeaderContentCountUp
     * @return CountUpView containing the TicketHeaderContentCountUp
     */
    private View createCountUpView(final TicketHeaderContentCountUp content) {

        CountUpView countUpView = new CountUpView(getContext(), content, mTemplate, mMeta);

        styleTextView(countUpView, content);

        countUpView.onAfterStyle();

        return countUpView;

    }

    /**
     * Creates a colored View from TicketHeaderContent
     *
     * @param content TicketHeaderContent as TicketHeaderContentColor
     * @return View containing the TicketHeaderContentColor
     */
    private View createColorView(final TicketHeaderContentColor content) {
        View view = new View(getContext());
        view.setBackgroundColor(GraphicUtils.parseColor(content.getColor()));
        return view;
    }

    /**
     * Creates a view with a gradient from a TicketHeaderContent
     *
     * @param content TicketHeaderContent as TicketHeaderContentGradient
     * @return View containing the TicketHeaderContentGradient
     */
    private View createGradientView(final TicketHeaderContentGradient content) {

        View view = new View(getContext());

        GradientDrawable.Orientation orientation;

        if (content.getDirection().equalsIgnoreCase("horizontal")) {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else {
            // must be vertical
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        }

        int[] gradientColors;
        int gradientLength = content.getColors().size();
        if (gradientLength < 1 || gradientLength > 3) {
            LogCat.e(TAG, "Error in createGradientView: " + gradientLength + " colors found.");
        } else {
            gradientColors = new int[gradientLength];
            for (int i = 0; i < content.getColors().size(); i++) {
                gradientColors[i] = GraphicUtils.parseColor(content.getColors().get(i));
            }

            Drawable drawable = new GradientDrawable(orientation, gradientColors);
            view.setBackgroundDrawable(drawable);
        }
        return view;
    }

    // TickeosTicketClock extends View

    /**
     * Creates an analog clock view from TicketHeaderContent
     *
     * @param content TicketHeaderContent as TicketHeaderContentAnalogClock
     * @return TickeosTicketClock containing the TicketHeaderContentAnalogClock
     */
    private TickeosTicketClock createAnalogClockView(final TicketHeaderContentAnalogClock content) {
        return new TickeosTicketClock(getContext(), GraphicUtils.parseColor(content.getColor()));
    }

    /**
     * Creates a static {@link android.widget.ImageView} from TicketHeaderContent
     *
     * @param content TicketHeaderContent as TicketHeaderContentImage
     * @return ImageView containing the TicketHeaderContentImage
     */
    public ImageView createImageView(final TicketHeaderContentImage content) {
        ImageView imageView = new ImageView(getContext());

        imageView.setImageDrawable(getDrawable(content.getKey()));

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return imageView;
    }

    /**
     * Creates a moving image view from TicketHeaderContent
     *
     * @param content TicketHeaderContent as TicketHeaderContentImageAnimated
     * @return AnimationView containing the TicketHeaderContentImageAnimated
     */
    public AnimationView createAnimatedImageView(final TicketHeaderContentImageAnimated content) {
        AnimationView ret;

        Drawable drawable = getDrawable(content.getKey());

        if (content.getAnimation() instanceof TicketHeaderAnimationParamsLinear) {
            ret = new LinearAnimationView(getContext());
            ((LinearAnimationView) ret).setAnimationAndDrawable((TicketHeaderAnimationParamsLinear) content.getAnimation(),
                    drawable);
        } else {
            ret = new CircularAnimationView(getContext());
            ((CircularAnimationView) ret).setAnimationAndDrawable((TicketHeaderAnimationParamsCircular) content.getAnimation(),
                    drawable);
        }

        return ret;
    }

    /**
     * Fetches a drawable from the images of the TicketTemplate.
     * Falls back to a placeholder pixel if the image is missing.
     *
     * @param key The drawable ID
     * @return The Drawable
     */
    private Drawable getDrawable(String key) {

        Drawable drawable;

        if (mTemplate.getContent().getImages().containsKey(key)) {

            String drawableString = mTemplate.getContent().getImages().get(key);

            drawable = EosViewUtils.convertBase64ToDrawable(getContext(), drawableString);

        } else {
            String errorStr = "The image \"" + key + "\" could not be found. Probably the TicketTemplate is configured wrong." +
                    " Using \"fallback_pixel\" image.";
            LogCat.e(TAG, "getDrawable(String): " + errorStr);

            LogMessage logMessage = LogHelper.createTicketDisplayFailureLog(mMeta.getTicketId(), errorStr);
            LogHelper.saveLogMessage(getContext(), logMessage);

            drawable = getResources().getDrawable(R.drawable.fallback_pixel);
        }

        return drawable;
    }

    /**
     * Creates a SecurityDotsView from TicketHeaderContent
     *
     * @param content TicketHeaderContent as TicketHeaderContentSecurityDots
     * @return SecurityDotsView containing the TicketHeaderContentSecurityDots
     */
    public SecurityDotsView createSecurityDotsView(final TicketHeaderContentSecurityDots content) {
        return new SecurityDotsView(getContext(), content, mTemplate.getContent().getHeader().getHeight());
    }

    /**
     * @return Layout resource inflated as the header view
     */
    abstract int getLayoutResId();

    /**
     * Creates the views of the active compilation and adds them to the header areas
     */
    abstract void inflateAreaViews();

}
