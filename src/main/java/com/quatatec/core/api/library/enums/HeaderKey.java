/*
 * Header names used by RestUtils. toString returns the exact wire spelling, and callers use that
 * value rather than name().
 */
package com.quatatec.core.api.library.enums;

public enum HeaderKey
{
    ACCEPT("Accept"),
    API_VERSION("Api-Version"),
    APPLICATION_ID("Application-Id"),
    APPLICATION_SECRET("Application-Secret"),
    COOKIE("Cookie"),
    CONTENT_TYPE("Content-Type");

    private String headerKey;

    private HeaderKey(final String headerKey)
    {
        this.headerKey = headerKey;
    }

    @Override
    public String toString()
    {
        return headerKey;
    }

}
