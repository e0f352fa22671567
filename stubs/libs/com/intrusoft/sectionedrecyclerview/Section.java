/*
 * Stand-in for SectionedRecyclerView's com.intrusoft.sectionedrecyclerview.Section (the library is
 * not served by the package registry): one section and its child items.
 */
package com.intrusoft.sectionedrecyclerview;

import java.util.List;

public interface Section<C> {

    List<C> getChildItems();
}
