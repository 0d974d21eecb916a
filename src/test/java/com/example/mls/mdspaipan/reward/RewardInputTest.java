/*
 * Robolectric tests of the RewardInput form against the stub reward server. The chart comes from a
 * real BzTimeInput run whose result is fed back by hand. The tests then check the success path,
 * each validation message, the terms link, back, and three ways a submit can fail.
 */
package com.example.mls.mdspaipan.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.BirthProfile;
import com.example.mls.mdspaipan.Us.BzTimeInput;
import com.example.mls.mdspaipan.Us.PracticeInputNote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardInputTest
{
    /**
     * Rebuilt before every test. BirthProfile is static and never reset, so each test sets the
     * chart it relies on through pickChart.
     */
    RewardInput form;

    @Before
    public void setUp() throws Exception
    {
        // Reset to the shared stub because serverErrorKeepsFormAndFailuresSaySo repoints the
        // static baseUrl.
        ApiEndpoints.baseUrl = Net.stub();
        form = Robolectric.buildActivity(RewardInput.class).setup().get();
    }

    // Opens BzTimeInput from the chart row, confirms the given time there and hands its result back.
    private BzTimeInput pickChart(int year, int month, int day, int hour, int minute, boolean female)
    {
        form.findViewById(R.id.reward_input_bz_input_rl).performClick();
        // Robolectric records the startActivityForResult call instead of running it, so the test
        // builds BzTimeInput itself from that intent.
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(BzTimeInput.class.getName(), opened.intent.getComponent().getClassName());
        // The date picker below is given a 0-based month (month - 1), which confirm turns back
        // into the 1-based month.
        BzTimeInput input = Robolectric.buildActivity(BzTimeInput.class, opened.intent).setup().get();
        ((DatePicker)input.findViewById(R.id.bz_time_input_date_dp)).updateDate(year, month - 1, day);
        TimePicker time = input.findViewById(R.id.bz_time_input_time_tp);
        time.setHour(hour);
        time.setMinute(minute);
        // Female is the second child of the male button's RadioGroup, and clicking it unchecks
        // male.
        if (female)
            ((RadioGroup)input.findViewById(R.id.bz_time_input_male_rb).getParent()).getChildAt(1).performClick();
        input.findViewById(R.id.bz_time_input_ok_bt).performClick();
        assertTrue(input.isFinishing());
        // Feeds BzTimeInput's result code and intent back into the form, as Android would on
        // return; this is what fills the form's chart row.
        shadowOf(form).receiveResult(opened.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        return input;
    }

    /**
     * A form that passes every rule: value 50, a male chart picked through BzTimeInput, and the
     * terms box ticked.
     */
    private void fillValidForm()
    {
        ((EditText)form.findViewById(R.id.reward_input_value_input_et)).setText("50");
        pickChart(2000, 1, 1, 12, 0, false);
        ((CheckBox)form.findViewById(R.id.reward_tk_cb)).performClick();
    }

    private void submit()
    {
        // Reset first so that each check sees only the toasts of this submit.
        ShadowToast.reset();
        form.findViewById(R.id.reward_input_submit_ll).performClick();
    }

    @Test
    public void postsRewardWithChartFromBzTimeInput() throws Exception
    {
        fillValidForm();
        // The chart row shows bz_str exactly as BzTimeInput returned it.
        assertEquals("己卯 丙子 戊午 戊午 男", ((TextView)form.findViewById(R.id.reward_input_bz_input_tv)).getText().toString());
        submit();
        // The form finishes only after the stub answers with r_code 0.
        Net.waitUntil(form::isFinishing);
        assertTrue(ShadowToast.showedToast("提交成功！请耐心等待"));
    }

    @Test
    public void formRulesStopSubmitWithTheirOwnMessage()
    {
        EditText value = form.findViewById(R.id.reward_input_value_input_et);
        value.setText("50");
        // The terms box is checked before the chart, and that failure shows exactly one toast,
        // with no 数据错误 after it.
        submit();
        assertTrue(ShadowToast.showedToast("请先阅读了解悬赏条款"));
        assertEquals(1, ShadowToast.shownToastCount());

        ((CheckBox)form.findViewById(R.id.reward_tk_cb)).performClick();
        // Each case fails one rule, in this order: empty, not an integer, below 10, above 500,
        // then a value of 10, which passes the amount rules and stops at the missing chart.
        String[][] cases = {
            {"", "请输入悬赏金额"},
            {"12.5", "请输入正确的悬赏金额(>10的整数)"},
            {"9", "悬赏金额必须大于10元)"},
            {"501", "悬赏金额必须小于500元)"},
            {"10", "请输入八字"},
        };
        for (String[] c : cases)
        {
            value.setText(c[0]);
            submit();
            assertTrue(c[1], ShadowToast.showedToast(c[1]));
            // Each rule's own toast is followed by a generic 数据错误, which is the latest toast.
            assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        }
        // No case got past validation, so the form is still open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void termsNoteOpensAndBackCloses()
    {
        // The note opens PracticeInputNote without finishing the form, while the back icon
        // finishes it.
        form.findViewById(R.id.reward_input_note_tv).performClick();
        assertEquals(PracticeInputNote.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        form.findViewById(R.id.practice_input_title_back_iv).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void serverErrorKeepsFormAndFailuresSaySo() throws Exception
    {
        fillValidForm();
        // r_code 3 gives the coded server error. A body that is not JSON and a refused connection
        // both give 提交失败！.
        String[][] cases = {
            {Net.answering("{\"r_code\":3}"), "服务器错误，错误码：3"},
            {Net.answering("not json"), "提交失败！"},
            {Net.closed(), "提交失败！"},
        };
        for (String[] c : cases)
        {
            // The same filled form is resubmitted to each server in turn and must stay open every
            // time.
            ApiEndpoints.baseUrl = c[0];
            submit();
            Net.waitUntil(() -> ShadowToast.showedToast(c[1]));
            assertFalse(form.isFinishing());
        }
    }

    @Test
    public void bzTimeInputGivesPillarsAndLunarDateOfLeapMonth()
    {
        // The picked solar day falls in a leap fourth lunar month, so BirthProfile holds month 4
        // with run true, and sex 0 for the female choice.
        BzTimeInput input = pickChart(2020, 5, 23, 8, 30, true);
        assertEquals(3, shadowOf(input).getResultCode());
        assertEquals("庚子 辛巳 丙寅 壬辰 女", shadowOf(input).getResultIntent().getStringExtra("bz_str"));
        assertEquals(2020, BirthProfile.lunarYear);
        assertEquals(4, BirthProfile.lunarMonth);
        assertEquals(1, BirthProfile.lunarDay);
        assertTrue(BirthProfile.run);
        assertEquals(0, BirthProfile.sex);
    }
}
