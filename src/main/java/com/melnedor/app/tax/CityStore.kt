/*
 * loadCities reads the list once, and it is then served from memory until the next load.
 */
package com.melnedor.app.tax

import com.app.di.App

/**
 * The cities of the picker, read from assets/city.csv (one city a line after the header, in
 * CityBean's order).
 */
object CityStore {

    /**
     * Empty until loadCities runs.
     */
    private var cities: List<CityBean> = emptyList()

    /** Reads the cities from the data file, keeps them for getCities and returns them. */
    fun loadCities(): List<CityBean> {
        // useLines closes the asset stream, and drop(1) skips the header. Each line needs 14
        // comma-separated fields, the second an integer, or the load throws.
        cities = App.CONTEXT.assets.open("city.csv").bufferedReader().useLines { lines ->
            lines.drop(1).map { it.split(",") }.map {
                CityBean(it[0], it[1].toInt(), it[2], it[3], it[4], it[5], it[6], it[7],
                    it[8], it[9], it[10], it[11], it[12], it[13])
            }.toList()
        }
        return cities
    }

    /** The cities last loaded, in the order the picker lists them. */
    fun getCities(): List<CityBean> = cities
}
