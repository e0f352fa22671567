package hu.fenvebex.debrecen.debreceni_programok.data.model.event;

import com.intrusoft.sectionedrecyclerview.Section;

import java.util.List;

/**
 * One section of the program list: a header tag and the events under it.
 */
public class SectionedEventModel implements Section<Event> {
    private final String tag;
    private final List<Event> events;

    public SectionedEventModel(String tag, List<Event> events) {
        this.tag = tag;
        this.events = events;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public List<Event> getChildItems() {
        return events;
    }
}
