package hu.fenvebex.debrecen.debreceni_programok.enums;

/**
 * Two EventType constants, CUSTOM and FAVOURITE; ordinals follow declaration order.
 */
public enum EventType {
    CUSTOM,
    FAVOURITE
}
