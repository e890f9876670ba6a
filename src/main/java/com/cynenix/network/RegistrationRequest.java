/*
 * Builds the payload for a registration call. The nested builder gathers the caller's fields, and
 * build() checks them before the private-to-package constructor copies them into public final
 * fields. The builder must identify the device and carry at least one way of identifying the user.
 */
package com.cynenix.network;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
final class RegistrationRequest {
  /**
   * Filled by copying the builder's list, so later changes to the caller's list do not reach a
   * built request.
   */
  public final List<Consent> consentGroups = new ArrayList<>();
  public final boolean acceptPrivacyPolicy;
  public final boolean acceptTermsAndConditions;
  public final boolean subscribeNewsletter;
  public final String email;
  public final String googleIdToken;
  public final String locale;
  public final String timeZone;
  public final String deviceId;
  public final String accessToken;
  public final String appId;


  RegistrationRequest(Builder builder) {
    acceptPrivacyPolicy = builder.acceptPrivacyPolicy;
    acceptTermsAndConditions = builder.acceptTermsAndConditions;
    subscribeNewsletter = builder.subscribeNewsletter;
    email = builder.email;
    googleIdToken = builder.googleIdToken;
    locale = builder.locale;
    timeZone = builder.timeZone;
    deviceId = builder.deviceId;
    // The Facebook token is carried under the name accessToken in the request.
    accessToken = builder.facebookIdToken;
    appId = builder.appId;
    // A null list passed to consents() makes addAll throw NullPointerException here.
    consentGroups.addAll(builder.consents);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Both acceptance flags are fixed to true, so every request built this way reports them as
     * accepted.
     */
    final boolean acceptPrivacyPolicy = true;
    final boolean acceptTermsAndConditions = true;
    boolean subscribeNewsletter;
    String email;
    String appId;
    String googleIdToken;
    String locale;
    String timeZone;
    String deviceId;
    String facebookIdToken;
    List<Consent> consents = new ArrayList<>();

    Builder() {
    }

    public Builder email(String email) {
      this.email = email;
      return this;
    }

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder googleIdToken(String googleIdToken) {
      this.googleIdToken = googleIdToken;
      return this;
    }

    public Builder locale(String locale) {
      this.locale = locale;
      return this;
    }

    public Builder timeZone(String timeZone) {
      this.timeZone = timeZone;
      return this;
    }

    public Builder deviceId(String deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public Builder facebookIdToken(String facebookIdToken) {
      this.facebookIdToken = facebookIdToken;
      return this;
    }

    public Builder consents(List<Consent> consents) {
      // Kept by reference until build(), so edits to the list before build() are still picked up.
      this.consents = consents;
      return this;
    }

    /**
     * deviceId is always required, and at least one identity field must be set; for example,
     * deviceId plus only a googleIdToken passes, while deviceId alone throws.
     */
    public RegistrationRequest build() {
      if (deviceId == null) {
        throw new NullPointerException("DeviceId must not be null");
      }
      if (googleIdToken != null || email != null || facebookIdToken != null) {
        return new RegistrationRequest(this);
      } else {
        throw new NullPointerException("You must set either an email, a googleIdToken or a facebookToken");
      }
    }
  }
}
