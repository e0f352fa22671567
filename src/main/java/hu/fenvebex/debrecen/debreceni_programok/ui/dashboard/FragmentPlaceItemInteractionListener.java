/*
 * Callback that carries the Place whose item was tapped.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;

public interface FragmentPlaceItemInteractionListener {
    void onFragmentInteraction(Place place);
}
