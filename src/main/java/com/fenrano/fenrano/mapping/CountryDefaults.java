/*
 * Builds a preset Country with a fixed id and name, already marked as selected.
 */
package com.fenrano.fenrano.mapping;

import com.fenrano.fenrano.model.country.Country;

public class CountryDefaults {

    public static Country createDefaultCountry() {
        Country defaultCountry = new Country();
        defaultCountry.setId("2");
        defaultCountry.setSelected(true);
        defaultCountry.setName("Ukraine");
        return defaultCountry;
    }

}
