package hu.fenvebex.debrecen.debreceni_programok.enums;

/**
 * Two place kinds, ACCOMODATION and RESTAURANTS; ordinals follow declaration order.
 */
public enum PlaceType {
    ACCOMODATION,
    RESTAURANTS
}
