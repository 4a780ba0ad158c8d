/*
 * Holds one first-run flag. Both of its accessors are private, so only this class can touch it.
 */
package it.belnovia.common.datamodel;

public class AppSettings {
    private boolean primo_avvio;
    private void setPrimo_avvio(boolean value) { this.primo_avvio = value; }
    private boolean isPrimo_avvio() { return this.primo_avvio; }
    public AppSettings() {
    }
}
