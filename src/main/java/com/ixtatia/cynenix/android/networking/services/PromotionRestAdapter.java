/*
 * Retrofit service with one parameterless GET that fetches a Promotions object from
 * user-promotions/v1/my/promotion-info.
 */
package com.ixtatia.cynenix.android.networking.services;

import com.ixtatia.cynenix.android.models.v1.Promotions;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface PromotionRestAdapter {

    @GET("user-promotions/v1/my/promotion-info")
    Observable<Promotions> getPromotions();

}
