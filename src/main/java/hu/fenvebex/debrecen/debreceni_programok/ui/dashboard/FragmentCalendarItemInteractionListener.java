/*
 * Callback that passes a chosen date as a Calendar to its implementer.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.dashboard;

import java.util.Calendar;

public interface FragmentCalendarItemInteractionListener {

    void onFragmentInteraction(Calendar date);
}
