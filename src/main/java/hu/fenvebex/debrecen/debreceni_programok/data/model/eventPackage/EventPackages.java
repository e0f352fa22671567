/*
 * Holds one page of EPackage results with six paging counters. Only the item list is readable, and
 * it stays null when never populated.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage;

import java.util.List;

public class EventPackages {
    private int limit;
    private int offset;
    private int items_count;
    private int current_page;
    private int items_total;
    private int pages_total;
    private List<EPackage> items;

    public List<EPackage> getItems() {
        return items;
    }
}
