package com.quatatec.core.api.library.enums;

public enum ApiVersion
{
    V1("1");

    private String apiVersion;

    private ApiVersion(final String apiVersion)
    {
        this.apiVersion = apiVersion;
    }

    @Override
    public String toString()
    {
        return apiVersion;
    }

}
