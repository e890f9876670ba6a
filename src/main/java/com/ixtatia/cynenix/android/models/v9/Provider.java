/*
 * Serializable holder for a provider's mobility group type, which stays null until assigned.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;

public class Provider implements Serializable
{

    public MobilitygroupType mobilityGroupType;

}
