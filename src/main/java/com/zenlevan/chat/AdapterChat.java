/*
 * Turns each ChatSms into a chat bubble for a list view: a right-side bubble for the user's own
 * messages and a left-side bubble for everyone else's, with the JSON content parts shown as text
 * or as file-transfer rows. getCount rebuilds timeMap so that getView can show a time header only
 * on the first message of each minute. getView therefore relies on getCount having run first,
 * which is the normal adapter call order. For file rows it reads progress from the upload or
 * download task managers, or from a remote query, and it tracks the transfers still running in
 * set, which isRefresh exposes. Click listeners built in the constructor start accept,
 * resume-upload, resume-download or open actions.
 */
package com.zenlevan.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.android.UserMsgMgr;
import com.zenlevan.chatfile.HttpClientQuery;
import com.zenlevan.chatfile.HttpJsonBuilder;
import com.zenlevan.chatfile.SocketRequestFile;
import com.zenlevan.chatfile.Task;
import com.zenlevan.chatfile.TaskDownloadMgr;
import com.zenlevan.chatfile.TaskUploadMgr;
import com.zenlevan.chatfile.ThreadDownload;
import com.zenlevan.chatfile.ThreadUpload;
import com.zenlevan.config.ContextSave;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.DrawableTools;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.NetUtil;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.TransUserMsg;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterChat extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInfater;
	/**
	 * Backing list returned by getList; callers fill it in place and each render reads it by
	 * position.
	 */
	private ArrayList<ChatSms> list = new ArrayList<ChatSms>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int type;
	@SuppressWarnings("unused")
	private Bitmap bitmapTriangleLeft = null;
	@SuppressWarnings("unused")
	private Bitmap bitmapTriangleRight = null;
	/**
	 * Reused buffer for the text parts of the item being rendered; it is cleared at the start of
	 * each item's JSON parsing.
	 */
	private StringBuffer sb = new StringBuffer();
	private final int colorLeft = Color.parseColor("#ff00ff");
	private final int colorRight = Color.parseColor("#b9e052");
	private ChatSmsMgr chatSmsMgr;
	/**
	 * Keys of transfers shown as in progress: "s-" plus the uuid for uploads and "r" plus the uuid
	 * for downloads; entries are added and removed while rows are drawn.
	 */
	private HashSet<String> set = new HashSet<String>();
	private View.OnClickListener ocl_accept = null;
	private View.OnClickListener ocl_upload = null;
	private View.OnClickListener ocl_download = null;
	private View.OnClickListener ocl_open = null;
	private ActivityChat.MsgListener msgListener;
	/**
	 * Avatar bitmap for the other party, drawn on left-side bubbles when not null.
	 */
	private Bitmap bmp = null;

	public AdapterChat(final Context context, ChatSmsMgr chatSmsMgr, int type,
			Bitmap bmp, ActivityChat.MsgListener msgListener) {
		this.context = context;
		this.type = type;
		this.bmp = bmp;
		this.msgListener = msgListener;
		this.layoutInfater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.chatSmsMgr = chatSmsMgr;

		// Reads the three-element tag array built in getView's not-yet-accepted branch; the casts
		// depend on the order item, uuid, chatSmsMgr.
		ocl_accept = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object[] objs = (Object[]) v.getTag();
				ChatSms item = (ChatSms) objs[0];
				String uuid = (String) objs[1];
				ChatSmsMgr chatSmsMgr = (ChatSmsMgr) objs[2];
				ThreadAcceptFile thread = new ThreadAcceptFile(item, uuid,
						chatSmsMgr);
				thread.start();
			}
		};
		// Resumes an upload for the uuid held in the tag, using the listener's stored credentials,
		// then redraws so the row can switch to its progress state.
		ocl_upload = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uuid = (String) v.getTag();
				ThreadUpload threadUpload = new ThreadUpload(
						ContextSave.context, ThreadChatListener.username,
						ThreadChatListener.password, uuid, true);
				threadUpload.start();
				notifyDataSetChanged();
			}
		};
		// Same as the upload listener, but resumes a download for the tagged uuid.
		ocl_download = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uuid = (String) v.getTag();
				ThreadDownload thread = new ThreadDownload(ContextSave.context,
						ThreadChatListener.username,
						ThreadChatListener.password, uuid, true);
				thread.start();
				notifyDataSetChanged();
			}
		};
		// The tag holds an absolute file path; the MIME type is looked up from that name so the
		// system can choose a viewer app.
		ocl_open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileName = (String) v.getTag();
				Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW);
				String fileType2 = MimeUtils.getMimeType(fileName);
				intent2.setDataAndType(Uri.fromFile(new File(fileName)),
						fileType2);
				startActivity(intent2);
			}
		};
	}

	/**
	 * Returns true while any upload or download key is in set, meaning at least one visible row
	 * was last drawn with a running transfer.
	 */
	public boolean isRefresh() {
		if (set.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void startActivity(Intent intent) {
		context.startActivity(intent);
	}

	public ArrayList<ChatSms> getList() {
		return list;
	}

	/**
	 * Besides the size, rebuilds timeMap from the whole list on each call, so timeMap matches the
	 * list's current contents before rows are drawn.
	 */
	@Override
	public int getCount() {
		// Remember the earliest send time within each minute
		for (ChatSms item : list) {
			// Example: send times 120500 and 150000 both fall in minute bucket 2, so the bucket
			// keeps 120500 and only that message gets a header; equal times simply store the same
			// value again.
			Long time = timeMap.get(new Long(item.getSmt() / 60000L));
			if (time != null && time.longValue() < item.getSmt()) {

			} else {
				timeMap.put(new Long(item.getSmt() / 60000L), item.getSmt());
			}
		}

		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	/**
	 * Maps a minute bucket (send time divided by 60000) to the earliest send time in that bucket;
	 * getCount fills it and getView reads it.
	 */
	private ConcurrentHashMap<Long, Long> timeMap = new ConcurrentHashMap<Long, Long>();

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new layout is inflated on each call, so the passed-in view is replaced.
		ChatSms item = list.get(position);
		boolean isMine = false;
		// 自己发送的消息用右侧布局，其他消息用左侧布局
		if ((type == 0 || type == 2)
				&& list.get(position).getSender()
						.equals(String.valueOf(ThreadChatListener.id))
				|| (type == 1 && item.getSender().equalsIgnoreCase(
						Tools.getDeviceId(context)))) {
			// Taken when the chat type is 0 or 2 and the sender equals the listener id, or when
			// the type is 1 and the sender matches the device id ignoring case; && binds tighter
			// than ||.
			view = layoutInfater.inflate(R.layout.chat_item_right, null);
			ImageView icon = (ImageView) view.findViewById(R.id.iv_icon_mine);

			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.chating_hint);

			ProgressBar sengding = (ProgressBar) view
					.findViewById(R.id.send_fill_icon_pro);
			ImageView sengd_fill = (ImageView) view
					.findViewById(R.id.send_fill_icon);

			// A success value of 0 hides the status area. Otherwise the status depends on item
			// age: when the time from getCmt plus 100000 ms (100 seconds) is already in the past,
			// the failure icon shows; while younger, the spinner shows.
			if (item.getSuccess() == 0) {
				ll.setVisibility(View.GONE);
			} else {
				long time = item.getCmt();
				if (time + 100000 < System.currentTimeMillis()) {
					ll.setVisibility(View.VISIBLE);
					sengding.setVisibility(View.GONE);
					sengd_fill.setVisibility(View.VISIBLE);
				} else {
					ll.setVisibility(View.VISIBLE);
					sengding.setVisibility(View.VISIBLE);
					sengd_fill.setVisibility(View.GONE);
				}
			}

			// The user's own avatar is loaded from stored user data for the saved username and
			// decoded from Base64; with no stored user or an empty photo, the layout's default
			// image stays.
			UserMsgMgr user = new UserMsgMgr();
			TransUserMsg temp = user.load(MySharedPreferences
					.getUsername(context));
			if (temp != null) {
				String photo = temp.getPhoto();
				if (photo == null || photo.equals("")) {

				} else {
					Bitmap bitmap = ChatTool
							.decodeByteToBitmap(Base64.decode(photo));
					icon.setImageBitmap(bitmap);
				}
			}
			isMine = true;
		} else {
			view = layoutInfater.inflate(R.layout.chat_item_left, null);
			ImageView icon = (ImageView) view
					.findViewById(R.id.iv_icon_friend);
			if (bmp != null) {
				icon.setImageBitmap(bmp);
			}
		}
		TextView content = (TextView) view.findViewById(R.id.tv_content);
		TextView date = (TextView) view.findViewById(R.id.tv_date);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_filename);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.tv_date_ll);
		// Long.MAX_VALUE as a send time skips the header. Otherwise the header shows only when
		// this item holds the earliest time recorded for its minute.
		if (item.getSmt() != Long.MAX_VALUE) {
			Long time = timeMap.get(new Long(item.getSmt() / 60000L));
			if (time.longValue() == item.getSmt()) {
				ll.setVisibility(View.VISIBLE);
				String language = Locale.getDefault().getLanguage();
				if (language.equalsIgnoreCase("zh")) {
					date.setText(sdf.format(item.getSmt()));
				} else {
					// Rebuilds the formatted date for non-Chinese locales as month name, day,
					// comma, year, then the time part.
					String dates = sdf.format(item.getSmt());
					String[] dateArr = dates.split(" ");
					String[] sArr = dateArr[0].split("-");
					date.setText(Tools.getEnglandMonth(Integer
							.valueOf(sArr[1]))
							+ " "
							+ sArr[2]
							+ ","
							+ sArr[0]
							+ " "
							+ dateArr[1]);
				}
			}
		}

		try {
			// The content is a JSON array of parts, each with an integer "type" (1 text, 2 file)
			// and a "value".
			JSONArray array = new JSONArray(item.getContent());
			sb.delete(0, sb.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// The newline separator is added before every part after the first, file parts
				// included.
				if (sb.length() > 0) {
					sb.append("\n");
				}
				// Shadows the adapter's type field; this is the part type, not the chat type.
				int type = JsonTool.getJsonInteger(json, "type");
				if (type == 1) {
					RelativeLayout rl = (RelativeLayout) view
							.findViewById(R.id.rl_text);
					rl.setVisibility(View.VISIBLE);
					// Text parts build up in sb, so the content view shows every text part seen so
					// far, joined by newlines, with expressions turned into spans.
					sb.append(Base64.decodeString2String(JsonTool.getJsonString(
							json, "value")));
					String str = sb.toString();

					try {
						SpannableString spannableString = ExpressionUtil
								.getExpressionString(context, str);
						content.setText(spannableString);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The decoded text goes on the tag so the listener can use it on touch or long
					// click.
					rl.setTag(Base64.decodeString2String(JsonTool.getJsonString(
							json, "value")));
					rl.setOnTouchListener(msgListener);
					rl.setOnLongClickListener(msgListener);
				} else if (type == 2) {
					if (isMine) {
						RelativeLayout rl = (RelativeLayout) view
								.findViewById(R.id.rl_file);
						rl.setVisibility(View.VISIBLE);
						JSONObject value = JsonTool.getJsonObject(json, "value");
						String uuid = JsonTool.getJsonString(value, "uuid");
						String length = JsonTool.getJsonString(value, "length");
						String appCode = JsonTool.getJsonString(value, "appcode");
						String fname = Base64.decodeString2String(JsonTool
								.getJsonString(value, "filename"));
						ImageView iv_icon = (ImageView) view
								.findViewById(R.id.iv_icon);
						calculateFileSize(rl, Long.parseLong(length));
						LinearLayout l = (LinearLayout) view
								.findViewById(R.id.open_linearL);
						iv_icon.setImageResource(DrawableTools
								.getDrawableByFileName(fname));
						// Percent is stored in hundredths of a percent, for example 4507 means
						// 45.07%, and is compared with SocketRequestFile.FINISH.
						int percent = JsonTool.getJsonInteger(value, "percent");
						if(percent != SocketRequestFile.FINISH){
							Integer percenting = (Integer) ActivityChatMain.taskUploadMgr
								.operator(TaskUploadMgr.TYPE_QUERY_PERCENT, uuid,
										ThreadChatListener.id);
							// Zero from the local upload manager means it has no progress for this
							// uuid, so the server is asked instead. The blocking POST runs through
							// NetUtil.onWorker; if it fails, result stays null and the stored
							// percent is kept.
							if (percenting==0) {
								//call server
								final Map<String, String> map = new HashMap<String, String>();
								HttpClientQuery trans = new HttpClientQuery();
								trans.setAppCode(appCode);
								trans.setUuid(uuid);
								trans.setUsername(MySharedPreferences
										.getUsername(ContextSave.context));
								trans.setPassword(MySharedPreferences
										.getPassword(ContextSave.context));
								map.put("data", HttpJsonBuilder.build(trans));
								String result = null;
								try {
									// 系统属性 zenlevan.chatfile.query 可改地址 (在本机运行时用)
									result = NetUtil.onWorker(new Callable<String>() {
										public String call() throws Exception {
											return HttpClientUtil.postByHttp(System.getProperty(
													"zenlevan.chatfile.query", "http://files.example/query"), map,
													HttpClientUtil.DEFAULT_TIMEOUT);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
								HttpClientQuery trans1 = (HttpClientQuery) HttpJsonBuilder.parser(result);
								if (trans1 != null) {
									// Code 0 means success, and desc then carries the percent in
									// the same hundredths format.
									if (trans1.getCode() == 0) {
										percent = Integer.parseInt(
												trans1.getDesc());
									}
								}
							}else{
								percent = percenting;
							}
							// Once the transfer is found finished, a background thread is started
							// with the item, uuid and manager.
							if(percent == SocketRequestFile.FINISH){
								ThreadUpdateMessageFileSteate thread = 
										new ThreadUpdateMessageFileSteate(item, uuid, chatSmsMgr);
								thread.start();
							}
						}
						tv_name.setText(fname);
						// Finished uploads drop their key and hide the progress bar. Unfinished
						// uploads show a progress bar while their uuid is in the static upload
						// task set; otherwise they show the uploaded share and a resume link.
						if (percent==SocketRequestFile.FINISH) {
							set.remove(
									new StringBuilder().append("s-").append(uuid)
											.toString());
							Task task = (Task) ActivityChatMain.taskUploadMgr
									.operator(TaskUploadMgr.TYPE_GET_TASK, uuid,
											ThreadChatListener.id);
							RelativeLayout rl_progress = (RelativeLayout) view
									.findViewById(R.id.rl_progress);
							rl_progress.setVisibility(View.GONE);
						} else {
							if (ChatStaticVariables.uploadTaskSet.contains(uuid)) {
								set.add(
										new StringBuilder().append("s-").append(uuid)
												.toString());
								RelativeLayout rl_progress = (RelativeLayout) view
										.findViewById(R.id.rl_progress);
								rl_progress.setVisibility(View.VISIBLE);
								setPercent(rl_progress, percent);
							} else {
								set.remove(
										new StringBuilder().append("s-").append(uuid)
												.toString());
								l.setVisibility(View.VISIBLE);
								TextView tv_open = (TextView) view
										.findViewById(R.id.btn_open);
								tv_open.setVisibility(View.VISIBLE);
								// Formats hundredths as whole.fraction with two digits: 4507 gives
								// "45.07", and 4500 gives "45.00".
								tv_open.setText(Html.fromHtml(ContextSave.context
										.getString(R.string.uploaded)
										+ ":"
										+ percent
										/ 100
										+ "."
										+ (percent % 100 < 10 ? "0" : "")
										+ percent
										%100+
										"%" + "     "
										+ "&nbsp;&nbsp;&nbsp;&nbsp;<font color='red' size='20'><u><b>"
										+ ContextSave.context
												.getString(R.string.resume)
										+ "</b></u></font>"));
								tv_open.setOnClickListener(ocl_upload);
								tv_open.setTag(uuid);
							}
						}
					} else {
						RelativeLayout rl = (RelativeLayout) view
								.findViewById(R.id.rl_file);
						LinearLayout l = (LinearLayout) view
								.findViewById(R.id.open_linearL);
						rl.setVisibility(View.VISIBLE);
						ImageView iv_icon = (ImageView) rl
								.findViewById(R.id.iv_icon);
						JSONObject value = JsonTool.getJsonObject(json, "value");
						String uuid = JsonTool.getJsonString(value, "uuid");
						String length = JsonTool.getJsonString(value, "length");
						String fname = Base64.decodeString2String(JsonTool
								.getJsonString(value, "filename"));
						calculateFileSize(rl, Long.parseLong(length));
						iv_icon.setImageResource(DrawableTools
								.getDrawableByFileName(fname));
						int percent = JsonTool.getJsonInteger(value, "percent");
						boolean accept = JsonTool.getJsonBoolean(value, "accept");
						if (accept) {
							// For accepted files, progress is taken from the local download
							// manager only; there is no server fallback here.
							if(percent != SocketRequestFile.FINISH){
								percent = (Integer) ActivityChatMain.taskDownloadMgr
									.operator(TaskDownloadMgr.TYPE_QUERY_PERCENT, uuid,
											ThreadChatListener.id);
								if(percent == SocketRequestFile.FINISH){
									ThreadUpdateMessageFileSteate thread = 
											new ThreadUpdateMessageFileSteate(item, uuid, chatSmsMgr);
									thread.start();
								}
							}
							tv_name.setText(fname);
							// A finished download shows an open link tagged with the task's
							// absolute file name, for ocl_open to read.
							if (percent==SocketRequestFile.FINISH) {
								set.remove(
										new StringBuilder().append("r").append(uuid)
												.toString());
								l.setVisibility(View.VISIBLE);
								TextView btn_open = (TextView) view
										.findViewById(R.id.btn_open);
								btn_open.getPaint().setFlags(
										Paint.UNDERLINE_TEXT_FLAG);
								btn_open.setText(ContextSave.context
										.getString(R.string.open_file));
								btn_open.setVisibility(View.VISIBLE);
								Task task = (Task) ActivityChatMain.taskDownloadMgr
										.operator(TaskDownloadMgr.TYPE_GET_TASK, uuid,
												ThreadChatListener.id);
								btn_open.setTag(task.getAbsoluteFileName());
								btn_open.setOnClickListener(ocl_open);
							} else {
								// Same choice as for uploads: a progress bar while the uuid is in
								// the static download task set, otherwise the downloaded share and
								// a download link bound to ocl_download.
								if (ChatStaticVariables.downloadTaskSet
										.contains(uuid)) {
									set.add(
											new StringBuilder().append("r").append(uuid)
													.toString());
									RelativeLayout rl_progress = (RelativeLayout) view
											.findViewById(R.id.rl_progress);
									rl_progress.setVisibility(View.VISIBLE);
									setPercent(rl_progress, percent);
								} else {
									set.remove(
											new StringBuilder().append("r")
													.append(uuid).toString());
									l.setVisibility(View.VISIBLE);
									TextView btn_open = (TextView) view
											.findViewById(R.id.btn_open);
									btn_open.setText(Html
											.fromHtml(ContextSave.context
													.getString(R.string.downloaded)
													+ ":"
													+ percent
													/ 100
													+ "."
													+ (percent % 100 < 10 ? "0" : "")
													+ percent
													%100+
													"%" + "     "
													+ "&nbsp;&nbsp;&nbsp;&nbsp;<font color='red' size='20'><u><b>"
													+ ContextSave.context
															.getString(R.string.download)
													+ "</b></u></font>"));
									btn_open.setOnClickListener(ocl_download);
									btn_open.setVisibility(View.VISIBLE);
									btn_open.setTag(uuid);
								}
							}
						} else {
							// Files not yet accepted show an accept link; its tag carries the
							// item, uuid and manager that ocl_accept needs to start
							// ThreadAcceptFile.
							l.setVisibility(View.VISIBLE);
							TextView btn_open = (TextView) view
									.findViewById(R.id.btn_open);
							btn_open.setVisibility(View.VISIBLE);
							btn_open.getPaint().setFlags(
									Paint.UNDERLINE_TEXT_FLAG);
							btn_open.setText(ContextSave.context
									.getString(R.string.accept_file));
							tv_name.setText(fname);
							Object[] objs = new Object[3];
							objs[0] = item;
							objs[1] = uuid;
							objs[2] = chatSmsMgr;
							btn_open.setTag(objs);
							btn_open.setOnClickListener(ocl_accept);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Thresholds are checked from largest to smallest: 1536 bytes gives "1.5K", and 1572864 gives
	 * "1.5MB". Sizes under 1024 leave the size text as the layout set it.
	 */
	private void calculateFileSize(RelativeLayout view, long size) {
		TextView fileSize = (TextView) view.findViewById(R.id.tv_filesize);
		if (size >= 1024 * 1024 * 1024) {
			fileSize.setText(div(size, 1024d * 1024d * 1024d, 2) + "G");
		} else if (size >= 1024 * 1024) {
			fileSize.setText(div(size, 1024d * 1024d, 2) + "MB");
		} else if (size >= 1024) {
			fileSize.setText(div(size, 1024d, 2) + "K");
		}
	}

	/**
	 * Divides through BigDecimal built from the doubles' string forms and rounds half-up to the
	 * given scale; for example 1536 / 1024 at scale 2 gives 1.5.
	 */
	private double div(double dFirst, double dSecond, int scale) {
		// 定义精度
		// scale = 2->保留小数点后两位；0->到个位为止；-1->到十位为止
		BigDecimal b1 = new BigDecimal(Double.toString(dFirst));
		BigDecimal b2 = new BigDecimal(Double.toString(dSecond));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Draws progress as two weighted views: the whole-percent part weights the filled view, and
	 * the rest weights the empty view. Returns early if the layout lacks any of the three views.
	 */
	public void setPercent(RelativeLayout view, int percent) {
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_percent_ok);
		TextView tv_live = (TextView) view.findViewById(R.id.tv_percent_live);
		TextView tv_percent = (TextView) view.findViewById(R.id.tv_percent);
		if (tv_ok == null || tv_live == null || tv_percent == null) {
			return;
		}
		int ok = percent / 100;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_ok
				.getLayoutParams();
		lp.weight = ok;
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tv_live
				.getLayoutParams();
		lp1.weight = 100 - ok;
		// The fraction is written with two digits unless it is zero: 4500 gives "45%", 4505 gives
		// "45.05%", and 4550 gives "45.50%".
		int mod = percent%100;
		if(mod == 0){
			tv_percent.setText(new StringBuilder().append(ok).append(
					"%").toString());
		}
		else if(mod < 10){
			tv_percent.setText(new StringBuilder().append(ok).append(
					".0").append(mod).append("%").toString());
		}
		else{
			tv_percent.setText(new StringBuilder().append(ok).append(
					".").append(mod).append("%").toString());
		}
	}
}
