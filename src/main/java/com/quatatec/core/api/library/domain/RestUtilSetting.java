/*
 * Holds the connection settings for one REST endpoint. The base URL and the lookup key are
 * required, and the application id, timeout and secret flag are optional.
 */
package com.quatatec.core.api.library.domain;

import java.security.InvalidParameterException;

public class RestUtilSetting
{
    private String url;
    private String applicationId;
    /**
     * RestUtils uses this as its registry key, so a second setting with the same key replaces the
     * instance for the first.
     */
    private String key;
    /**
     * In milliseconds, and applied as both the connect and the read timeout, so 5000 allows up to
     * 5 s for each phase.
     */
    private int timeout = 5000;
    /**
     * Has an effect only when an application id is also set.
     */
    private boolean generateApplicationSecret = false;

    public RestUtilSetting(final String url, final String key)
    {
        validate(url, key);
        this.url = url;
        this.key = key;
    }

    public RestUtilSetting(final String url, final String key, final String applicationId)
    {
        this(url, key);
        this.applicationId = applicationId;
    }

    public String getUrl()
    {
        return url;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getKey()
    {
        return key;
    }

    public int getTimeout()
    {
        return timeout;
    }
    
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }
    
    public boolean isGenerateApplicationSecret()
    {
        return generateApplicationSecret;
    }
    
    public void setGenerateApplicationSecret(boolean generateApplicationSecret)
    {
        this.generateApplicationSecret = generateApplicationSecret;
    }

    /**
     * Package-private, so classes in the same package can call it. An empty string counts as
     * missing.
     */
    void validate(final String url, final String key)
    {
        if (url == null || url.isEmpty() || key == null || key.isEmpty())
        {
            throw new InvalidParameterException("Url and key are required.");
        }
    }
}
