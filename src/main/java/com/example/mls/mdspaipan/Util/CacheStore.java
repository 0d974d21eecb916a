/*
 * Saves and loads strings as UTF-8 files named by the caller, in the folder named by the
 * java.io.tmpdir property. Writing a name again replaces the earlier file.
 */
package com.example.mls.mdspaipan.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Cache store for list pages: one file per name in the app's cache folder (java.io.tmpdir).
 */
public class CacheStore
{
    private File cacheFile(String name)
    {
        return new File(System.getProperty("java.io.tmpdir"), name);
    }

    //写入出错返回false
    public boolean write(String data, String name)
    {
        try(FileOutputStream out = new FileOutputStream(cacheFile(name)))
        {
            out.write(data.getBytes("UTF-8"));
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    //没有缓存或读取出错返回null
    public String read(String name)
    {
        try
        {
            // A missing file and an unreadable one both give null, so callers cannot tell them
            // apart.
            return new String(Files.readAllBytes(cacheFile(name).toPath()), "UTF-8");
        }
        catch(Exception ex)
        {
            return null;
        }
    }
}
