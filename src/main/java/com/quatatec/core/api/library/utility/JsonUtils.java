package com.quatatec.core.api.library.utility;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils
{
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtils()
    {
    }

    public static String convertToJson(final Object object) throws IOException
    {
        return objectMapper.writeValueAsString(object);
    }

    public static <T> T convertToObject(final String json, final Class<T> clazz) throws IOException
    {
        return objectMapper.readValue(json, clazz);
    }

}
