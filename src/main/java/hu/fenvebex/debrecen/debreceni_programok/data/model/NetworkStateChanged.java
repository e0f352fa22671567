package hu.fenvebex.debrecen.debreceni_programok.data.model;

/**
 * Posted on the default EventBus when the connection is lost or comes back.
 */
public class NetworkStateChanged {
    private final boolean internetConnected;

    public NetworkStateChanged(boolean internetConnected) {
        this.internetConnected = internetConnected;
    }

    public boolean isInternetConnected() {
        return internetConnected;
    }
}
