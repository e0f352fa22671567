/*
 * Reports a heart toggle for an event, with liked true when the heart became full.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;

public interface FragmentEventLikedInteractionListener {
    void onFragmentInteraction(Event event, boolean liked);
}
