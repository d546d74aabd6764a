/*
 * Builds one list row per task in DownloadActivity.list, reading the static list directly so the
 * count and rows always follow its current size. Each row's look depends on the task's operator:
 * cancelled, finished or failed, or still running. Only running rows get a working cancel button,
 * and upload tasks get different cancel labels.
 */
package com.zenlevan.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.computerfile.DownloadTask.Operator;

public class DownloadAdapter extends BaseAdapter{
	private Context context = null;
	private LayoutInflater layoutInfater = null;
	public DownloadAdapter(Context context) {
		this.context = context;
		layoutInfater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public int getCount() {
		return DownloadActivity.list.size();
	}
	public Object getItem(int position) {
		return DownloadActivity.list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		RelativeLayout relativeLayout=(RelativeLayout)layoutInfater.inflate(R.layout.downloaditem, null);
	
		TextView tv_title = (TextView)relativeLayout.findViewById(R.id.DownloadTitle);
		TextView tv_percent = (TextView)relativeLayout.findViewById(R.id.DownloadPercent);
		ProgressBar pb_percent = (ProgressBar)relativeLayout.findViewById(R.id.DownloadProgress);
		TextView tv_cancel = (TextView)relativeLayout.findViewById(R.id.tv_cancel);
		Button btn_cancel = (Button)relativeLayout.findViewById(R.id.btn_cancel);
		final DownloadTask e = DownloadActivity.list.get(position);
		tv_title.setText(e.getFileName());
		// Cancelled rows hide the percent, the bar and the button, and show the cancel text
		// instead.
		if(e.getOperator() == Operator.cancel){
			tv_percent.setVisibility(View.INVISIBLE);
			tv_cancel.setVisibility(View.VISIBLE);
			if(e.isUpload()){
				tv_cancel.setText("已取消上传!");
			}
			pb_percent.setVisibility(View.INVISIBLE);
			btn_cancel.setVisibility(View.INVISIBLE);
		}else if(e.getOperator() == Operator.finish || e.getOperator() == Operator.failure){
			tv_percent.setText(e.getPercent()+"%");
			pb_percent.setProgress(e.getPercent());
			btn_cancel.setVisibility(View.INVISIBLE);
		}else {
			tv_percent.setVisibility(View.VISIBLE);
			pb_percent.setVisibility(View.VISIBLE);
			tv_percent.setText(e.getPercent()+"%");
			pb_percent.setProgress(e.getPercent());
			// Only running rows get a listener, and it is bound to this row's task.
			btn_cancel.setOnClickListener(new MyOnClickListener(e));
		}
		if(e.isUpload()){
			btn_cancel.setText("取消上传");
		}
		return relativeLayout;
	}
	public class MyOnClickListener implements View.OnClickListener{
		public DownloadTask e = null;
		public MyOnClickListener(DownloadTask e){
			this.e = e;
		}
		public void onClick(View v) {
			if(e != null){
				// Marking the task cancelled and notifying redraws the row at once, instead of
				// waiting for the activity's next refresh tick.
				e.setOperator(Operator.cancel);
				notifyDataSetChanged();
			}
		}
	}
}
