/*
 * Reports which Event was tapped; EventsAdapter calls it when a row is clicked.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;

public interface FragmentEventItemInteractionListener {
    void onFragmentInteraction(Event event);
}
