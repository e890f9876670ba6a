/*
 * Plain mutable holder for a line's name and terminus; Leg.lineDescription joins them.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;

public class Line implements Serializable {

    public String name;

    public String terminus;
}
