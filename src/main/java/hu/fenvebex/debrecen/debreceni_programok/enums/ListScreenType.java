package hu.fenvebex.debrecen.debreceni_programok.enums;

/**
 * Four list screen modes: TIME, CATEGORY, MAP and DISTANCE, in declaration order.
 */
public enum ListScreenType {
    TIME,
    CATEGORY,
    MAP,
    DISTANCE
}
