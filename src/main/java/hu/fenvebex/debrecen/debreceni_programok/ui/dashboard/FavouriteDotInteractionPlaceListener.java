/*
 * Receives a dot-menu choice (share, delete or call) together with the Place it applies to.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.enums.DotType;

public interface FavouriteDotInteractionPlaceListener {
    void onFragmentInteraction(DotType dotType, Place place);
}
