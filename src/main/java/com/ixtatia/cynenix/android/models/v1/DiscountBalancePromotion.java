/*
 * Promotion subtype that adds an amount, a currency and a terms link. newBuilder returns a Builder
 * that inherits the type and validUntil setters from the generic base builder and adds its own
 * three. build passes the builder to the private constructor. There, the base constructor copies
 * the shared fields before the three new ones are read.
 */
package com.ixtatia.cynenix.android.models.v1;

public final class DiscountBalancePromotion extends Promotion {

    public final double amount;
    public final String currency;
    public final String termsUrl;

    private DiscountBalancePromotion(Builder builder) {
        super(builder);
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.termsUrl = builder.termsUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends Promotion.Builder<Builder> {
        private double amount;
        private String currency;
        private String termsUrl;

        public Builder amount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder termsUrl(String termsUrl) {
            this.termsUrl = termsUrl;
            return this;
        }

        public DiscountBalancePromotion build() {
            return new DiscountBalancePromotion(this);
        }

        /**
         * Returning this as the concrete type lets inherited setters chain into amount or currency
         * without a cast.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
