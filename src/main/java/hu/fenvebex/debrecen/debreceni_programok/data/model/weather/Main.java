/*
 * Holds the minimum and maximum temperatures of one forecast entry. The SerializedName annotations
 * map the keys temp_min and temp_max onto the camel-case fields, so renaming the fields leaves
 * parsing intact.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.model.weather;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The temperatures of a forecast entry.
 */
public class Main extends RealmObject {
    @SerializedName("temp_min")
    private double tempMin;

    @SerializedName("temp_max")
    private double tempMax;

    public double getTempMin() {
        return tempMin;
    }

    public void setTempMin(double tempMin) {
        this.tempMin = tempMin;
    }

    public double getTempMax() {
        return tempMax;
    }

    public void setTempMax(double tempMax) {
        this.tempMax = tempMax;
    }
}
