package hu.fenvebex.debrecen.debreceni_programok.data.model;

/**
 * The response of opening a session: {"token": "..."}.
 */
public class Session {
    private String token;

    public String getToken() {
        return token;
    }
}
