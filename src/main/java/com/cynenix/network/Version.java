/*
 * Holds an app's name, version and build numbers and formats them into a user-agent string. A
 * builder collects the values and build() rejects a missing build type, a missing version or an
 * unset version code. Build numbers of zero or less mark a local build.
 */
package com.cynenix.network;

import android.annotation.SuppressLint;
import android.os.Build;

public final class Version {
  public final String name;
  public final String version;
  public final int buildnr;
  public final String prefix;
  public final String buildType;
  public final int versionCode;

  Version(final Builder builderPart) {
    this.name = builderPart.name;
    this.version = builderPart.version;
    this.buildnr = builderPart.buildnr;
    this.prefix = builderPart.prefix;
    this.buildType = builderPart.buildType;
    this.versionCode = builderPart.versionCode;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @SuppressLint("DefaultLocale")
  public String getUserAgent() {
    // Example: name "App", version "1.2-SNAPSHOT", buildnr 5, versionCode 12, no prefix gives
    // "App/1.2 (Linux; U; Android …; … BUILD/…; BUILDNR/5; VERSION/1.2-SNAPSHOT; VERSIONCODE/12)",
    // with the suffix stripped only in the first version slot.
    return String.format("%s%s/%s (Linux; U; Android %s; %s BUILD/%s; BUILDNR/%d; VERSION/%s; VERSIONCODE/%s)",
        prefix != null ? prefix : "",
        name,
        version.replace("-SNAPSHOT", ""),
        Build.VERSION.RELEASE,
        Build.MODEL,
        Build.ID,
        buildnr,
        version,
        versionCode
    );
  }

  public boolean isLocalVersion() {
    // buildnr defaults to -1 in the builder and build() does not check it, so a version built
    // without a build number counts as local.
    return buildnr <= 0;
  }

  public static final class Builder {
    String buildType;
    String name;
    String version;
    int buildnr = -1;
    String prefix;
    int versionCode = -1;

    Builder() {
    }

    public Builder buildType(final String buildType) {
      this.buildType = buildType;
      return this;
    }

    public Builder name(final String name) {
      this.name = name;
      return this;
    }

    public Builder version(final String version) {
      this.version = version;
      return this;
    }

    public Builder buildnr(final int buildnr) {
      this.buildnr = buildnr;
      return this;
    }

    public Builder versionCode(final int versionCode) {
      this.versionCode = versionCode;
      return this;
    }

    public Version build() {
      if (buildType == null) {
        throw new IllegalStateException("You must set the Build Type using BuildConfig.BUILD_TYPE of the Application");
      }
      if (version == null) {
        throw new IllegalStateException("You must set a valid version String!");
      }
      // The default of -1 marks an unset versionCode, so -1 and below are rejected while 0 is
      // accepted.
      if (versionCode <= -1) {
        throw new IllegalStateException("You must set a valid versionCode. Use BuildConfig.VERSION_CODE to do so");
      }
      return new Version(this);
    }
  }
}
