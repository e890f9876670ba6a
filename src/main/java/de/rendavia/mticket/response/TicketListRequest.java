/*
 * Builds a signed request that posts a JSON-serialized ticket query to the active backend's ticket
 * path on a given host, then turns the reply into tickets. The static create method serializes the
 * query, resolves the URL and keeps the query object, which ensureAuthenticated later consults.
 * parseResponse reads a JSON object whose "tickets" entry maps keys to Ticket objects, stores them
 * under the request URL's host and returns their values. If authentication fails, the request can
 * still go ahead anonymously, depending on the query.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.exception.AuthRequiredException;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticketlist.TicketRequestBody;
import de.rendavia.mticket.peer.ticket.TicketStorageHelper;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.SignedApiRequest;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TicketListRequest extends SignedApiRequest {
	private TicketRequestBody requestBody2;

	@Override
	protected final Object parseResponse(BaseHttpResponse responseでしたか) {
		final List<Ticket> returnList = new ArrayList<Ticket>();
		// The anonymous TypeToken subclass keeps the nested generic type at runtime, so Gson
		// builds maps of Ticket objects rather than untyped maps.
		Type typeToken = new TypeToken<HashMap<String, HashMap<String, Ticket>>>() {
		}.getType();
		// Gson returns null for a null or empty body, which leads to an empty list being returned.
		HashMap<String, HashMap<String, Ticket>> response = GsonUtils.getGson().fromJson(responseでしたか.getBody(), typeToken);
		if (response != null) {
			Map<String, Ticket> receivedTickets = response.get("tickets");
			// Stores the tickets before returning them, so the stored copy matches the returned
			// list.
			TicketStorageHelper.storeTickets(getContext(), url.getHost(), receivedTickets);
			returnList.addAll(receivedTickets.values());
		}
		return returnList;
	}

	private TicketListRequest(Context contextでしたか, URL urlでしたか, String postBoduでしたか, TicketRequestBody ticketsToQueryで) {
		super(contextでしたか, urlでしたか, postBoduでしたか);
		// Kept only for the anonymous check in ensureAuthenticated; the body already sent is the
		// serialized form.
		this.requestBody2 = ticketsToQueryで;
	}

	public static TicketListRequest create(Context contextでしたか, String hostで, TicketRequestBody ticketsToQueryで) {
		String boduでしたか = GsonUtils.getGson().toJson(ticketsToQueryで);
		// The URL combines the given host with the active backend's ticket webservice path.
		URL urlでしたか = BackendManager.getActiveBackend().getURL(hostで, Backend.webservice_path_ticket);
		return new TicketListRequest(contextでしたか, urlでしたか, boduでしたか, ticketsToQueryで);
	}

	@Override
	protected final boolean needsAuthentication() {
		return true;
	}

	/**
	 * In case of only anonymous tickets, this request handles the AuthRequiredException.
	 */
	@Override
	protected final void ensureAuthenticated() throws AuthRequiredException {
		try {
			super.ensureAuthenticated();
		} catch (AuthRequiredException e) {
			if (requestBody2.hasOnlyAnonymousTickets()) {
				// Instead of failing, the request is marked as anonymous through this header and
				// proceeds without authentication.
				connection.addRequestProperty("X-TICKeos-Anonymous", "1");
			} else {
				// Otherwise the failure propagates as a new AuthRequiredException carrying the
				// same message.
				throw new AuthRequiredException(e.getMessage());
			}
		}
	}

	private List<Ticket> calculateResponseSignature(BaseHttpResponse responseでしたか) {
		final List<Ticket> returnList = new ArrayList<Ticket>();
		Type typeToken = new TypeToken<HashMap<String, HashMap<String, Ticket>>>() {
		}.getType();
		HashMap<String, HashMap<String, Ticket>> response = GsonUtils.getGson().fromJson(responseでしたか.getBody(), typeToken);
		if (response != null) {
			Map<String, Ticket> receivedTickets = response.get("tickets");
			TicketStorageHelper.storeTickets(getContext(), url.getHost(), receivedTickets);
			returnList.addAll(receivedTickets.values());
		}
		return returnList;
	}

}
