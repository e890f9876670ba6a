/*
 * Holds the message of an error dialog and its list of DialogActionInfo buttons, and moves both
 * through an Android Parcel. The message is written before the list, and the Parcel constructor
 * reads them back in that order.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class ErrorDialogInfo implements Parcelable {

	private String message;
	private List<DialogActionInfo> actions;

	public String getMessage() {
		return message;
	}

	/**
	 * Callers never get null: an absent list comes back as an immutable empty list, so adding to
	 * it throws.
	 */
	public List<DialogActionInfo> getActions() {
		if (actions == null) {
			return Collections.emptyList();
		}
		return actions;
	}

	public ErrorDialogInfo(Parcel p) {
		message = p.readString();
		// The class loader is needed so that each element can be rebuilt through
		// DialogActionInfo.CREATOR.
		actions = p.readArrayList(DialogActionInfo.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeList(actions);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ErrorDialogInfo> CREATOR = new Parcelable.Creator<ErrorDialogInfo>() {
		public ErrorDialogInfo createFromParcel(Parcel p) {
			return new ErrorDialogInfo(p);
		}

		public ErrorDialogInfo[] newArray(int size) {
			return new ErrorDialogInfo[size];
		}
	};

}
