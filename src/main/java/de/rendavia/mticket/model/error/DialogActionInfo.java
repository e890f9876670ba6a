/*
 * Carries one button of an error dialog: its label, its type (action or cancel) and an optional
 * content map. It can be sent through an Android Parcel. The constructor taking a Parcel must read
 * fields in exactly the order writeToParcel writes them: label, type, an entry count, then the
 * map.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.JsonValueMap;

import java.util.HashMap;

public class DialogActionInfo implements Parcelable {
	public static final String ID_RESUBMIT_REG_MAIL = "resubmit-registration-mail";
	public static final String TYPE_ACTION = "action";
	public static final String TYPE_CANCEL = "cancel";

	private String label;
	private String type;
	private JsonValueMap content;

	public DialogActionInfo() {
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	/**
	 * The content field is a JsonValueMap, and the code compiles only because that type is a
	 * HashMap, so callers see it through the HashMap type.
	 */
	public HashMap<String, Object> getContent() {
		return content;
	}

	public DialogActionInfo(Parcel p) {
		label = p.readString();
		type = p.readString();
		// The count is used only for its sign: -1 means the map was null; any other value means a
		// map follows.
		int count = p.readInt();

		if (count < 0) {
			content = null;
		} else {
			JsonValueMap map = new JsonValueMap();
			// The class loader lets values of app-defined classes inside the map be rebuilt.
			p.readMap(map, DialogActionInfo.class.getClassLoader());
			content = map;
		}
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeString(type);

		if (content == null) {
			// -1 marks a null map. An empty map writes 0 and comes back as an empty map, not as
			// null.
			dest.writeInt(-1);
		} else {
			dest.writeInt(content.size());
			dest.writeMap(content);
		}
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<DialogActionInfo> CREATOR = new Parcelable.Creator<DialogActionInfo>() {
		public DialogActionInfo createFromParcel(Parcel p) {
			return new DialogActionInfo(p);
		}

		public DialogActionInfo[] newArray(int size) {
			return new DialogActionInfo[size];
		}
	};

}
