/*
 * Builds the header compilation to show for a ticket. It starts from the template header's global
 * compilation and layers the state compilations over it, each one picked by the ticket meta's
 * state checks. In each merge the second compilation has priority, area by area, and an area
 * holding an inheritance marker falls through to the lower layer. If the template has no usable
 * header, a failure is logged and a fallback header is built from theme colors and the ticket's
 * title and description. Context, meta and template are fixed at construction.
 */
package de.rendavia.mobileshop.ticketmanager.ticket;

import android.content.Context;

import de.rendavia.mobileshop.ticketmanager.helper.EosViewUtils;
import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.LogHelper;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.TicketHeader;
import de.rendavia.mticket.model.ticket.TicketHeaderCompilation;
import de.rendavia.mticket.model.ticket.TicketHeaderContentAnalogClock;
import de.rendavia.mticket.model.ticket.TicketHeaderContentColor;
import de.rendavia.mticket.model.ticket.TicketHeaderContentImage;
import de.rendavia.mticket.model.ticket.TicketHeaderContentInheritance;
import de.rendavia.mticket.model.ticket.TicketHeaderContentText;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

public class TicketHeaderCompilationMerger {

    private static final String TAG = TicketHeaderCompilationMerger.class.getSimpleName();

    /**
     * Set once by the constructor. The context serves the state checks, failure logging and theme
     * color lookups, and the meta supplies the ticket id, title and description.
     */
    private Context mContext;
    private TicketMeta mMeta;
    private TicketTemplate mTemplate;

    public TicketHeaderCompilationMerger(final Context context, final TicketMeta meta, final TicketTemplate template) {
        mContext = context;
        mMeta = meta;
        mTemplate = template;
    }

    /**
     * Provides the ACTIVE {@link TicketHeaderCompilation} for the {@link TicketHeaderView}. Inheritance is converted
     * into explicit TicketHeaderContent.
     */
    public TicketHeaderCompilation getActiveComilation() {

        // Never null: it is either the template's non-empty header or a freshly built fallback.
        TicketHeader ticketHeader = getTicketHeader();

        TicketHeaderCompilation merged;

        // The global compilation is the lowest layer, and each matching state is merged on top of
        // the result so far.
        merged = ticketHeader.getGlobalCompilation();

        // State layers apply in the fixed order valid, warn, future, expired, and a later match
        // overrides the non-inherited areas of earlier ones. For example, a ticket that is both
        // valid and in warn time shows the warn areas wherever they are not inheritance markers.
        if (mMeta.isValid(mContext)) {
            merged = mergeCompilation(merged, ticketHeader.getValidCompilation());
        }
        if (mMeta.isWarn(mContext, ticketHeader.getWarnTime())) {
            merged = mergeCompilation(merged, ticketHeader.getWarnCompilation());
        }
        if (mMeta.isFuture(mContext)) {
            merged = mergeCompilation(merged, ticketHeader.getFutureCompilation());
        }
        // The expired state maps to the header's invalid compilation, and because it is applied
        // last it has the final say.
        if (mMeta.isExpired(mContext)) {
            merged = mergeCompilation(merged, ticketHeader.getInvalidCompilation());
        }

        // Null only if the global compilation is null and no state matched, because every merge
        // returns a non-null compilation.
        return merged;
    }

    /**
     * Merges the higher priorised compilation to PriorHeaderCompilation. TicketHeaderContent of PriorHeaderCompilation
     * overrides TicketHeaderContent of TicketHeaderCompilation
     *
     * @param ticketHeaderCompilation   Less priorised compilation.
     * @param priorHeaderCompilation    Higher priorised compilation.
     * @return A mix of merged {@link TicketHeaderCompilation}.
     */
    private static TicketHeaderCompilation mergeCompilation(final TicketHeaderCompilation ticketHeaderCompilation,
                                                            final TicketHeaderCompilation priorHeaderCompilation) {

        // Stays an empty compilation when both inputs are null.
        TicketHeaderCompilation merged = new TicketHeaderCompilation();

        if (ticketHeaderCompilation != null && priorHeaderCompilation != null) {

            /*
             * Inherited areas are taken from the less priorised compilation
             */
            if (!(priorHeaderCompilation.getBackground() instanceof TicketHeaderContentInheritance)){
                merged.setBackground(priorHeaderCompilation.getBackground());
            } else {
                merged.setBackground(ticketHeaderCompilation.getBackground());
            }
            // Example: if the prior left area is an inheritance marker and the lower left area is
            // an image, the image is kept. A null prior area is not an inheritance instance, so it
            // replaces the lower one.
            if (!(priorHeaderCompilation.getLeft() instanceof TicketHeaderContentInheritance)){
                merged.setLeft(priorHeaderCompilation.getLeft());
            } else {
                merged.setLeft(ticketHeaderCompilation.getLeft());
            }
            if (!(priorHeaderCompilation.getTop() instanceof TicketHeaderContentInheritance)){
                merged.setTop(priorHeaderCompilation.getTop());
            } else {
                merged.setTop(ticketHeaderCompilation.getTop());
            }
            if (!(priorHeaderCompilation.getBottom() instanceof TicketHeaderContentInheritance)){
                merged.setBottom(priorHeaderCompilation.getBottom());
            } else {
                merged.setBottom(ticketHeaderCompilation.getBottom());
            }
            if (!(priorHeaderCompilation.getRight() instanceof TicketHeaderContentInheritance)){
                merged.setRight(priorHeaderCompilation.getRight());
            } else {
                merged.setRight(ticketHeaderCompilation.getRight());
            }

        } else if (ticketHeaderCompilation != null) {
            // With one input missing, that same instance is returned rather than a new
            // compilation.
            merged = ticketHeaderCompilation;
        } else if (priorHeaderCompilation != null) {
            merged = priorHeaderCompilation;
        }

        return merged;

    }

    /**
     * Provides the TicketHeader.
     *
     * @return ticketHeader as TicketHeader.
     */
    private TicketHeader getTicketHeader() {
        TicketHeader ticketHeader;
        // Each link of the chain is checked, so a missing template, content or header, or an empty
        // header, leads to the fallback.
        if (mTemplate != null
                && mTemplate.getContent() != null
                && mTemplate.getContent().getHeader() != null
                && !mTemplate.getContent().getHeader().isEmpty()) {
            ticketHeader = mTemplate.getContent().getHeader();
        } else {
            String errorMessage = "TicketHeader for Ticket " + mMeta.getTicketId() + " is null or empty. Using fallback header";

            // The failure is written to logcat and also persisted as a ticket display failure log
            // entry for this ticket id.
            LogCat.e(TAG, "getTicketHeader(): " + errorMessage);
            LogMessage logMessage = LogHelper.createTicketDisplayFailureLog(mMeta.getTicketId(), errorMessage);
            LogHelper.saveLogMessage(mContext, logMessage);
            ticketHeader = getFallbackTicketHeader();
        }
        return ticketHeader;
    }

    /**
     * Provides a fallback {@link TicketHeader} in case
     * no TicketHeader is defined in the {@link TicketTemplate}
     *
     * @return Fallback {@link TicketHeader}
     */
    private TicketHeader getFallbackTicketHeader() {
        TicketHeader fallbackHeader = new TicketHeader();
        // Theme attributes are resolved to ints through the context and turned into color strings,
        // since the content objects take their colors as strings.
        String colorString = getColorString(R.attr.tickeos_actionbar_background);
        String textColorString = getColorString(R.attr.tickeos_actionbar_text);

        TicketHeaderCompilation background = new TicketHeaderCompilation();

        TicketHeaderContentColor colorBar = new TicketHeaderContentColor();
        colorBar.setColor(colorString);
        background.setBackground(colorBar);

        TicketHeaderContentText topText = new TicketHeaderContentText();
        topText.setText(mMeta.getTitle());
        topText.setColor(textColorString);
        topText.setSize(19);
        topText.setBold(true);
        background.setTop(topText);

        TicketHeaderContentText bottomText = new TicketHeaderContentText();
        bottomText.setText(mMeta.getDescription());
        bottomText.setColor(textColorString);
        bottomText.setSize(16);
        bottomText.setBold(false);
        bottomText.setItalic(true);
        background.setBottom(bottomText);

        // A white analog clock fills the right area by default, and the warn compilation below
        // replaces it with a red one when the warn state holds.
        TicketHeaderContentAnalogClock clock = new TicketHeaderContentAnalogClock();
        clock.setColor("#FFFFFF");
        background.setRight(clock);

        // The left logo is added only when the template has an image under the key "logo", and the
        // header view later looks the image up by that key.
        if (mTemplate != null
                && mTemplate.getContent() != null
                && mTemplate.getContent().getImages().containsKey("logo")) {
            TicketHeaderContentImage logo = new TicketHeaderContentImage();
            logo.setKey("logo");
            background.setLeft(logo);
        }

        fallbackHeader.setGlobalCompilation(background);

        // Warn and future are the only state compilations the fallback defines.
        TicketHeaderCompilation warnCompilation = new TicketHeaderCompilation();
        TicketHeaderContentAnalogClock warnClock = new TicketHeaderContentAnalogClock();
        warnClock.setColor("#FF0000");
        warnCompilation.setRight(warnClock);
        fallbackHeader.setWarnCompilation(warnCompilation);

        TicketHeaderCompilation futureCompilation = new TicketHeaderCompilation();
        // The explicit null is not an inheritance marker, so merging the future compilation sets
        // the right area to null and the future state shows no clock there.
        futureCompilation.setRight(null);
        fallbackHeader.setFutureCompilation(futureCompilation);

        return fallbackHeader;
    }

    /**
     * Gets the theme color string from the theme.
     *
     * @param themeAttrId Theme attribute id for which the color string shall be generated
     * @return Color string of the requested theme color
     */
    private String getColorString(final int themeAttrId) {

        return GraphicUtils.convertColorToString(EosViewUtils.getThemeColor(mContext, themeAttrId));

    }

}
