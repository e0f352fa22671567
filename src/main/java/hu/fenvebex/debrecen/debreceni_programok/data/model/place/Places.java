/*
 * Holds one page of Place results along with six integer paging counters: limit, offset,
 * items_count, current_page, items_total and pages_total. Every field has a getter and none has a
 * setter. Absent counters read as 0 and an absent item list reads as null.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.place;

import java.util.List;

public class Places {
    private int limit;
    private int offset;
    private int items_count;
    private int current_page;
    private int items_total;
    private int pages_total;
    private List<Place> items;

    public List<Place> getItems() {
        return items;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getItems_count() {
        return items_count;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getItems_total() {
        return items_total;
    }

    public int getPages_total() {
        return pages_total;
    }
}
