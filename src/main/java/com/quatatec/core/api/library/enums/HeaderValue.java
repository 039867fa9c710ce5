/*
 * Header values used by RestUtils. toString yields the media type string that is sent.
 */
package com.quatatec.core.api.library.enums;

public enum HeaderValue
{
    APPLICATION_JSON("application/json");

    private String headerValue;

    private HeaderValue(final String headerValue)
    {
        this.headerValue = headerValue;
    }

    @Override
    public String toString()
    {
        return headerValue;
    }

}
