package hu.fenvebex.debrecen.debreceni_programok.data.model;

/**
 * The error body of a failed request. Only the code is read, for logging.
 */
public class Main {
    private String code;

    public String getCode() {
        return code;
    }
}
