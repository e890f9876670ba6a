/*
 * Immutable offer request built only through the nested Builder, which collects an offer id,
 * session data and optional card and bonus values. build validates these and returns null on
 * failure. Otherwise it picks one of the two private constructors, depending on whether a card was
 * supplied.
 */
package com.ixtatia.cynenix.android.models.booking.dbahn.model;

import android.text.TextUtils;

public class DBahnTicketOfferRequest {
    private static final String TAG = "DBahnTicketOfferRequest";

    private final String offerId;
    private final String sessionData;
    private final String bahnCard;
    private final String bahnBonus;

    private DBahnTicketOfferRequest(String offerId, String sessionData) {
        this.offerId = offerId;
        this.sessionData = sessionData;
        this.bahnCard = null;
        this.bahnBonus = null;
    }

    private DBahnTicketOfferRequest(String offerId, String sessionData, String bahnCard, String bahnBonus) {
        this.offerId = offerId;
        this.sessionData = sessionData;
        this.bahnCard = bahnCard;
        this.bahnBonus = bahnBonus;
    }

    public static class Builder {
        private String offerId;
        private String sessionData;
        /**
         * These start as empty strings rather than null, so build treats an untouched card or
         * bonus as absent.
         */
        private String bahnCard = "";
        private String bahnBonus = "";

        private String errorMessage = "";

        public Builder offerId(String offerId) {
            this.offerId = offerId;
            return this;
        }

        public Builder sessionData(String sessionData) {
            this.sessionData = sessionData;
            return this;
        }

        public Builder bahnCard(String bahnCard) {
            this.bahnCard = bahnCard;
            return this;
        }

        public Builder bahnBonus(String bahnBonus) {
            this.bahnBonus = bahnBonus;
            return this;
        }

        public DBahnTicketOfferRequest build() {
            // Every missing field is appended before deciding, so one failed build names all
            // problems at once, e.g. "Cannot build booking request! Missing fields: offerId
            // sessionData ".
            StringBuilder sb = new StringBuilder("Cannot build booking request! Missing fields: ");
            boolean error = false;
            if (TextUtils.isEmpty(offerId)) {
                error = true;
                sb.append("offerId ");
            }
            if (TextUtils.isEmpty(sessionData)) {
                error = true;
                sb.append("sessionData ");
            }
            // A bonus is only valid together with a card; a card without a bonus passes this
            // check.
            if (!TextUtils.isEmpty(bahnBonus) && TextUtils.isEmpty(bahnCard)) {
                error = true;
                sb.append("bahnCard ");
            }
            if (error) {
                errorMessage = sb.toString();
                return null;
            }

            // Without a card, both optional fields become null in the built object. With a card,
            // an unset bonus is passed on as the empty string.
            if(TextUtils.isEmpty(bahnCard)) {
                return new DBahnTicketOfferRequest(offerId, sessionData);
            } else {
                return new DBahnTicketOfferRequest(offerId, sessionData, bahnCard, bahnBonus);
            }
        }
    }

}
