/*
 * Wraps one mutable boolean flag, isRefresh, which is given at construction and can be read or
 * replaced afterwards. It carries no other state.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.eventmodels;

public class RefreshListByCalendarEvent {

    private boolean isRefresh;

    public RefreshListByCalendarEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
