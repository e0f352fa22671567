package hu.fenvebex.debrecen.debreceni_programok.data.model;

/**
 * The request body that sets or clears the favourite flag: {"is_favorite": true|false}.
 */
public class IsFavourite {
    private boolean is_favorite;

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }
}
