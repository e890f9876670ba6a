/*
 * Holds a prerequisite's display name and an int image value.
 */
package com.ixtatia.cynenix.android.models.booking;

public class Prerequisite {

    private String prerequisiteName;
    private int prerequisiteImage;

    public Prerequisite(String prerequisiteName, int prerequisiteImage) {
        this.prerequisiteName = prerequisiteName;
        this.prerequisiteImage = prerequisiteImage;
    }

    public String getPrerequisiteName() {
        return prerequisiteName;
    }

    /**
     * Returns the prerequisiteImage field despite the Icon in its name.
     */
    public int getPrerequisiteIcon() {
        return prerequisiteImage;
    }
}
