/*
 * Builds Country values from the JDK's ISO country codes, pairing each code with its display name
 * in a given locale.
 */
package com.lornedor.foundation.common.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountriesFactory {

    public static Country getCountryByCode(final String code) {
        // The name comes from the default locale; an unknown code still yields a Country, with a
        // null name.
        return new Country(code, getCountryNamesForDefaultLocale().get(code));
    }

    public static Country getCountryByName(final String name) {
        Country foundCountry = null;
        // Matches only English display names and keeps the last match found; no match, or a null
        // name, returns null.
        for (final Map.Entry<String, String> entry : getCountryNames(Locale.ENGLISH).entrySet()) {
           if (entry.getValue().equals(name)) {
               foundCountry = new Country(entry.getKey(), entry.getValue());
           }
        }
        return foundCountry;
    }

    private static HashMap<String, String> getCountryNamesForDefaultLocale() {
       return CountriesFactory.getCountryNames(Locale.getDefault());
    }

    private static HashMap<String, String> getCountryNames(final Locale locale) {

        HashMap<String, String> countries = new HashMap<>();
        String[] isoCountryCodes = Locale.getISOCountries();

        Locale country;
        for(String code : isoCountryCodes) {
            country = new java.util.Locale("", code);
            countries.put(code, country.getDisplayCountry(locale));
        }

        return countries;
    }

}
