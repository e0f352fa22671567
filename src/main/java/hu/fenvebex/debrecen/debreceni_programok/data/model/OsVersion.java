package hu.fenvebex.debrecen.debreceni_programok.data.model;

/**
 * The request body that opens a session: {"os": "android"}.
 */
public class OsVersion {
    private String os;

    public void setOs(String os) {
        this.os = os;
    }
}
