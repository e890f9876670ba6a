// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

import okhttp3.OkHttpClient;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class Retroauth {

    /** Builds a Retrofit whose client authenticates @Authenticated methods through the handler. */
    public static final class Builder {
        private final AndroidAuthenticationHandler handler;
        private final Retrofit.Builder builder = new Retrofit.Builder();
        private OkHttpClient client;

        public Builder(AndroidAuthenticationHandler handler) {
            this.handler = handler;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            builder.addCallAdapterFactory(factory);
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        /** The token interceptor goes first, so the client's own interceptors see authenticated requests. */
        public Retrofit build() {
            OkHttpClient.Builder authenticated = client.newBuilder();
            authenticated.interceptors().add(0, handler::intercept);
            return builder.client(authenticated.build()).build();
        }
    }
}
