/*
 * Binds the generic DAO to the weather Example model class.
 */
package hu.fenvebex.debrecen.debreceni_programok.data.dao;

import hu.fenvebex.debrecen.debreceni_programok.data.model.weather.Example;

public class WeatherDao extends Dao<Example> {
    public WeatherDao() {
        clazz = Example.class;
    }
}
