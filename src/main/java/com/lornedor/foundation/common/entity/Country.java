/*
 * Immutable pair of country code and name, equal when both fields are equal.
 */
package com.lornedor.foundation.common.entity;

import java.io.Serializable;
import java.util.Objects;

public class Country implements Serializable {

    private final String name;
    private final String code;

    public Country(String code, String name) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        if (this == object) {
            return true;
        }

        if (!(object instanceof Country)) {
            return false;
        }

        Country country = (Country) object;

        // A null field equals only null, so two countries match when code and name are each equal
        // or each null. This agrees with hashCode, which hashes the same two fields.
        if (code == null) {
            return country.code == null && Objects.equals(name, country.name);
        } else {
            if (code.equals(country.code)) {
                if (name == null) {
                    return country.name == null;
                } else {
                    return name.equals(country.name);
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // The field order here differs from the constructor, which does not affect hashing
        // consistency.
        return Objects.hash(name, code);
    }

}
