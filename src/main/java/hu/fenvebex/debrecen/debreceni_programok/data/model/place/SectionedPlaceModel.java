package hu.fenvebex.debrecen.debreceni_programok.data.model.place;

import com.intrusoft.sectionedrecyclerview.Section;

import java.util.List;

/**
 * One section of the places list: a header tag and the places under it.
 */
public class SectionedPlaceModel implements Section<Place> {
    private final String tag;
    private final List<Place> places;

    public SectionedPlaceModel(String tag, List<Place> places) {
        this.tag = tag;
        this.places = places;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public List<Place> getChildItems() {
        return places;
    }
}
