package com.zenlevan.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevan.android.R;

/**
 * 自定义确认对话框：标题、内容和两个按钮（layout custom_dialog）。
 * Built through CustomDialog.Builder; a button whose text is not set stays hidden. A tap on a
 * button closes the dialog, then calls its listener with BUTTON_NEGATIVE or BUTTON_POSITIVE.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private int title = 0;
		private int message = 0;
		private int positiveButtonText = 0;
		private int negativeButtonText = 0;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 生成对话框（不显示）
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog, null);

			TextView titleTV = (TextView) layout.findViewById(R.id.custom_dialog_title);
			TextView messageTV = (TextView) layout.findViewById(R.id.custom_dialog_message);
			if (title != 0) {
				titleTV.setText(title);
			} else {
				titleTV.setVisibility(View.GONE);
			}
			if (message != 0) {
				messageTV.setText(message);
			} else {
				messageTV.setVisibility(View.GONE);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
