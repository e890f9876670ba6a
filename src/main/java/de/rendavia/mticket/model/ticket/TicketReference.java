/*
 * Carries the host, ticket id and customer code that identify a ticket, either copied from any
 * identification or given directly. It can be passed between Android components as a Parcelable.
 * Equality and hashing use only the ticket id and customer code, so references from different
 * hosts with the same pair compare equal.
 */
package de.rendavia.mticket.model.ticket;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketReference implements Parcelable, TicketIdentification {

	/**
	 * Transient keeps it out of Java serialization and out of serializers that honour the
	 * modifier, but the Parcel path still writes and reads it.
	 */
	private final transient String host;
	private final String ticket_id;
	private final String customer_code;

	public TicketReference(final TicketIdentification identification) {
		host = identification.getHost();
		ticket_id = identification.getTicketId();
		customer_code = identification.getCustomerCode();
	}

	public TicketReference(final String host, final String ticket_id, final String customer_code) {
		this.host = host;
		this.ticket_id = ticket_id;
		this.customer_code = customer_code;
	}

	/**
	 * Reads the three strings in the same order writeToParcel writes them; changing only one of
	 * the two orders would swap fields.
	 */
	protected TicketReference(Parcel in) {
		host = in.readString();
		ticket_id = in.readString();
		customer_code = in.readString();
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public String getTicketId() {
		return ticket_id;
	}

	@Override
	public String getCustomerCode() {
		return customer_code;
	}

	//#############################################################################
	//##### 	  METHODS
	//#############################################################################

	@Override
	public String toString() {
		return "TicketReference [host=" + host + ", ticket_id=" + ticket_id + ", customer_code=" + customer_code + "]";
	}

	@Override
	public int hashCode() {
		// Host is left out here to match equals, which ignores it.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((customer_code == null) ? 0 : customer_code.hashCode());
		result = prime * result + ((ticket_id == null) ? 0 : ticket_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TicketReference other = (TicketReference) obj;
		if (customer_code == null)
		{
			if (other.customer_code != null)
			{
				return false;
			}
		}
		else if (!customer_code.equals(other.customer_code))
		{
			return false;
		}
		if (ticket_id == null)
		{
			if (other.ticket_id != null)
			{
				return false;
			}
		}
		else if (!ticket_id.equals(other.ticket_id))
		{
			return false;
		}
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(host);
		dest.writeString(ticket_id);
		dest.writeString(customer_code);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<TicketReference> CREATOR = new Creator<TicketReference>() {
		@Override
		public TicketReference createFromParcel(Parcel in) {
			return new TicketReference(in);
		}

		@Override
		public TicketReference[] newArray(int size) {
			return new TicketReference[size];
		}
	};
}
