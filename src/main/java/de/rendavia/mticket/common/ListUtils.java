/*
 * List helpers that accept null: an emptiness check, mapping ticket identifications to
 * TicketReference objects, and grouping host-identified items into a map keyed by host.
 */
package de.rendavia.mticket.common;

import de.rendavia.mticket.model.HostIdentification;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {

    /**
     * Utility methods class.
     */
    private ListUtils() {
    }

    public static boolean isListEmpty(List<?> list) {
        return (list == null) || (list.size() <= 0);
    }

    public static <T extends TicketIdentification> ArrayList<TicketReference> getAsTicketReferenceList(List<T> ticketIdentifications) {
        ArrayList<TicketReference> refernceList = new ArrayList<TicketReference>();

        // A null input yields an empty list; otherwise there is one reference per element, in
        // input order.
        if (ticketIdentifications != null) {
            for (T identification : ticketIdentifications) {
                refernceList.add(new TicketReference(identification));
            }
        }

        return refernceList;
    }

    public static <T extends HostIdentification> Map<String, List<T>> clusterByHost(List<T> elements) {
        Map<String, List<T>> elementMap = new HashMap<String, List<T>>();

        if (elements != null) {
            for (T element : elements) {
                // Each host gets its own list, filled in input order. If getHost returns null,
                // those elements share the null key, which HashMap accepts.
                if (elementMap.containsKey(element.getHost())) {
                    elementMap.get(element.getHost()).add(element);
                } else {
                    List<T> hostList = new ArrayList<T>();
                    hostList.add(element);
                    elementMap.put(element.getHost(), hostList);
                }
            }
        }

        // Map iteration order is unspecified. For example, hosts A, B, A give {A:[1st, 3rd],
        // B:[2nd]}.
        return elementMap;
    }

}
