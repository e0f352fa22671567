package hu.fenvebex.debrecen.debreceni_programok.data.model.event;

import java.util.List;

/**
 * One page of events with the paging counters as they were received.
 */
public class Events {
    private int limit;
    private int offset;
    private int items_count;
    private int current_page;
    private int items_total;
    private int pages_total;
    private List<Event> items;

    /**
     * The items list is null if the page was never filled.
     */
    public List<Event> getItems() {
        return items;
    }
}
