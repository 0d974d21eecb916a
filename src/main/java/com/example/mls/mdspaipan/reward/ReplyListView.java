/*
 * Shows one reward's details and a paged list of its replies. onCreate builds an ItemListAdapter
 * over the shared items list, reads the reward fields from the launching intent, and then calls
 * loadData. loadData may first fill items from a cached response keyed by the MD5 of
 * cacheFileName, and it then requests page startPage from the server. BaseNetActivity callbacks
 * for request id 0 go to onLoadResult or cancelLoadMore, which parse the JSON page, replace or
 * append items, and keep pageNo and loadingMore consistent. Tapping a row at or past items.size()
 * asks for the next page, and the arrange link rebuilds BirthProfile from the reward's birth JSON
 * before opening BzShowForm.
 */
package com.example.mls.mdspaipan.reward;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.UserView;
import com.example.mls.mdspaipan.Us.BirthProfile;
import com.example.mls.mdspaipan.Util.AppUtil;
import com.example.mls.mdspaipan.Util.CacheStore;
import com.example.mls.mdspaipan.Util.BaseNetActivity;
import com.example.mls.mdspaipan.Util.ItemListAdapter;
import com.example.mls.mdspaipan.Util.Md5;
import com.example.mls.mdspaipan.pp.BzShowForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyListView extends BaseNetActivity
{
    ListView	listView = null;
    /**
     * Reward text from the "r_bz" extra; its last character is what detectSex inspects.
     */
    String bzText = "";
    /**
     * Birth data as a JSON string from "r_bz_param"; loadBirthInfo parses it and onArrangeClick
     * trims it in place.
     */
    String bzParam = "";
    /**
     * mingzhuId and selfId are compared with each reply's u_id to choose the label shown in place
     * of the raw id.
     */
    String mingzhuId = "";
    String selfId = "";
    int selfYp = 0;
    int repId = 0;
    int rId;    //reward id
    int rValue; //金额
    long rTime;     //时间
    ItemListAdapter		listAdapter;
    /**
     * A page shorter than pageSize tells fetchPage that the server has no more replies.
     */
    int pageSize = 10;
    /**
     * A response for this page number replaces items instead of being appended to them.
     */
    int startPage = 0;
    /**
     * Advanced by loadMore before its request and moved back by one when that request fails, so it
     * always names the last page requested.
     */
    int pageNo = 0;
    /**
     * Hashed with MD5 to name the cache entry; while it is empty, readCache and writeCache do
     * nothing.
     */
    String cacheFileName = "";
    String listUrl = "";
    String extraParams = "";
    /**
     * Stops overlapping next-page requests and switches the footer label between its loading and
     * "more" texts.
     */
    Boolean loadingMore = false;
    /**
     * The adapter holds this same list, so it is only cleared and refilled in place and never
     * reassigned.
     */
    ArrayList<Object> items = new ArrayList<Object>();
    Md5 md5 = new Md5();
    CacheStore cacheStore = new CacheStore();
    TextView titleView = null;
    /**
     * When true, onCreate builds the adapter but wires no views and starts no loading.
     */
    boolean skipInit = false;
    /**
     * Chooses between building a full URL from listBaseUrl and sending parameters against listUrl;
     * readIntentExtras clears it.
     */
    boolean useBaseUrl = true;

    TextView valueView;
    TextView timeView;
    TextView noteView;
    TextView arrangeView;
    EditText inputEdit;

    //cacheString:不可以为null
    //缓存写入出错返回false
    private Boolean    writeCache(String cacheString)
    {
        // Returns false without writing when there is no cache name; otherwise it stores the
        // string under the same MD5 key that readCache uses.
        Boolean ret = false;
        if(cacheFileName == null || cacheFileName.length()< 1)
        {
            return ret;
        }
        ret = cacheStore.write(cacheString, md5.hex(cacheFileName));
        return ret;
    }

    //可能返回null,失败或数据错误等
    //出错后采用提示信息
    private ArrayList<Object> parseReplies(String replies)
    {
        // Expects an object with r_code and an r_page array whose entries hold u_id, rd_content_s,
        // rd_time, rd_more and rd_read. A non-zero r_code shows the error and returns null, and so
        // does any JSON exception. Callers therefore treat null as failure, while an empty r_page
        // yields an empty list.
        Log.v("test","initViewByString:" + replies);
        ArrayList<Object> pageList = new ArrayList<Object>();
        try
        {
            JSONObject respObj =new JSONObject(replies);
            int code = respObj.getInt("r_code");
            if(code != 0)
            {
                AppUtil.showError(code,this);
                return null;
            }
            JSONArray   pageArray = respObj.getJSONArray("r_page");
            for(int i=0;i<pageArray.length();i++)
            {
                JSONObject jObject = pageArray.getJSONObject(i);
                ReplyItem replyItem = new ReplyItem();
                replyItem.userId = jObject.getString("u_id");
                replyItem.content = jObject.getString("rd_content_s");
                replyItem.time = jObject.getLong("rd_time");
                replyItem.more = jObject.getInt("rd_more");
                replyItem.read = jObject.getInt("rd_read");
                if(replyItem.userId != null)
                {
                    if(replyItem.userId.equals(mingzhuId))
                    {
                        replyItem.displayName = "命主";
                    }
                    // This check runs after the mingzhuId check, so when both ids match, the self
                    // label wins.
                    if(replyItem.userId.equals(selfId))
                    {
                        replyItem.displayName = "我";
                    }
                }
                pageList.add(replyItem);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            pageList = null;
        }
        return pageList;
    }

    private void openUserView(String userId)
    {
        Intent intent = new Intent(ReplyListView.this, UserView.class);
        intent.putExtra("u_id",userId);
        startActivity(intent);
    }

    private void closeView()
    {
        finish();
    }

    private int detectSex()
    {
        // Returns 0 only when bzText ends with "女"; any other ending, and an empty bzText, leaves
        // the value at 1.
        int sex = 1;
        int l = bzText.length();
        if(l > 0)
        {
            String s = bzText.substring(l-1,l);
            Log.v("test", "_p_bz sex" + s);
            if (s.equals("男")) {
                //男性保持默认值1
            }
            if (s.equals("女")) {
                sex = 0;
            }
        }
        return sex;
    }

    private void onItemPicked(int position)
    {
        // Positions below items.size() are real replies passed to onBindItem; any higher position,
        // such as the footer row, loads the next page.
        if(position < items.size())
            onBindItem(getItem(position), position);
        else
            loadMore();
    }

    private boolean loadBirthInfo()
    {
        // Copies bzParam into the static BirthProfile fields. A missing "sex" key falls back to
        // detectSex, and any other missing key or bad JSON shows a toast and returns false. Fields
        // assigned before the failure keep their new values.
        boolean ret = false;
        try
        {
            JSONObject respObj =new JSONObject(bzParam);
            BirthProfile.name = respObj.getString("name");
            BirthProfile.birthYear = respObj.getInt("y_y");
            BirthProfile.birthMonth = respObj.getInt("y_m");
            BirthProfile.birthDay = respObj.getInt("y_d");
            BirthProfile.birthHour= respObj.getInt("hour");
            BirthProfile.birthMinute = respObj.getInt("minite");

            BirthProfile.lunarYear = respObj.getInt("n_y");
            BirthProfile.lunarMonth = respObj.getInt("n_m");
            BirthProfile.lunarDay = respObj.getInt("n_d");

            if(respObj.has("sex") == false)
            {
                BirthProfile.sex = detectSex();
                Log.v("test", "has no sex " + BirthProfile.sex);
            }
            else
            {
                BirthProfile.sex = respObj.getInt("sex");
                Log.v("test", "has sex " + BirthProfile.sex);
            }

            BirthProfile.yal= respObj.getBoolean("yal");
            BirthProfile.run= respObj.getBoolean("run");
            BirthProfile.real= respObj.getBoolean("real");
            BirthProfile.zao= respObj.getBoolean("zao");
            BirthProfile.summer= respObj.getBoolean("summer");

            BirthProfile.city = respObj.getString("city");

            ret = true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Toast.makeText(this, "数据错误" , Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    private void openBzForm()
    {
        boolean ok = loadBirthInfo();
        if(ok)
        {
            startActivity(new Intent(this, BzShowForm.class));
        }
    }

    private void onArrangeClick()
    {
        // A bzParam shorter than 10 characters after trimming counts as incomplete and goes to
        // promptInput; a longer one opens the chart form.
        if(bzParam == null)
        {
            promptInput();
        }
        else
        {
            bzParam = bzParam.trim();
            if(bzParam.length() < 10)
            {
                promptInput();
            }
            else
            {
                openBzForm();
            }
        }
    }


    //根据当前的r_id，rep_id，命主id等
    private void showRewardInfo()
    {
        //显示金额
        valueView.setText("悬赏金额：" + rValue + " (元)");
        //显示时间
        {
            // rTime is in epoch milliseconds; when the "r_time" extra is missing it stays 0.
            Date date = new Date(rTime);
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            timeView.setText(timeFormat.format(date));
        }

        if(bzText != null && bzText.length() > 0)
        {
            noteView.setText(bzText);
            arrangeView.setText("排盘");
            arrangeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openBzForm();
                }
            });
        }
    }

    //八字参数不完整时调用，当前不做处理
    private void promptInput()
    {

    }

    //返回null表示失败
    private String readCache()
    {
        String ret = null;
        if(cacheFileName == null || cacheFileName.length()< 1)
        {
            return ret;
        }
        ret = cacheStore.read(md5.hex(cacheFileName));
        return ret;
    }

    private boolean loadFromCache()
    {
        // Returns true only when a cached string exists and parses. The cached page then replaces
        // items wholesale, and a cached error response leaves items untouched.
        boolean ret = false;
        String jsonString = readCache();
        if(jsonString != null)
        {
            ArrayList<Object> plist = parseReplies(jsonString);
            if (plist == null)
            {

            }
            else
            {
                if (items != null)
                {
                    Log.v("test", "loadfromfile " + cacheFileName);
                    items.clear();
                    items.addAll(plist);
                }
                refreshList();
                ret = true;
            }
        }
        return ret;
    }

    //当前请求返回后，获取到的最新一页加入到items中,返回加入成功标志
    private boolean fetchPage()
    {
        // Uses the body of the last request; a null body or a failed parse returns false. For
        // example, 7 replies with pageSize 10 turn off the adapter's "has more" flag. The raw body
        // is cached under the same key for every page.
        String jsonString = getResponse();
        boolean ret = true;
        if(jsonString != null)
        {
            ArrayList<Object> plist = parseReplies(jsonString);
            if(plist == null)
            {
                ret = false;
            }
            else
            {
                //默认还有更多
                listAdapter.setHasMore(true);
                //如果没有更多项
                if(plist.size() < pageSize)
                {
                    listAdapter.setHasMore(false);
                }
                if(items != null)
                {
                    if(getPageNo() == startPage)
                    {
                        items.clear();
                    }
                    items.addAll(plist);
                }
                writeCache(jsonString);
            }
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    private void requestPage()
    {
        // Both branches send request id 0, which routes the reply to onLoadResult. In parameter
        // mode the string looks like "rep_id=5&p_size=10&p_no=0"; in base-URL mode the same pieces
        // are appended with "&" to listBaseUrl.
        if(useBaseUrl)
        {
            String url = ApiEndpoints.listBaseUrl();
            if(url != null)
            {
                if(extraParams != null && extraParams.length()>0)
                {
                    url += "&"+extraParams;
                }
                url += "&p_size=" + pageSize;
                url += "&p_no=" + getPageNo();
                sendRequest(0,listUrl,url);
            }
        }
        else
        {
            String params = "";
            if(extraParams !=null && extraParams.length() >0)
            {
                params = extraParams + "&";
            }
            params += "p_size=" + pageSize;
            params += "&p_no=" + getPageNo();
            sendRequestWithProgress(0, listUrl, params, "正在加载...");
        }
    }
    private void requestPageWithDialog()
    {
        // Builds the same parameters as requestPage, but shows the progress dialog in the base-URL
        // branch and sends without a dialog in the parameter branch.
        if(useBaseUrl)
        {
            String url = ApiEndpoints.listBaseUrl();
            if(url != null)
            {
                if(extraParams != null && extraParams.length()>0)
                {
                    url += "&"+extraParams;
                }
                url += "&p_size=" + pageSize;
                url += "&p_no=" + getPageNo();
                sendRequestWithProgress(0,listUrl,url, "正在加载...");
            }
        }
        else
        {
            String params = "";
            if(extraParams !=null && extraParams.length() >0)
            {
                params = extraParams + "&";
            }
            params += "p_size=" + pageSize;
            params += "&p_no=" + getPageNo();
            sendRequest(0, listUrl, params);
        }
    }

    private View createFooterView()
    {
        // The label reflects loadingMore at the moment the adapter asks for the footer, so a
        // refreshList after loadingMore flips redraws it.
        LinearLayout fv = (LinearLayout)getLayoutInflater().inflate(R.layout.list_more_note_item,null);
        TextView tv = fv.findViewById(R.id.list_more_note_tv);
        if(loadingMore)
            tv.setText("加载...");
        else
            tv.setText("更多");
        return fv;
    }

    private void loadMore()
    {
        // While a next-page request is pending, further calls are ignored. pageNo is advanced
        // before the request so that getPageNo inside it names the new page, and refreshList
        // switches the footer to its loading label.
        if(loadingMore)
        {
            return;
        }
        loadingMore = true;
        pageNo ++;
        requestPageWithDialog();
        refreshList();
    }

    //加载下一页面完成，加入到items
    //加载不完成，恢复loadingMore
    private void onLoadResult()
    {
        // pageNo is rolled back only when loadingMore is set, because the first load never
        // advanced it.
        boolean ok = fetchPage();
        if(ok)
        {
            loadingMore = false;
            refreshList();
        }
        else
        {
            if(loadingMore)
            {
                pageNo --;
                loadingMore = false;
                refreshList();
            }
        }
    }

    private void cancelLoadMore()
    {
        // The network-failure counterpart of onLoadResult's rollback; it does nothing when no
        // next-page load is pending.
        if(loadingMore)
        {
            loadingMore = false;
            pageNo--;
            refreshList();
        }
    }

    protected void disableBaseUrl()
    {
        useBaseUrl = false;
    }

    @Override
    protected void onLoadComplete(int id)
    {
        // Id 0 is always the list request; any other id goes to the onProgress hook.
        if(id == 0)
        {
            onLoadResult();
        }
        else
        {
            onProgress(id);
        }
    }
    //点击列表项时调用，子类可重写
    protected void onBindItem(Object obj, int position)
    {
    }

    protected void setListUrl(String url)
    {
        listUrl = url;
    }

    protected View createItemView(Object obj, int position)
    {
        // Names longer than 20 characters are cut to 19 plus "...", so a 25-character name is
        // shown as 22 characters. The listener captures this row's userId.
        LinearLayout lv =(LinearLayout)getLayoutInflater().inflate(R.layout.pl_list_item,null);
        TextView nameView = lv.findViewById(R.id.pl_list_item_name_tv);
        TextView contentView = lv.findViewById(R.id.pl_list_item_content_tv);
        TextView timeView = lv.findViewById(R.id.pl_list_item_time_tv);
        final ReplyItem replyItem = (ReplyItem)obj;
        String name = replyItem.displayName;
        if(name.length() > 20)
        {
            name = name.substring(0,19);
            name += "...";
        }
        Date date = new Date(replyItem.time);
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        nameView.setText(name);
        timeView.setText(timeFormat.format(date));
        contentView.setText(replyItem.content);

        final String userId = replyItem.userId;
        nameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openUserView(userId);
            }
        });

        return lv;
    }

    @Override
    protected void onLoadFailed(int id)
    {
        if(id == 0)
            cancelLoadMore();
        else
            onError(id);
    }

    protected void setExtraParams(String paramstring)
    {
        extraParams = paramstring;
    }
    protected void readIntentExtras()
    {

        // Missing int extras default to -1, so a missing r_id, r_value or rep_id shows the error
        // toast and leaves listUrl unset; onCreate still calls loadData afterwards. selfId comes
        // from AppUtil, not from the intent.
        Intent intent = getIntent();

        if(intent != null)
        {
            mingzhuId = intent.getStringExtra("mingzhu_id");
            selfId = AppUtil.currentUserId();
            selfYp = intent.getIntExtra("self_yp",-1);
            rId = intent.getIntExtra("r_id",-1);
            repId = intent.getIntExtra("rep_id",-1);
            rValue = intent.getIntExtra("r_value",-1);
            rTime = intent.getLongExtra("r_time",0);
            String bz = intent.getStringExtra("r_bz");
            String bzparam = intent.getStringExtra("r_bz_param");
            if(bz != null)
                bzText = bz;
            if(bzparam != null)
                bzParam = bzparam;
        }

        if(rId < 0 || rValue < 0 || repId < 0)
        {
            Toast.makeText(this, "数据错误" , Toast.LENGTH_SHORT).show();
        }
        else
        {
            showRewardInfo();
            disableBaseUrl();
            setExtraParams("rep_id=" + repId);

            setListUrl(ApiEndpoints.repliesUrl());
        }
    }

    @Override
    protected void onLoadStart(int pid)
    {
    }

    protected int getPageNo()
    {
        return pageNo;
    }
    @Override
    protected void onLoadEnd(int pid)
    {
    }

    protected Object getItem(int position)
    {
        if(position < 0 || position > items.size())
            return null;
        return items.get(position);
    }
    //重新加载
    protected void loadData()
    {
        // On the first page, cached replies are shown at once when available, and a network
        // request follows either way; only the sending method differs on a cache hit. Later pages
        // go straight to the network.
        if(getPageNo() == startPage)
        {
            boolean cacheLoaded = loadFromCache();
            if(cacheLoaded == false)
            {
                requestPage();
            }
            else
            {
                requestPageWithDialog();
            }
        }
        else
        {
            requestPage();
        }
    }

    protected void refreshList()
    {
        // The adapter is null until onCreate builds it, so calls made before then are skipped.
        if(listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    protected void onProgress(int pid)
    {

    }
    protected void onError(int id)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The adapter is built before the skipInit check and delegates rows and the footer to this
        // activity's methods. The reward views must be found before readIntentExtras, because
        // showRewardInfo writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easylist_ext);

        listView = findViewById(R.id.easylist_ext_slist_lv);

        titleView = findViewById(R.id.easylist_ext_title_iv);

        ImageView bt = findViewById(R.id.easylist_ext_back_iv);
        bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeView();
            }
        });

        listAdapter = new ItemListAdapter(items,this)
        {
            //定义如何显示对象obj到itemview
            @Override
            protected View createItemView(Object obj, int position) {
                return ReplyListView.this.createItemView(obj,position);
            }

            @Override
            protected View createFooterView()
            {
                return ReplyListView.this.createFooterView();
            }
        };


        if(!skipInit)
        {
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    onItemPicked(position);

                }
            });

            valueView = findViewById(R.id.reward_d_value_tv);
            timeView = findViewById(R.id.reward_d_time_tv);
            noteView = findViewById(R.id.reward_d_bz_tv);
            arrangeView = findViewById(R.id.reward_d_pp_tv);
            inputEdit = findViewById(R.id.easylist_ext_slist_input_et);

            TextView inputClick = findViewById(R.id.easylist_ext_input_click_tv);
            inputClick.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
            arrangeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onArrangeClick();
                }
            });

            readIntentExtras();
            loadData();
        }
    }
}
