/*
 * Maps the device's default language to a code listed in SUPPORTED_LANGUAGES, falling back to "en"
 * for any other language.
 */
package com.ixtatia.cynenix.android.utils;

import java.util.Locale;

public class LanguageUtils {

    public static final String[] SUPPORTED_LANGUAGES = new String[]{
            "de", "en"};

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();

        for (String lang : SUPPORTED_LANGUAGES) {
            if (lang.equals(language))
                return lang;
        }

        return "en";
    }

}
