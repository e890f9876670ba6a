/*
 * Numbers the three ticket list tabs by page position; fromInt maps any number without a matching
 * tab, such as 5 or -1, to VALID.
 */
package de.rendavia.mobileshop.ticketmanager.fragment.ticketlist;

public enum TabId {
    VALID(0),
    FUTURE(1),
    EXPIRED(2);

    private final int page;

    private TabId(int page) {
        this.page = page;
    }

    public int toInt() {
        return this.page;
    }

    public static TabId fromInt(int num) {
        for (TabId t : values()) {
            if (t.page == num)
                return t;
        }
        return VALID;
    }
}
