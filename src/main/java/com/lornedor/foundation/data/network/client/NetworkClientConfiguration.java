package com.lornedor.foundation.data.network.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.github.jasminb.jsonapi.retrofit.JSONAPIConverterFactory;

import java.util.List;

/**
 * NetworkClientConfiguration class
 */

public class NetworkClientConfiguration {
    /**
     * Create JSON API converter factory
     *
     * @param mapper object mapper for kotlin
     * @param converterClasses List of class for JSONAPIConverter factory
     * @return new JSONAPIConverterFactory
     */
    public static JSONAPIConverterFactory createConverterFactory(ObjectMapper mapper, List converterClasses) {
        JSONAPIConverterFactory factory;

        // A null or empty list falls back to the factory without registered classes, so callers
        // may pass either.
        if (converterClasses != null && converterClasses.size() > 0) {
            // The array matches the list size, so toArray fills this array instead of allocating
            // another.
            Class[] classes = new Class[converterClasses.size()];
            factory = new JSONAPIConverterFactory(mapper, (Class[]) converterClasses.toArray(classes));
        } else {
            factory = new JSONAPIConverterFactory(mapper);
        }

        return factory;
    }

    /**
     * Create the object mapper to parse JSON object
     *
     * @return Kotlin Object Mapper
     */
    public static ObjectMapper createObjectMapper() {
        com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();

        mapper.registerModule(new KotlinModule.Builder()
                .build());

        // Payloads with fields the model classes lack still deserialize; unknown properties are
        // ignored rather than raising an error.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        return mapper;
    }
}
