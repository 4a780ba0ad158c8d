/*
 * Serializable bean for a country that pairs a string ID with a name through capitalized getter
 * and setter pairs, which store values unchanged.
 */
package it.belnovia.common.datamodel;

import java.io.Serializable;

public class Nazione implements Serializable {
    private String countryID;
    private String countryName;

    public String GetCountryName() {
        return this.countryName;
    }

    public void SetCountryName(String p_value) {
        this.countryName = p_value;
    }

    public String GetCountryID() {
        return this.countryID;
    }

    public void SetCountryID(String p_value) {
        this.countryID = p_value;
    }
}
