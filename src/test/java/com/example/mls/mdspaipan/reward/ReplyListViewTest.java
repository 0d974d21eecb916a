/*
 * Robolectric tests of ReplyListView against the stub reward server. Each test opens the screen
 * with a fixed set of reward extras and waits on the main looper for the replies request. It then
 * checks the header, rows, footer, paging, failures, the profile tap and the chart tap. setUp
 * marks user 1002 as signed in, which is the user the row labelled 我 is expected to show.
 */
package com.example.mls.mdspaipan.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.UserView;
import com.example.mls.mdspaipan.Util.AppUtil;
import com.example.mls.mdspaipan.pp.BzShowForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplyListViewTest
{
    // 2000-01-01 12:00, male, as RewardInput sends it.
    static final String PARAM = "{\"name\":\"张三\",\"y_y\":2000,\"y_m\":1,\"y_d\":1,\"hour\":12,\"minite\":0,"
            + "\"n_y\":1999,\"n_m\":11,\"n_d\":25,\"sex\":1,\"yal\":true,\"run\":false,\"real\":false,"
            + "\"zao\":false,\"summer\":false,\"city\":\"\"}";

    @Before
    public void setUp() throws Exception
    {
        // Reset before every test because baseUrl is static and failedPagesLeaveListAsItWas points
        // it at another server.
        ApiEndpoints.baseUrl = Net.stub();
        AppUtil.userId = "1002";
    }

    private static Intent extras(String bzParam)
    {
        // r_value and r_bz reappear in the header asserts of firstPageShowsRewardSendersAndMore.
        return new Intent().putExtra("r_id", 7).putExtra("rep_id", 1).putExtra("r_value", 50)
                .putExtra("r_time", 1765000000000L).putExtra("r_bz", "己卯 丙子 戊午 戊午 男")
                .putExtra("r_bz_param", bzParam).putExtra("mingzhu_id", "1001");
    }

    private static ReplyListView open(Intent intent)
    {
        return Robolectric.buildActivity(ReplyListView.class, intent).setup().get();
    }

    private static ReplyListView openLoaded() throws Exception
    {
        ReplyListView view = open(extras(PARAM));
        Net.waitUntil(() -> view.items.size() > 0);
        return view;
    }

    private static String text(View row, int id)
    {
        return ((TextView)row.findViewById(id)).getText().toString();
    }

    private static View row(ReplyListView view, int position)
    {
        // Builds a fresh row from the adapter rather than reading a laid-out child, so rows that
        // are off screen can be checked too.
        return view.listView.getAdapter().getView(position, null, view.listView);
    }

    private static String footer(ReplyListView view)
    {
        ListAdapter adapter = view.listView.getAdapter();
        // The footer is the last adapter position and exists only while more pages are expected.
        return text(adapter.getView(adapter.getCount() - 1, null, view.listView), R.id.list_more_note_tv);
    }

    @Test
    public void firstPageShowsRewardSendersAndMore() throws Exception
    {
        ReplyListView view = openLoaded();
        assertEquals("悬赏金额：50 (元)", text(view.getWindow().getDecorView(), R.id.reward_d_value_tv));
        assertEquals("己卯 丙子 戊午 戊午 男", text(view.getWindow().getDecorView(), R.id.reward_d_bz_tv));
        // 11 rows means a full first page of 10 replies plus the 更多 footer. Row 0 is expected to
        // read 命主 and row 3 to read 我.
        assertEquals(11, view.listView.getAdapter().getCount());
        assertEquals("命主", text(row(view, 0), R.id.pl_list_item_name_tv));
        assertEquals("这个八字日主戊土生于子月，财星当令，身弱财旺。", text(row(view, 0), R.id.pl_list_item_content_tv));
        assertEquals("网友", text(row(view, 1), R.id.pl_list_item_name_tv));
        assertEquals("我", text(row(view, 3), R.id.pl_list_item_name_tv));
        assertEquals("更多", footer(view));
    }

    @Test
    public void moreLoadsAndAppendsNextPage() throws Exception
    {
        ReplyListView view = openLoaded();
        // Clicking position 10, the footer, asks for the next page. The footer changes to the
        // loading note at once, before any answer.
        view.listView.performItemClick(null, 10, 10);
        assertEquals("加载...", footer(view));
        // The second page holds one reply, so items reach 12 and the count equals items: no footer
        // remains, and the page number becomes 1.
        Net.waitUntil(() -> view.items.size() == 12);
        assertEquals(12, view.listView.getAdapter().getCount());
        assertEquals("明白了，感谢大家的解答！", text(row(view, 11), R.id.pl_list_item_content_tv));
        assertEquals(1, view.getPageNo());
    }

    @Test
    public void failedPagesLeaveListAsItWas() throws Exception
    {
        ReplyListView view = openLoaded();
        // listUrl is replaced directly, so the next page fails against a closed port without
        // touching ApiEndpoints.
        view.listUrl = Net.closed();
        view.listView.performItemClick(null, 10, 10);
        Net.waitUntil(() -> !view.loadingMore);
        // A failed page must leave the page number, the rows and the footer text as they were.
        assertEquals(0, view.getPageNo());
        assertEquals(11, view.listView.getAdapter().getCount());
        assertEquals("更多", footer(view));

        // This server answers, but with r_code 4. The test expects that code toasted in
        // AppUtil.showError's wording and a list with no rows and no footer.
        ApiEndpoints.baseUrl = Net.answering("{\"r_code\":4}");
        ReplyListView refused = open(extras(PARAM));
        Net.waitUntil(() -> ShadowToast.showedToast("服务器错误，错误码：4"));
        assertEquals(0, refused.listView.getAdapter().getCount());
    }

    @Test
    public void missingExtrasShowDataErrorAndLoadNothingButBackCloses() throws Exception
    {
        // r_id -1 counts as bad data: the test expects 数据错误 toasted at once, an empty listUrl, no
        // rows and a blank header.
        ReplyListView view = open(extras(PARAM).putExtra("r_id", -1));
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any stray request time to come back, so the empty list shows
        // that nothing was loaded.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("", view.listUrl);
        assertEquals(0, view.listView.getAdapter().getCount());
        assertEquals("", text(view.getWindow().getDecorView(), R.id.reward_d_value_tv));
        // Back must still close the screen when its data is bad.
        view.findViewById(R.id.easylist_ext_back_iv).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void senderNameOpensTheirProfile() throws Exception
    {
        ReplyListView view = openLoaded();
        // Row 1 belongs to user 2001 in the stub data. Tapping the name must start UserView with
        // that id.
        row(view, 1).findViewById(R.id.pl_list_item_name_tv).performClick();
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(UserView.class.getName(), started.getComponent().getClassName());
        assertEquals("2001", started.getStringExtra("u_id"));
    }

    // Taps 排盘 and returns the text of the BzShowForm it opens, or null when it opens none.
    private static String chartShownFor(String bzParam)
    {
        ReplyListView view = open(extras(bzParam));
        view.findViewById(R.id.reward_d_pp_tv).performClick();
        Intent started = shadowOf(view).getNextStartedActivity();
        if (started == null)
            return null;
        assertEquals(BzShowForm.class.getName(), started.getComponent().getClassName());
        BzShowForm form = Robolectric.buildActivity(BzShowForm.class, started).setup().get();
        // BzShowForm sets a bare TextView as its content, so the first child of
        // android.R.id.content holds the whole chart text.
        return ((TextView)((ViewGroup)form.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void arrangeShowsChartFromParamOrSaysDataError()
    {
        String solar = chartShownFor(PARAM);
        // PARAM has yal true, so this chart comes from the solar fields.
        assertTrue(solar, solar.contains("公历：2000-01-01 12:00\n农历：一九九九年冬月廿五\n八字：己卯 丙子 戊午 戊午"));

        // yal false, run true and lunar month 4, day 1, at 8:30 for a woman. y_y 0 shows that the
        // solar fields are ignored, and the pillars match what BzTimeInput gives for the same
        // moment.
        String lunar = chartShownFor(PARAM.replace("\"y_y\":2000", "\"y_y\":0").replace("\"hour\":12,\"minite\":0", "\"hour\":8,\"minite\":30")
                .replace("\"n_y\":1999,\"n_m\":11,\"n_d\":25,\"sex\":1,\"yal\":true,\"run\":false", "\"n_y\":2020,\"n_m\":4,\"n_d\":1,\"sex\":0,\"yal\":false,\"run\":true"));
        assertTrue(lunar, lunar.contains("性别：女\n公历：2020-05-23 08:30\n农历：二〇二〇年闰四月初一\n八字：庚子 辛巳 丙寅 壬辰"));

        // Reset so that the 数据错误 check sees only this call's toast. A param without the date keys
        // must open no chart.
        ShadowToast.reset();
        assertNull(chartShownFor("{\"name\":\"张三\"}"));
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
    }
}
