/*
 * Collects a phone number and country code and asks the server for an SMS verification code.
 * onCreate fills the country label from the intent's country code, or a no-country default, and
 * fills the number field from the mobile extra. Tapping the label opens CountryCodeSelectActivity,
 * and its result rewrites the label. The next button reads the code back out of the label text,
 * queues a TransGetSMSCode request and shows a loading dialog. The reply comes to the handler
 * published as ChatStaticVariables.handlerGetSMSCode as message 237. Result 0 moves on to
 * ActivityCheckContact with the number and code; anything else shows an error toast.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.TransGetSMSCode;

import java.util.Map;

/**
 * 验证手机号和国家码
 */
public class ActivityGetSMSCode extends Activity {

    private EditText phoneTextView;
    private TextView inputmobile_code;
    private Button nextBtn;
    private TextView backTV;
    private TextView titleTV;
    private String countryCode;
    private String mobile;
    private boolean state = true;
    private String verification="";
    /**
     * Holds the last result from message 237; it is -1 until a reply arrives.
     */
    private int code=-1;
    private Dialog dialog;
    /**
     * Seconds left, shown on the button by message 888.
     */
    private int i ;
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"; 
    public static Map<String, String> PHONENOMAP=null;
    private AddF_SmsReceiver smsreceiver;

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            ActivityGetSMSCode.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_contact_inputmobile);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
        dialog = Tools.creatLoadingCentreDialog(this);
        // Published so the reply to the SMS-code request reaches this screen's handler rather than
        // another one.
        ChatStaticVariables.handlerGetSMSCode = handler;

        Intent intent = getIntent();
        countryCode = intent.getStringExtra("countrycode");
        mobile = intent.getStringExtra("mobile");
                
        System.out.println("------------------------ 获 取 到 的 国 家  码 ---------------------------");
        System.out.println(countryCode);
        System.out.println(mobile);
        System.out.println("------------------------ 获 取 到 的 国 家  码 ---------------------------");

        //注册销毁Activity的Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rem365.closeActivity");
        registerReceiver(closeReceiver, filter);

        backTV = (TextView) findViewById(R.id.title_back_tv);
        titleTV = (TextView) findViewById(R.id.title_tv);
        backTV.setText(R.string.get_back);
        titleTV.setText(R.string.mobile_contact_mate);
        

        phoneTextView = (EditText) findViewById(R.id.inputmobile_phone);

        inputmobile_code = (TextView) findViewById(R.id.inputmobile_code);
        // Default label: a plus followed by the none_country_code text on the first line, with
        // none_country below it. The next click later parses that first line back into the country
        // code.
        inputmobile_code.setText(Html.fromHtml(
        		"<p align='center'>"
                        + "<font size='12'>"
                        + "+" + getString(R.string.none_country_code)
                        + "</font>"
                        + "<br/>"
                        + "<font size='14'>"
                        + getString(R.string.none_country)
                        + "</font></p>"
        ));
        //读取国家信息
        if (countryCode != null && !countryCode.equals("")) {
            String country_code = getString(R.string.country_code);
            // The name is looked up in the country_code resource text. The text is taken after the
            // first occurrence of the code followed by a colon, then cut at the first ", ", then
            // cut at the first ":". So the name is whatever follows that colon up to the next
            // colon or comma-space.
            String countryName = country_code.split(countryCode + ":")[1].split(", ")[0].split(":")[0];
            inputmobile_code.setText(Html.fromHtml(
                            "<p align='center'>"
                                    + "<font size='12'>"
                                    + "+" + countryCode
                                    + "</font>"
                                    + "<br/>"
                                    + "<font size='14'>"
                                    + countryName
                                    + "</font></p>"
            ));
        }
        
        if (mobile != null && !mobile.equals("")) {
        	phoneTextView.setText(mobile);
        }

        inputmobile_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityGetSMSCode.this, CountryCodeSelectActivity.class);
                // Request code 0 is the value onActivityResult checks for.
                startActivityForResult(intent, 0);
            }
        });

        nextBtn=(Button)findViewById(R.id.inputmobile_next);
        nextBtn.setOnClickListener(next);//获取短信验证码
    }

    /**
     * 返回
     *
     * @param v
     */
    public void back(View v) {
        finish();
    }
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 0 with data is accepted, so the picker has to return 0 along with
		// name and code extras. The label is rebuilt in the same two-line form onCreate uses,
		// which the next button relies on.
		if (requestCode == 0 && resultCode == 0 && data != null) {
			Bundle b = data.getExtras(); //data为回传的Intent  
			String name = b.getString("name");
			String code = b.getString("code");
			inputmobile_code.setText(Html.fromHtml(
				"<p align='center'>"
                        + "<font size='12'>"
                        + "+" + code
                        + "</font>"
                        + "<br/>"
                        + "<font size='14'>"
                        + name
                        + "</font></p>"
            ));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    protected void onDestroy() {
    	unregisterReceiver(closeReceiver);
    	// Clears the shared handler only if no later instance has replaced it, then drops pending
    	// countdown and reply messages.
    	if (ChatStaticVariables.handlerGetSMSCode == handler) {
    		ChatStaticVariables.handlerGetSMSCode = null;
    	}
    	handler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }
    
    private View.OnClickListener next=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//--------验证号码 start-------
			mobile=phoneTextView.getText().toString();
			String temp=inputmobile_code.getText().toString();
			// The HTML break renders as a newline, so the first line holds the plus and the code,
			// and substring(1) removes the plus. A first line of +86 gives "86".
			countryCode=temp.split("\n")[0];
			countryCode=countryCode.substring(1);
			// Only an empty number is rejected; the country code is sent as parsed.
			if ("".equals(mobile)) {
				Toast.makeText(ActivityGetSMSCode.this, getString(R.string.start_input_photo), Toast.LENGTH_LONG).show();
			} else {
				// The loading dialog stays up until message 237 cancels it.
				dialog.show();
				TransGetSMSCode obj=new TransGetSMSCode();
				obj.setCountrycode(countryCode);
				obj.setMobile(mobile);
				try {
					// put may wait for room in the queue. If the wait is interrupted, the request
					// is not queued and only the stack trace is printed.
					ChatStaticVariables.sendQueue.put(obj);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			//--------验证号码 end--------
		}
	};
    
    private void skip() {
    	// Passes on the number and code just sent, then finishes so that back does not return
    	// here.
    	Intent intent = new Intent(ActivityGetSMSCode.this, ActivityCheckContact.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("countrycode", countryCode);
		startActivity(intent);
		finish();
	}
    
    private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			i=180;
			while(i<1){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(888);
				i--;
			}
			handler.sendEmptyMessage(999);
		}
	};
	
	private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			// arg1 carries the server's result; 0 means the code was sent.
			case 237://获取短信验证码
				dialog.cancel();
				code = msg.arg1;
				if (code == 0) {
					skip();
				} else {
					Toast.makeText(getApplicationContext(),R.string.get_sms_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 888://倒计时
				// Shows the seconds left in i and disables the button while the count runs.
				nextBtn.setText("("+i+") "+getString(R.string.resend));
				nextBtn.setClickable(false);
				nextBtn.setTextColor(Color.GRAY);
				break;
			case 999://重置按钮
				// Makes the button clickable again, restores its listener and puts back the next
				// label and white text.
				nextBtn.setClickable(true);
				nextBtn.setOnClickListener(next);
				nextBtn.setText(R.string.next);
				nextBtn.setTextColor(Color.WHITE);
				break;
			default:
				break;
			}
    	};
    };
}
