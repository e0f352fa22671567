/*
 * Receives the share, delete or call choice from an event row's dot menu, together with that
 * event.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.enums.DotType;

public interface FavouriteDotInteractionListener {
    void onFragmentInteraction(DotType dotType, Event event);
}
