/*
 * Describes one downloadable resource by identifier, hash, MIME type, size and URL, and can be
 * sent through an Android Parcel. The fields are written and read in the same fixed order:
 * identifier, hash, MIME type, size, then URL.
 */
package de.rendavia.mticket.model.resource;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.BaseModel;

public class Resource extends BaseModel implements Parcelable {

	private String identifier;
	private String hash;
	private String mime_type;
	private int size;
	private String url;

	/**
	 * Leaves every string null and the size 0.
	 */
	public Resource() {
	}

	public Resource(String identifier, String hash, String mimeType, int size, String url) {
		this.identifier = identifier;
		this.hash = hash;
		mime_type = mimeType;
		this.size = size;
		this.url = url;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getHash() {
		return hash;
	}

	public String getMimeType() {
		return mime_type;
	}

	public int getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Must read fields in the order writeToParcel writes them; swapping two strings here would
	 * silently mix up their values.
	 */
	public Resource(Parcel p) {
		identifier = p.readString();
		hash = p.readString();
		mime_type = p.readString();
		size = p.readInt();
		url = p.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeString(hash);
		dest.writeString(mime_type);
		dest.writeInt(size);
		dest.writeString(url);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
		public Resource createFromParcel(Parcel p) {
			return new Resource(p);
		}

		public Resource[] newArray(int size) {
			return new Resource[size];
		}
	};
}
