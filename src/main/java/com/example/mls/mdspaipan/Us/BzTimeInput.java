/*
 * Lets the user pick a Gregorian birth date, time and sex, converts them with the lunar calendar
 * library, and returns the result to the caller. Nothing runs until OK is pressed. Its listener
 * calls confirm, which rewrites every BirthProfile field and then closes the screen.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.example.mls.mdspaipan.R;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * Birth time input. Confirm fills BirthProfile and finishes with result code 3 and "bz_str": the
 * four pillars and the sex, e.g. "己卯 丙子 戊午 戊午 男".
 */
public class BzTimeInput extends Activity
{
    EditText nameEdit;
    RadioButton maleRadio;
    DatePicker datePicker;
    TimePicker timePicker;

    /**
     * Seconds are always 0 and the name is trimmed. Options this screen does not offer are reset,
     * so values from an earlier chart do not carry over.
     */
    private void confirm()
    {
        boolean male = maleRadio.isChecked();
        // DatePicker months start at 0 and Solar months at 1, hence the +1: picking the fifth
        // month gives getMonth() 4 and Solar month 5.
        Solar solar = Solar.fromYmdHms(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        Lunar lunar = solar.getLunar();

        BirthProfile.name = nameEdit.getText().toString().trim();
        BirthProfile.birthYear = solar.getYear();
        BirthProfile.birthMonth = solar.getMonth();
        BirthProfile.birthDay = solar.getDay();
        BirthProfile.birthHour = solar.getHour();
        BirthProfile.birthMinute = solar.getMinute();
        BirthProfile.lunarYear = lunar.getYear();
        // The library marks a leap month with a negative number. The size goes here and the sign
        // goes into run, so -4 becomes lunarMonth 4 with run true.
        BirthProfile.lunarMonth = Math.abs(lunar.getMonth());
        BirthProfile.lunarDay = lunar.getDay();
        BirthProfile.run = lunar.getMonth() < 0;
        BirthProfile.sex = male ? 1 : 0;
        // yal true makes BzShowForm rebuild the chart from the solar fields, which are the ones
        // picked here.
        BirthProfile.yal = true;
        BirthProfile.real = false;
        BirthProfile.zao = false;
        BirthProfile.summer = false;
        BirthProfile.city = "";

        // With the sex appended, the caller receives five space-separated words: four pillars,
        // then 男 or 女.
        String bzStr = lunar.getEightChar() + " " + (male ? "男" : "女");
        // Callers see result code 3 here, not RESULT_OK.
        setResult(3, new Intent().putExtra("bz_str", bzStr));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bz_time_input);

        nameEdit = findViewById(R.id.bz_time_input_name_et);
        maleRadio = findViewById(R.id.bz_time_input_male_rb);
        datePicker = findViewById(R.id.bz_time_input_date_dp);
        timePicker = findViewById(R.id.bz_time_input_time_tp);
        timePicker.setIs24HourView(true);

        findViewById(R.id.bz_time_input_ok_bt).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirm();
            }
        });
    }
}
