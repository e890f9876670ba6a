package com.ixtatia.cynenix.android.models.v9;

/**
 * Represents a push notification.
 */
public class PushNotification
{

    /**
     * This is the only field, and it stays null until assigned.
     */
    public Aps aps;
}
