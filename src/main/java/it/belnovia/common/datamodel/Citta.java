/*
 * Serializable bean for a city that pairs a string ID with a display name through capitalized
 * getter and setter pairs, which store values unchanged.
 */
package it.belnovia.common.datamodel;

import java.io.Serializable;

public class Citta implements Serializable {

    private String cityID;
    private String cityName;

    public String GetCityName() {
        return this.cityName;
    }

    public void SetCityName(String p_value) {
        this.cityName = p_value;
    }

    public String GetCityID() {
        return this.cityID;
    }

    public void SetCityID(String p_value) {
        this.cityID = p_value;
    }
}
