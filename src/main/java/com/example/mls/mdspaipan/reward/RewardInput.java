/*
 * Collects and posts a new reward. The user enters an amount, picks birth data through
 * BzTimeInput, and ticks the terms box before submit runs. submit validates the amount (10 to
 * 500), requires the chosen birth text, serializes the static BirthProfile to JSON, signs the
 * URL-encoded parameters through ApiEndpoints and sends request id 0. onLoadComplete checks r_code
 * and, on zero, shows success and closes the screen.
 */
package com.example.mls.mdspaipan.reward;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.BzTimeInput;
import com.example.mls.mdspaipan.Us.PracticeInputNote;
import com.example.mls.mdspaipan.Us.BirthProfile;
import com.example.mls.mdspaipan.Util.AppUtil;
import com.example.mls.mdspaipan.Util.BaseNetActivity;

import org.json.JSONObject;

public class RewardInput extends BaseNetActivity
{
    RelativeLayout bzLayout = null;
    LinearLayout submitLayout= null;
    TextView bzTextView = null;
    EditText valueEdit = null;
    CheckBox agreeCheck = null;
    /**
     * Mirrors the terms checkbox; submit refuses to send until it is true.
     */
    boolean agreed = false;

    boolean valid = false;
    boolean bzChanged = false;
    boolean dirty = false;
    /**
     * Sent with the BzTimeInput request and matched in onActivityResult to recognise its reply.
     */
    final int bzRequestCode = 99;
    //本次请求输入的数据
    String bzInput = null;

    private void closeView()
    {
        finish();
    }

    private void clearBzChanged()
    {
        if(bzChanged)
        {
            bzChanged = false;
        }
    }
    private void openNote()
    {
        Intent intent = new Intent(RewardInput.this, PracticeInputNote.class);
        startActivity(intent);
    }

    private void openBzTimeInput()
    {
        Intent inputIntent = new Intent(this, BzTimeInput.class);
        startActivityForResult(inputIntent, bzRequestCode);
    }


    private String buildBirthJson( )
    {
        // Uses the same keys that ReplyListView.loadBirthInfo reads, always including "sex".
        // Returns null if building the object throws.
        String ret = null;
        try
        {
            JSONObject jObject = new JSONObject();
            jObject.put("name",BirthProfile.name);
            jObject.put("y_y",BirthProfile.birthYear);
            jObject.put("y_m",BirthProfile.birthMonth);
            jObject.put("y_d",BirthProfile.birthDay);
            jObject.put("hour",BirthProfile.birthHour);
            jObject.put("minite",BirthProfile.birthMinute);

            jObject.put("n_y",BirthProfile.lunarYear);
            jObject.put("n_m",BirthProfile.lunarMonth);
            jObject.put("n_d",BirthProfile.lunarDay);

            jObject.put("sex",BirthProfile.sex);
            jObject.put("yal",BirthProfile.yal);
            jObject.put("run",BirthProfile.run);
            jObject.put("real",BirthProfile.real);
            jObject.put("zao",BirthProfile.zao);
            jObject.put("summer",BirthProfile.summer);
            jObject.put("city", BirthProfile.city);

            ret = jObject.toString();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return ret;
    }

    //无论是否真的要提交请求，只负责判断是否有错
    private String buildSubmitData()
    {
        String postData = null;
        String bz, bzparam;

        // Returns null at the first failed check. readValue has already shown its own toast for a
        // bad amount, and submit adds a generic error toast on null. Both the stored bzInput and
        // the displayed text must be non-blank.
        int value = readValue();
        if(value <= 0)
        {
            return postData;
        }
        //确保一定需要输入
        if(bzInput == null)
        {
            Toast.makeText(this,"请输入八字",Toast.LENGTH_SHORT).show();
            return postData;
        }
        if(bzInput.length() < 1)
        {
            Toast.makeText(this,"请输入八字",Toast.LENGTH_SHORT).show();
            return postData;
        }
        String temp = bzTextView.getText().toString();
        if(temp == null)
        {
            return postData;
        }
        temp = temp.trim();
        if(temp.length() < 1)
        {
            Toast.makeText(this,"请输入八字",Toast.LENGTH_SHORT).show();
            return postData;
        }
        bz = temp;

        bzparam = buildBirthJson();

        if(bzparam == null)
        {
            return postData;
        }
        else
        {
            // Values are URL-encoded and joined, e.g. "r_value=50&r_bz=...&r_bz_param=%7B...%7D",
            // before signParams.
            String params = "r_value="+value + "&r_bz="+Uri.encode(bz) + "&r_bz_param="+Uri.encode(bzparam);
            postData = ApiEndpoints.signParams(params);
        }
        return postData;
    }

    private void submit()
    {
        // Agreement is checked before any input is validated or any data is built.
        if(!agreed)
        {
            Toast.makeText(this, "请先阅读了解悬赏条款" , Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ApiEndpoints.submitUrl();
        String data = buildSubmitData();

        if(data == null)
        {
            Toast.makeText(this, "数据错误" , Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            Log.v("test",url + "," + data);
            sendRequestWithProgress(0, url, data, "正在提交...");
        }
    }

    private void showSubmitSuccess()
    {
        Toast.makeText(this, "提交成功！请耐心等待" , Toast.LENGTH_SHORT).show();
    }
    private void showSubmitFailed()
    {
        Toast.makeText(this, "提交失败！" , Toast.LENGTH_SHORT).show();
    }
    int readValue()
    {
        // Returns 0 for empty input, non-numeric input and out-of-range values, and callers treat
        // any value of 0 or less as rejected. Bounds are inclusive: 9 gives 0, 10 gives 10, 500
        // gives 500 and 501 gives 0.
        int value = 0;
        String s = valueEdit.getEditableText().toString();
        if(s.length() <= 0)
        {
            Toast.makeText(this, "请输入悬赏金额" , Toast.LENGTH_SHORT).show();
            return value;
        }

        try
        {
            value = Integer.parseInt(s);
        }
        catch(Exception ex)
        {
            Toast.makeText(this, "请输入正确的悬赏金额(>10的整数)" , Toast.LENGTH_SHORT).show();
            return 0;
        }
        if(value < 10)
        {
            Toast.makeText(this, "悬赏金额必须大于10元)" , Toast.LENGTH_SHORT).show();
            return 0;
        }
        else if(value > 500)
        {
            Toast.makeText(this, "悬赏金额必须小于500元)" , Toast.LENGTH_SHORT).show();
            return 0;
        }
        return value;
    }

    @Override
    protected void onLoadComplete(int id)
    {
        // A null or malformed body lands in the catch and shows the failure toast. A non-zero
        // r_code keeps the screen open so the user can retry.
        try
        {
            String jsonString = getResponse();
            JSONObject respObj =new JSONObject(jsonString);
            int code = respObj.getInt("r_code");
            if(code != 0)
            {
                AppUtil.showError(code,this);
            }
            else
            {
                showSubmitSuccess();
                this.finish();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            showSubmitFailed();
        }
    }
    @Override
    protected void onLoadFailed(int id)
    {
        showSubmitFailed();
    }

    @Override
    protected void onLoadStart(int pid)
    {
    }
    @Override
    protected void onLoadEnd(int pid)
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        Log.v("test", "p i onActivityResult");
        // Only result code 3 is accepted. bzInput is assigned before the emptiness check, so an
        // empty "bz_str" clears it while the old text stays visible, and buildSubmitData will then
        // reject the submission.
        if(resultCode != 3)
        {

        }
        else
        {
            if(requestCode == bzRequestCode)
            {
                bzInput = data.getStringExtra("bz_str");
                Log.v("test","p i bz_time_input:\n" + bzInput);
                if(bzInput != null && bzInput.length() > 0)
                {
                    bzTextView.setText(bzInput);
                    clearBzChanged();
                }
            }
            else
            {
                Log.v("test", "p i bz_time_input:" + requestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Only wires the views and listeners; nothing is sent until submit runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_input);

        bzLayout = findViewById(R.id.reward_input_bz_input_rl);
        submitLayout = findViewById(R.id.reward_input_submit_ll);
        ImageView closeImage = findViewById(R.id.practice_input_title_back_iv);
        TextView noteTextView = findViewById(R.id.reward_input_note_tv);
        agreeCheck = findViewById(R.id.reward_tk_cb);
        valueEdit = findViewById(R.id.reward_input_value_input_et );
        bzTextView = findViewById(R.id.reward_input_bz_input_tv);

        noteTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openNote();
            }
        });
        bzLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openBzTimeInput();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeView();
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                agreed = isChecked;
            }
        });
    }

}
