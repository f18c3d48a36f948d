package com.fenrano.fenrano.enums;

/**
 * The languages of the app and the API. Constant names are the language codes, and R.string.locale
 * names the one of the default resources; the ordinal is the language id.
 */
public enum Language {
    en, uk, ru
}
