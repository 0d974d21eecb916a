/*
 * Shows the reward terms string resource in a padded TextView built in code rather than from a
 * layout. It reads no extras and returns no result.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;

//悬赏条款
public class PracticeInputNote extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView termsView = new TextView(this);
        termsView.setPadding(48, 48, 48, 48);
        termsView.setText(R.string.reward_terms);
        setContentView(termsView);
    }
}
