/*
 * Shared constants for request codes, billing SKUs and purchase states, screen and action codes,
 * the help-page argument key, and the web service base address, which a static initializer can
 * replace from a system property when the class loads.
 */
package it.belnovia.common.utils;

public class helper {

    public static final int REQUEST_RESOLVE_ERROR = 1001;

    public static String SKU_ANNUAL = "SOS_SKU_ANNUAL_LICENSE";
    public static String SKU_LIFETIME = "SOS_SKU_LIFETIME_LICENSE";
    /**
     * Copies the annual SKU reference at class load; later reassigning SKU_ANNUAL does not change
     * this default.
     */
    public static String DEFAULT_SKU_TO_BUY = SKU_ANNUAL;
    public static String ACTION_PURCHASE = "PURCHASE";
    public static int RQ_PURCHASE = 32001;
    public static int PURCHASE_STATE_PURCHASED = 0;
    public static int PURCHASE_STATE_CANCELED = 1;
    public static int PURCHASE_STATE_REFUNDED = 2;
    public static int ACTION_SUDDENDEATH = 1970;
    public static int ACTION_ESCI = 1969;
    public static int ACTION_ACCEDI = 1968;
    public static int GOTO_MAIN = 1967;
    public static int GOTO_RECUPERA_PASSWORD = 1966;
    public static int GOTO_ACCEDI_FROM_NOTIFICA = 1965;
    public static int GOTO_HELP_SCREEN = 1964;
    public static int FREELY_GOTO_MAIN = 12;
    public static int ACTION_REFRESH = 1963;
    public static String ARG_NUMERO_PAGINA_HELP = "numero_pagina_help";

    /**
     * Base address of the web service; every task URL is SERVICE_BASE_URL +
     * "/userarea/services/NAME.php". The system property sosalarm.server, when set, replaces it.
     */
    public static String SERVICE_BASE_URL = "https://www.service.example";

    static {
        String server = System.getProperty("sosalarm.server");
        // An absent or empty property keeps the default. The check runs once at class load, so
        // later property changes have no effect.
        if (server != null && server.length() > 0) {
            SERVICE_BASE_URL = server;
        }
    }

}
