package com.quatatec.core.api.library.enums;

public enum HttpMethod
{
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    private String httpMethod;

    private HttpMethod(final String httpMethod)
    {
        this.httpMethod = httpMethod;
    }

    @Override
    public String toString()
    {
        return httpMethod;
    }

}
