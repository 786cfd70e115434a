/*
 * Decides whether an Address is complete: when the configured region code equals Ireland's, only
 * address1 and city must be non-empty; any other region goes to defaultValidation, which also
 * requires a postcode.
 */
package com.torlavio.noiseapp.libraries.Validators

import com.torlavio.noiseapp.Config
import com.torlavio.noiseapp.constants.Regions
import com.torlavio.noiseapp.models.Address

class AddressValidator {
    fun isValid(address: Address): Boolean {
        // the full address is not required for Ireland
        if (Config().get("REGION_CODE") == Regions.COUNTRY_IRELAND.code) {
            if (address.address1.isNotEmpty() && address.city.isNotEmpty()) {
                return true
            }
        } else {
            return this.defaultValidation(address)
        }

        // Reached only in the Ireland branch, when address1 or city is empty.
        return false
    }

    private fun defaultValidation(address: Address): Boolean {
        if (address.address1.isNotEmpty() && address.city.isNotEmpty() && address.postcode.isNotEmpty()) {
            return true
        }

        return false
    }
}
