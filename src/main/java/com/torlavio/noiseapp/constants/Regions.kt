/*
 * Builds the fixed set of supported countries from values held in configuration. Each Country gets
 * four values read through one shared Config: a name, a region code, a language code and a numeric
 * region ID. All of them are read when Regions is first used. getAll returns all five countries
 * together in a set order.
 */
package com.torlavio.noiseapp.constants

import com.torlavio.noiseapp.Config
import com.torlavio.noiseapp.R
import com.torlavio.noiseapp.models.Country

object Regions {

    val config = Config()

    /**
     * toInt throws if the configured region ID is not a plain decimal integer, and that makes the
     * first access to Regions fail.
     */
    val COUNTRY_UK = Country(
        config.get(R.string.UK_REGION_NAME),
        config.get(R.string.UK_REGION_CODE),
        config.get(R.string.UK_LANGUAGE_CODE),
        config.get(R.string.UK_REGION_ID).toInt()
    )

    val COUNTRY_IRELAND = Country(
        config.get(R.string.IE_REGION_NAME),
        config.get(R.string.IE_REGION_CODE),
        config.get(R.string.IE_LANGUAGE_CODE),
        config.get(R.string.IE_REGION_ID).toInt()
    )

    val COUNTRY_THAILAND = Country(
        config.get(R.string.TH_REGION_NAME),
        config.get(R.string.TH_REGION_CODE),
        config.get(R.string.TH_LANGUAGE_CODE),
        config.get(R.string.TH_REGION_ID).toInt()
    )

    val COUNTRY_AUSTRALIA = Country(
        config.get(R.string.AU_REGION_NAME),
        config.get(R.string.AU_REGION_CODE),
        config.get(R.string.AU_LANGUAGE_CODE),
        config.get(R.string.AU_REGION_ID).toInt()
    )

    val COUNTRY_NEW_ZEALAND = Country(
        config.get(R.string.NZ_REGION_NAME),
        config.get(R.string.NZ_REGION_CODE),
        config.get(R.string.NZ_LANGUAGE_CODE),
        config.get(R.string.NZ_REGION_ID).toInt()
    )

    /**
     * Builds a new list on each call, so a caller can change its copy without affecting any other.
     * The order is New Zealand, Australia, Ireland, Thailand, then UK.
     */
    fun getAll(): ArrayList<Country> {
        return arrayListOf(
            COUNTRY_NEW_ZEALAND,
            COUNTRY_AUSTRALIA,
            COUNTRY_IRELAND,
            COUNTRY_THAILAND,
            COUNTRY_UK
        )
    }

}
