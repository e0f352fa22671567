/*
 * Wraps one mutable boolean flag, fromFavorite, which is given at construction and can be read or
 * replaced afterwards. It carries no other state.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.eventmodels;

public class FromFavoritesEvent {

    private boolean fromFavorite;

    public FromFavoritesEvent(boolean fromFavorite) {
        this.fromFavorite = fromFavorite;
    }

    public boolean isFromFavorite() {
        return fromFavorite;
    }

    public void setFromFavorite(boolean fromFavorite) {
        this.fromFavorite = fromFavorite;
    }
}
