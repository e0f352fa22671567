/*
 * Fixed set of two category kinds, PLACE and EVENT.
 */
package hu.fenvebex.debrecen.debreceni_programok.enums;

public enum CategoryType {
    PLACE,
    EVENT
}
