/*
 * Carries telephone numbers as a list of strings in one public field.
 */
package com.ixtatia.cynenix.android.models.v1;

import java.util.List;

public class TaxirufResponse {

    public List<String> telephoneNumbers;
}
