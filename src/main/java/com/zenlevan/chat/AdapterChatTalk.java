package com.zenlevan.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterChatTalk extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInfater;
    private String zhengze = "\\[(.*?)\\]";
    public AdapterChatTalk(Context context) {
        this.context = context;
        this.layoutInfater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ChatStaticVariables.chatTalkList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return ChatStaticVariables.chatTalkList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = this.layoutInfater.inflate(R.layout.chattalk_item, null);
        try {
            ChatTalk item = ChatStaticVariables.chatTalkList.get(position);

            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_friend);
            TextView tv_name = (TextView) ll.findViewById(R.id.tv_name);
            TextView tv_content = (TextView) ll.findViewById(R.id.tv_content);
            TextView tv_date = (TextView) ll.findViewById(R.id.tv_date);
            TextView tv_read = (TextView) ll.findViewById(R.id.tv_read);

            ImageView iv_icon = (ImageView) ll.findViewById(R.id.iv_icon);
            if (item.getType() == 0) {
                ChatSmsMgr chatSmsMgr = new ChatSmsMgr();
                ChatSms chatSms = chatSmsMgr.getLastChatSms(
                        String.valueOf(ThreadChatListener.id), item.getId());
                if (chatSms != null) {
                    try {
                        JSONObject json = new JSONObject(chatSms.getContent()
                                .substring(1,
                                        chatSms.getContent().length()));
                        if (JsonTool.getJsonString(json, "type")
                                .equals("1")) {
                            String content = Base64
                                    .decodeString2String(JsonTool
                                            .getJsonString(json,
                                                    "value"));
                            try {
                                SpannableString spannableString = ExpressionUtil
                                        .getExpressionString(
                                                context,
                                                content);
                                tv_content
                                        .setText(spannableString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (JsonTool.getJsonString(json, "type")
                                .equals("2")) {
                            JSONObject obj = JsonTool
                                    .getJsonObject(json,
                                            "value");
                            tv_content
                                    .setText(Base64
                                            .decodeString2String(JsonTool
                                                    .getJsonString(
                                                            obj,
                                                            "filename")));
                        }
                        tv_date.setText(showTime(chatSms.getSmt()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                ChatFriend mapItem = ChatStaticVariables.chatfriendMap
                        .get(item.getType() + "-"
                                + item.getId());
                if (mapItem != null) {
                    tv_name.setText(mapItem.getName());
                    if (mapItem.getIcon() == null) {
                        Resources res = ContextSave.context
                                .getResources();
                        Bitmap bmp = BitmapFactory.decodeResource(
                                res, R.drawable.chat_default);
                        if (mapItem.isOnline()) {
                            iv_icon.setImageBitmap(ChatTool
                                    .toRoundCorner(bmp, 5));
                        } else {
                            iv_icon.setImageBitmap(ChatTool
                                    .toRoundCorner(ChatTool
                                            .createBitmapForWatermark(bmp),
                                            5));
                        }
                    } else {
                        Bitmap bitmap = ChatTool
                                .decodeByteToBitmap(mapItem
                                        .getIcon());
                        if (mapItem.isOnline()) {
                            iv_icon.setImageBitmap(ChatTool
                                    .toRoundCorner(bitmap, 5));
                        } else {
                            iv_icon.setImageBitmap(ChatTool
                                    .toRoundCorner(ChatTool
                                            .createBitmapForWatermark(bitmap),
                                            5));
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                } else {
                    tv_name.setText("id=" + item.getId());
                    iv_icon.setImageResource(R.drawable.chat_default);
                }

                Integer newMessage = ChatStaticVariables.chatNewMessageMap
                        .get(item.getType() + "-"
                                + item.getId());
                if (newMessage != null) {
                    if (newMessage > 99) {
                        tv_read.setText("99+");
                    } else {
                        tv_read.setText(String
                                .valueOf(newMessage));
                    }
                    tv_read.setVisibility(View.VISIBLE);
                } else {
                    tv_read.setText("");
                    tv_read.setVisibility(View.GONE);
                }
            } else if (item.getType() == 1) {
                ChatSmsMgr chatSmsMgr = new ChatSmsMgr();
                ChatSms chatSms = chatSmsMgr
                        .getLastChatSms(
                                MySharedPreferences
                                        .getDeviceId(ContextSave.context),
                                item.getId());
                if (chatSms != null) {
                    try {
                        JSONObject json = new JSONObject(chatSms.getContent()
                                .substring(1,
                                        chatSms.getContent().length()));
                        if (JsonTool.getJsonString(json, "type")
                                .equals("1")) {
                            String content = Base64
                                    .decodeString2String(JsonTool
                                            .getJsonString(json,
                                                    "value"));
                            try {
                                SpannableString spannableString = ExpressionUtil
                                        .getExpressionString(
                                                context,
                                                content);
                                tv_content
                                        .setText(spannableString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            JSONObject obj = JsonTool
                                    .getJsonObject(json,
                                            "value");
                            tv_content
                                    .setText(Base64
                                            .decodeString2String(JsonTool
                                                    .getJsonString(
                                                            obj,
                                                            "filename")));
                        }

                        tv_date.setText(showTime(chatSms.getSmt()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                ChatFriend mapItem = ChatStaticVariables.chatfriendMap
                        .get(item.getType() + "-"
                                + item.getId());
                if (mapItem != null) {
                    tv_name.setText(mapItem.getDevicename());
                    Bitmap bitmap = null;
                    Resources res = ContextSave.context.getResources();
                    if ("pc".equalsIgnoreCase(mapItem.getDevicetype())) {
                        bitmap = BitmapFactory.decodeResource(res,
                                R.drawable.pc_on);
                    } else if ("ipad".equalsIgnoreCase(mapItem
                            .getDevicetype())) {
                        bitmap = BitmapFactory.decodeResource(res,
                                R.drawable.ipad);
                    } else if ("iphone".equalsIgnoreCase(mapItem
                            .getDevicetype())) {
                        bitmap = BitmapFactory.decodeResource(res,
                                R.drawable.iphone);
                    } else if ("android".equalsIgnoreCase(mapItem
                            .getDevicetype())) {
                        bitmap = BitmapFactory
                                .decodeResource(
                                        res,
                                        R.drawable.kp_register_button);
                    } else if ("web".equalsIgnoreCase(mapItem
                            .getDevicetype())) {
                        bitmap = BitmapFactory.decodeResource(res,
                                R.drawable.web);
                    }

                    if ("web".equalsIgnoreCase(mapItem
                            .getDevicetype())) {
                        if (bitmap != null) {
                            iv_icon.setImageBitmap(ChatTool
                                    .toRoundCorner(bitmap,
                                            5));
                        }
                    } else {
                        if (mapItem.isOnline()) {
                            if (bitmap != null) {
                                iv_icon.setImageBitmap(ChatTool.toRoundCorner(
                                        bitmap, 5));
                            }
                        } else {
                            if (bitmap != null) {
                                iv_icon.setImageBitmap(ChatTool
                                        .createBitmapForWatermark(ChatTool
                                                .toRoundCorner(bitmap,
                                                        5)));
                            }
                        }
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

                Integer newMessage = ChatStaticVariables.chatNewMessageMap
                        .get(item.getType() + "-"
                                + item.getId());
                if (newMessage != null) {
                    if (newMessage > 99) {
                        tv_read.setText("99+");
                    } else {
                        tv_read.setText(String
                                .valueOf(newMessage));
                    }
                    tv_read.setVisibility(View.VISIBLE);
                } else {
                    tv_read.setText("");
                    tv_read.setVisibility(View.GONE);
                }
            } else if (item.getType() == -1) {
                Resources res = ContextSave.context.getResources();
                Bitmap bitmap = BitmapFactory
                        .decodeResource(
                                res,
                                com.zenlevan.android.R.drawable.message_left_button_normal);
                if (bitmap != null) {
                    iv_icon.setImageBitmap(ChatTool.toRoundCorner(bitmap, 5));
                }
                try {
                    tv_date.setText(showTime(item.getSmt()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tv_content.setVisibility(View.GONE);
                tv_name.setText(R.string.partner);
                int count = 0;
                Iterator<Map.Entry<String, Integer>> i = ChatStaticVariables.chatNewMessageMap
                        .entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<String, Integer> entry = i.next();
                    System.out.println("未读消息:key=" + entry.getKey() + ",value="
                            + entry.getValue());
                    if (entry.getKey().indexOf("-1-") == 0) {
                        count += entry.getValue();
                    }
                }
                if (count != 0) {
                    if (count > 99) {
                        tv_read.setText("99+");
                    } else {
                        tv_read.setText(String.valueOf(count));
                    }
                    tv_read.setVisibility(View.VISIBLE);
                } else {
                    tv_read.setText("");
                    tv_read.setVisibility(View.GONE);
                }
            } else if(item.getType() == 2) {
                ChatSms chatSms = ChatStaticVariables.chatSmsMgr
                        .getLastMassChatSms(
                                String.valueOf(ThreadChatListener.id),
                                item.getId());
                if (chatSms != null) {
                    Resources res = ContextSave.context.getResources();
                    Bitmap bitmap = BitmapFactory.decodeResource(res,
							R.drawable.icon_group_send);
                    if (bitmap != null) {
                        iv_icon.setImageBitmap(ChatTool.toRoundCorner(bitmap, 5));
                    }
                    try {
                        JSONObject json = new JSONObject(chatSms.getContent()
                                .substring(1, chatSms.getContent().length()));
                        if (JsonTool.getJsonString(json, "type")
                                .equals("1")) {
                            String content = Base64.decodeString2String(JsonTool
                                    .getJsonString(json,
                                            "value"));
                            try {
                                SpannableString spannableString = ExpressionUtil
                                        .getExpressionString(
                                                context,
                                                content);
                                tv_content
                                        .setText(spannableString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        tv_date.setText(showTime(item.getSmt()));

                        JSONArray arrayId = new JSONArray(item.getId());
                        String names = "";
                        for (int i = 0; i < arrayId.length(); i++) {
                            ChatFriend temp = ChatStaticVariables.chatfriendMap.get("0-" + arrayId.getInt(i));
                            if (temp != null) {
                                if (i == arrayId.length() - 1) {
                                    names += temp.getName();
                                } else {
                                    names += temp.getName()+",";
                                }
                            }
                        }
                        tv_name.setText(names);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            ll.setVisibility(View.VISIBLE);

        } catch (ArrayIndexOutOfBoundsException e) {

        }
        return view;
    }

    private String showTime(long time) throws ParseException {
        SimpleDateFormat myFormatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        String language = Locale.getDefault().getLanguage();
        String s = null;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        String smtDate = myFormatter.format(time);
        String currentDate = myFormatter.format(cal.getTime());
        if (smtDate.equalsIgnoreCase(currentDate)) {
            s = formatter.format(time);
        } else {
            if (language.equalsIgnoreCase("zh")) {
                s = smtDate.substring(2);
            } else {
                String[] sArr = smtDate.split("-");
                s = Tools.getEnglandMonth(Integer.valueOf(sArr[1]))
                        + " "
                        + sArr[2] + "," + sArr[0];
            }
        }
        return s;
    }
}
