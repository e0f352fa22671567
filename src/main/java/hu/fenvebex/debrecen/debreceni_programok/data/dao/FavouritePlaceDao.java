/*
 * Binds the generic DAO to PlaceFavourite, a model separate from Place.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.dao;

import hu.fenvebex.debrecen.debreceni_programok.data.model.place.PlaceFavourite;

public class FavouritePlaceDao extends Dao<PlaceFavourite> {
    public FavouritePlaceDao() {
        clazz = PlaceFavourite.class;
    }
}
