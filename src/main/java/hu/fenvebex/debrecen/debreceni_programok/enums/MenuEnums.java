package hu.fenvebex.debrecen.debreceni_programok.enums;

/**
 * Five menu entries, DASHBOARD through FAVORITES; ordinals follow this declaration order.
 */
public enum MenuEnums {
    DASHBOARD,
    BARS,
    HOTELS,
    OPTIONS,
    FAVORITES
}
