/*
 * Lists the current user's stored friend-request messages and routes taps on them to other
 * screens. Opening the screen marks the user's messages read and signals the main activity.
 * onResume reloads the list on every return, so status changes made by the accept screens show up.
 * Accept buttons open ActivityAddPartnerSelectGroup, avatar taps open ActivityFriendMsg, and taps
 * on "Command_28" rows open ActivityAcceptFriend.
 */
package com.zenlevan.chat;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.JsonTool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAutoMsg extends ListActivity implements AdapterView.OnItemClickListener {
    private AdapterAutoMsg adapter = null;
    private Button clearBtn;
    private TextView backTV;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_auto_msg);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
        initView();
        this.backTV.setText(R.string.tab_content_message);
        this.titleTV.setText(R.string.partner_verification);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rem365.closeActivity");
        // Registered here and unregistered in onDestroy; the add-friend screens listen for the
        // same close action.
        this.registerReceiver(closeReceiver, filter);
        updateSms();
    }

    private void updateSms() {
        // Marks all of the current user's messages read before the list loads, then sends what=300
        // to the main activity's handler if one is registered.
        ChatStaticVariables.chatSmsMgr.updateRead(ThreadChatListener.id);
        if (ChatStaticVariables.handlerMainActivity != null) {
            ChatStaticVariables.handlerMainActivity.sendEmptyMessage(300);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt on each resume rather than once in onCreate, so the list shows
        // database changes made while another screen was on top.
        ArrayList<ChatSms> list = ChatStaticVariables.chatSmsMgr.getList(ThreadChatListener.id);
        adapter = new AdapterAutoMsg(this, list, acceptClick, icon);
        ListView listview = this.getListView();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            ActivityAutoMsg.this.finish();
        }
    };

    private void initView() {
        backTV = (TextView) findViewById(R.id.title_back_tv);
        titleTV = (TextView) findViewById(R.id.title_tv);
        clearBtn = (Button) findViewById(R.id.title_ok_btn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(closeReceiver);
    }

    public void back(View v) {
        ActivityAutoMsg.this.finish();
    }

    private void skip(int code, int id, String friendID) {
        Intent intent = new Intent(ActivityAutoMsg.this, ActivityAcceptFriend.class);
        intent.putExtra("id", id);
        intent.putExtra("friendid", friendID);
        ActivityAutoMsg.this.startActivity(intent);
    }
    // 同意加好友
    private View.OnClickListener acceptClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter must tag the accept button with its ChatSms, whose content is JSON from
            // which "friendid" is read.
            ChatSms smg = (ChatSms) view.getTag();
            JSONObject json;
            try {
                json = new JSONObject(smg.getContent());
                String friendID = JsonTool.getJsonString(json, "friendid");
                Intent intent = new Intent(ActivityAutoMsg.this, ActivityAddPartnerSelectGroup.class);
                // These extras match what ActivityAddPartnerSelectGroup reads: an int "id" and a
                // string "friendid".
                intent.putExtra("id", smg.getId());
                intent.putExtra("friendid", friendID);
                ActivityAutoMsg.this.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener icon = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ActivityAutoMsg.this, ActivityFriendMsg.class);
            // Here the tag must be the friend id string, not a ChatSms.
            String friendID = (String) view.getTag();
            intent.putExtra("id", friendID);
            ActivityAutoMsg.this.startActivity(intent);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        // Only rows whose sender is "Command_28" react; taps on other rows are ignored, and
        // content that is not valid JSON is only logged.
        ChatSms smg = (ChatSms) adapter.getItem(arg2);
        if (smg.getSender().equals("Command_28")) {
            JSONObject json;
            try {
                json = new JSONObject(smg.getContent());
                String friendID = JsonTool.getJsonString(json, "friendid");
                skip(1, smg.getId(), friendID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
