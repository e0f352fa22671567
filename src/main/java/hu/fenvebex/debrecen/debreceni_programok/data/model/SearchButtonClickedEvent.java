package hu.fenvebex.debrecen.debreceni_programok.data.model;

/**
 * Posted on the default EventBus when the toolbar header is clicked while its down icon shows.
 */
public class SearchButtonClickedEvent {
    private final boolean clicked;

    public SearchButtonClickedEvent(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isClicked() {
        return clicked;
    }
}
