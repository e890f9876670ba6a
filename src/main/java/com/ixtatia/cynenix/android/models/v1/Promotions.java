/*
 * Carries a list of promotions in one public field that is null until assigned.
 */
package com.ixtatia.cynenix.android.models.v1;

import java.util.List;

public class Promotions {

    public List<Promotion> promotions;

}
