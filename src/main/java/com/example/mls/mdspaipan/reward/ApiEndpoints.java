/*
 * Builds every reward endpoint from one mutable base address, so tests repoint all requests by
 * setting baseUrl.
 */
package com.example.mls.mdspaipan.reward;

import com.example.mls.mdspaipan.Util.Md5;

/**
 * Addresses of the reward server.
 */
public class ApiEndpoints
{
    /**
     * The server's base address, this machine unless a run or test points it elsewhere.
     */
    public static String baseUrl = "http://localhost:8080/";

    public static String submitUrl()
    {
        return baseUrl + "reward/submit";
    }

    public static String repliesUrl()
    {
        return baseUrl + "reward/replies";
    }

    //回复地址，可直接接上"&"连接的参数
    public static String listBaseUrl()
    {
        return repliesUrl() + "?";
    }

    /**
     * The sign is the MD5 of params exactly as given, so they must be complete and encoded before
     * signing.
     */
    public static String signParams(String params)
    {
        return params + "&sign=" + new Md5().hex(params);
    }
}
