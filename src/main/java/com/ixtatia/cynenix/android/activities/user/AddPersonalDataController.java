/*
 * Lets the personal-data fragment hand saved data back to its host activity.
 */
package com.ixtatia.cynenix.android.activities.user;

import com.ixtatia.cynenix.android.models.v9.PersonalData;

public interface AddPersonalDataController {

    void setResult(PersonalData handledPersonalData);
}
