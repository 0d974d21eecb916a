/*
 * Formats the digest with %032x so that leading zero bytes survive, which BigInteger alone would
 * drop: a digest starting 0x0a prints as "0a…", not "a…".
 */
package com.example.mls.mdspaipan.Util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 of a string's UTF-8 bytes, as 32 lowercase hex digits: the request sign and cache file names.
 */
public class Md5
{
    public String hex(String s)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch(Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
