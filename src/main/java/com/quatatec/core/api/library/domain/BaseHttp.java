package com.quatatec.core.api.library.domain;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseHttp
{

    private Map<String, String> headers = new HashMap<>();

    public Map<String, String> getHeaders()
    {
        return headers;
    }

    public void addHeader(final String key, final String value)
    {
        headers.put(key, value);
    }

}
