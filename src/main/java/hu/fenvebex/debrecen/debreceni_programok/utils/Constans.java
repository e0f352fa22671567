package hu.fenvebex.debrecen.debreceni_programok.utils;

import java.util.Locale;

/**
 * App-wide constants.
 */
public class Constans {

    /** The device language as an ISO 639 code, for example "hu" or "en". */
    public static String language = Locale.getDefault().getLanguage();
}
