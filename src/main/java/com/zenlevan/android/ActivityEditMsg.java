/*
 * Edits one text value. The screen title comes from the "title" extra and the starting text from
 * the "content" extra. The title, compared with string resources, picks the input limits, the
 * keyboard and a result code from 1 to 7. Save works only while the text is non-empty and differs
 * from the starting text. It returns the text as "data" with that result code. The back button and
 * the back key both return result code 0 with an intent that has no extras. A close broadcast
 * finishes the screen.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zenlevan.tools.TopClearEditText;

public class ActivityEditMsg extends Activity {

	private String title,content;
	private TextView back,title_tv,edit_content_counter,save;
	private TopClearEditText edit_content_et;
	/**
	 * The default stays 0 when the title matches no branch. Save then returns the same code as
	 * back.
	 */
	private int resultCode = 0;
	/**
	 * Limit shown by the counter. It stays 0 for titles without a limit. This class makes the
	 * counter visible only for nickname, location and signature.
	 */
	private int counts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_edit_msg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_custom_right_text);
		initView();
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		title_tv.setText(title);
		edit_content_et.setText(content);
		// Moves the cursor to the end of the prefilled text.
		CharSequence text = edit_content_et.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
		// title must be non-null for these comparisons. The counted branches also call
		// content.length(), so content must be non-null there.
		if (title.equals(getString(R.string.nickname))) {
			// Example: nickname with content "abc" shows "3/12" and caps input at 12 characters.
			counts = 12;
			edit_content_counter.setText(content.length()+"/"+counts);
			edit_content_et.setFilters(new InputFilter[] {  
			        new InputFilter.LengthFilter(counts)   
			    });
			edit_content_counter.setVisibility(View.VISIBLE);
			resultCode = 1;
		} else if (title.equals(getString(R.string.age))) {
			edit_content_et.setFilters(new InputFilter[] {  
			        new InputFilter.LengthFilter(2)   
			    });
			// Digits only, no sign, no decimal point, and at most 2 characters.
			edit_content_et.setKeyListener(new DigitsKeyListener(false, false));
			resultCode = 2;
		} else if (title.equals(getString(R.string.phone))) {
			// Phone and mobile both use the phone keypad and differ only in their result codes, 3
			// and 4.
			edit_content_et.setInputType(InputType.TYPE_CLASS_PHONE);
			resultCode = 3;
		} else if (title.equals(getString(R.string.moblie))) {
			edit_content_et.setInputType(InputType.TYPE_CLASS_PHONE);
			resultCode = 4;
		} else if (title.equals(getString(R.string.email))) {
			// The text class with the email variation gives an email keyboard.
			edit_content_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			resultCode = 5;
		} else if (title.equals(getString(R.string.location))) {
			counts = 20;
			edit_content_counter.setText(content.length()+"/"+counts);
			edit_content_et.setFilters(new InputFilter[] {  
			        new InputFilter.LengthFilter(counts)
			    });
			edit_content_counter.setVisibility(View.VISIBLE);
			resultCode = 6;
		} else if (title.equals(getString(R.string.signature))) {
			counts = 50;
			edit_content_counter.setText(content.length()+"/"+counts);
			edit_content_et.setFilters(new InputFilter[] {  
			        new InputFilter.LengthFilter(counts) 
			    });
			edit_content_counter.setVisibility(View.VISIBLE);
			resultCode = 7;
		}
		edit_content_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter is refreshed on every change, including for titles whose counter is
				// not made visible here.
				String content_str = edit_content_et.getText().toString();
				edit_content_counter.setText(content_str.length()+"/"+counts);
				// Example: starting text "Bob". Typing "Bob" again or clearing the field disables
				// save, and "Bobby" enables it. Until the first edit no listener is attached, so
				// save does nothing.
				if (s.toString()!=null && !s.toString().equals(content) && !s.toString().equals("")) {
					save.setClickable(true);
					save.setOnClickListener(saveClickListener);
				} else {
					save.setClickable(false);
					save.setOnClickListener(null);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		back.setText(R.string.get_back);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}
	
	/**
	 * Result code 0 with no "data" extra tells the caller nothing was saved.
	 */
	private void edit() {
		Intent intent = new Intent();
		setResult(0, intent);
		finish();
	}
	
	private OnClickListener saveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String edit_content = edit_content_et.getText().toString();
			Intent i = new Intent();
			// The text is returned exactly as typed, without trimming.
			i.putExtra("data", edit_content);
			setResult(resultCode, i);
			finish();
		}
	};
	
	public void back(View v){
		edit();
	}
	
	private void initView() {
		back = (TextView)findViewById(R.id.title_back_tv);
		title_tv = (TextView)findViewById(R.id.title_tv);
		save = (TextView)findViewById(R.id.title_ok_btn);
		
		edit_content_counter = (TextView)findViewById(R.id.edit_content_counter);
		edit_content_et = (TopClearEditText)findViewById(R.id.edit_content_et);
	}
	
	/**
	 * Finishes on the shared close action, like the other screens that register for it.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override  
    protected void onResume() {
        super.onResume();
    }  
  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The back key sets result 0 and finishes here, then passes the key on to the superclass.
        switch (keyCode) {  
            case KeyEvent.KEYCODE_BACK:  
            	Intent intent = new Intent();
        		setResult(0, intent);
        		finish();
                break;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
}
