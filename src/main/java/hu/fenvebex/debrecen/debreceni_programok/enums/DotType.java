package hu.fenvebex.debrecen.debreceni_programok.enums;

/**
 * Three DotType constants: DELETE, SHARE and CALL, in this order.
 */
public enum DotType {
    DELETE,
    SHARE,
    CALL
}
