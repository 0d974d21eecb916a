/*
 * Each request runs its POST on a new thread and hands the outcome back through a main-looper
 * Handler, where the subclass callbacks fire. Several requests can be in flight at once. They are
 * told apart only by the caller's id, and they share one response field.
 */
package com.example.mls.mdspaipan.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Screen that posts form requests to the server on a background thread and hears of the answer on
 * the main thread: onLoadStart, then onLoadComplete (body in getResponse()) or onLoadFailed, then
 * onLoadEnd.
 */
public abstract class BaseNetActivity extends Activity
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the body of whichever request succeeded last. A failure leaves the old body in place,
     * so the value is meaningful only inside onLoadComplete.
     */
    private String response = null;

    protected abstract void onLoadStart(int id);
    protected abstract void onLoadComplete(int id);
    protected abstract void onLoadFailed(int id);
    protected abstract void onLoadEnd(int id);

    protected String getResponse()
    {
        return response;
    }

    protected void sendRequest(int id, String url, String params)
    {
        startRequest(id, url, params, null);
    }

    protected void sendRequestWithProgress(int id, String url, String params, String message)
    {
        // The dialog is shown at once and is dismissed on the main thread before any callback, on
        // success or failure.
        startRequest(id, url, params, ProgressDialog.show(this, null, message));
    }

    private void startRequest(final int id, final String url, final String params, final ProgressDialog dialog)
    {
        // Called on the caller's thread before the worker starts, so loading state is set before
        // any answer can arrive.
        onLoadStart(id);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final String body = post(url, params);
                // Posting to the main looper keeps response and every callback on the UI thread.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(dialog != null)
                        {
                            dialog.dismiss();
                        }
                        if(body != null)
                        {
                            response = body;
                            onLoadComplete(id);
                        }
                        else
                        {
                            onLoadFailed(id);
                        }
                        onLoadEnd(id);
                    }
                });
            }
        }).start();
    }

    //返回null表示失败
    private static String post(String url, String params)
    {
        try
        {
            HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 counts as a failure, and the body is not read.
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for(int n; (n = in.read(buf)) > 0; )
            {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        }
        catch(Exception ex)
        {
            // Bad URLs, refused connections and read errors all reach the caller only as null.
            ex.printStackTrace();
            return null;
        }
    }
}
