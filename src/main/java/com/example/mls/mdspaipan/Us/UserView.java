/*
 * Shows only the id from the "u_id" extra after a label, in a padded TextView. Without that extra,
 * the label is followed by "null".
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

//显示"u_id"所指的用户
public class UserView extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView userView = new TextView(this);
        userView.setPadding(48, 48, 48, 48);
        userView.setText("用户：" + getIntent().getStringExtra("u_id"));
        setContentView(userView);
    }
}
