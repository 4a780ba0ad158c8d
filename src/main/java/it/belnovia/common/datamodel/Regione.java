/*
 * Serializable bean for a region, stored as a string state ID and name, read and written through
 * capitalized accessor pairs.
 */
package it.belnovia.common.datamodel;

import java.io.Serializable;

public class Regione implements Serializable {

    private String stateID;
    private String stateName;

    public String GetStateName() {
        return this.stateName;
    }

    public void SetStateName(String p_value) {
        this.stateName = p_value;
    }

    public String GetStateID() {
        return this.stateID;
    }

    public void SetStateID(String p_value) {
        this.stateID = p_value;
    }
}
