/*
 * Process-wide helpers: the signed-in user id, kept in a static field and read through
 * currentUserId, and a short toast that reports a server error code.
 */
package com.example.mls.mdspaipan.Util;

import android.content.Context;
import android.widget.Toast;

public class AppUtil
{
    /**
     * The signed-in user's id. Sign-in is not part of this code: it sets this field, null until then.
     */
    public static String userId = null;

    public static String currentUserId()
    {
        return userId;
    }

    public static void showError(int code, Context context)
    {
        Toast.makeText(context, "服务器错误，错误码：" + code, Toast.LENGTH_SHORT).show();
    }
}
