/*
 * Callback that carries a Place and whether it is now liked, true or false.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;

public interface FragmentPlaceLikedInteractionListener {
    void onFragmentInteraction(Place place, boolean liked);
}
