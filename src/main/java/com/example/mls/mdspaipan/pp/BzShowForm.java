/*
 * Rebuilds the chart in BirthProfile with the lunar calendar library and shows name, sex,
 * Gregorian date and time, lunar date and pillars as one text block. It reads BirthProfile once,
 * when the screen is created, so the fields must be set before it starts.
 */
package com.example.mls.mdspaipan.pp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.example.mls.mdspaipan.Us.BirthProfile;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * Shows the chart held in BirthProfile: taken from the solar fields when yal is set, else from the
 * lunar fields and run.
 */
public class BzShowForm extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Lunar lunar;
        if(BirthProfile.yal)
        {
            lunar = Solar.fromYmdHms(BirthProfile.birthYear, BirthProfile.birthMonth, BirthProfile.birthDay,
                    BirthProfile.birthHour, BirthProfile.birthMinute, 0).getLunar();
        }
        else
        {
            // A leap month goes back to the library as a negative month, so 4 with run true
            // becomes -4. Both branches take the time from birthHour and birthMinute.
            lunar = Lunar.fromYmdHms(BirthProfile.lunarYear, BirthProfile.run ? -BirthProfile.lunarMonth : BirthProfile.lunarMonth,
                    BirthProfile.lunarDay, BirthProfile.birthHour, BirthProfile.birthMinute, 0);
        }
        Solar solar = lunar.getSolar();

        TextView chartView = new TextView(this);
        chartView.setPadding(48, 48, 48, 48);
        chartView.setTextSize(18);
        // Any sex value other than 0 shows as 男.
        chartView.setText("姓名：" + BirthProfile.name
                + "\n性别：" + (BirthProfile.sex == 0 ? "女" : "男")
                + "\n公历：" + solar.toYmd() + String.format(" %02d:%02d", solar.getHour(), solar.getMinute())
                + "\n农历：" + lunar
                + "\n八字：" + lunar.getEightChar());
        setContentView(chartView);
    }
}
