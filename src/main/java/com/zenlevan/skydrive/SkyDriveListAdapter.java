package com.zenlevan.skydrive;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperationException;
import com.zenlevan.android.R;
import com.zenlevan.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * SkyDriveMain网格里的项：图标加名称。列表由SkyDriveMain通过getSkyDriveObjs直接增删，
 * 之后调用notifyDataSetChanged。照片的图标是它自己的缩略图：第一次显示时经LiveConnectClient
 * 下载到缓存目录，缩小解码后按id保存，下载完成前显示普通图片图标。
 */
public class SkyDriveListAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final LiveConnectClient mClient;
	/** 图标边长：屏宽的六分之一，与其它网盘的网格相同 */
	private final int mIconSize;
	private final ArrayList<SkyDriveObject> mSkyDriveObjs = new ArrayList<SkyDriveObject>();

	/** 已做好的照片缩略图，按id */
	private final HashMap<String, Bitmap> mThumbnails = new HashMap<String, Bitmap>();
	/** 已开始取缩略图的id，每张照片只取一次(失败也不再重试) */
	private final HashSet<String> mRequested = new HashSet<String>();

	public SkyDriveListAdapter(Context context, LiveConnectClient client, int screenWidth) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClient = client;
		mIconSize = screenWidth / 6;
	}

	public ArrayList<SkyDriveObject> getSkyDriveObjs() {
		return mSkyDriveObjs;
	}

	@Override
	public int getCount() {
		return mSkyDriveObjs.size();
	}

	@Override
	public SkyDriveObject getItem(int position) {
		return mSkyDriveObjs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(R.layout.skydrive_list_item, parent, false);
		final ImageView icon = (ImageView) view.findViewById(R.id.skyDriveItemIcon);
		TextView name = (TextView) view.findViewById(R.id.nameTextView);
		icon.getLayoutParams().width = mIconSize;
		icon.getLayoutParams().height = mIconSize;

		SkyDriveObject skyDriveObj = getItem(position);
		name.setText(skyDriveObj.getName());
		skyDriveObj.accept(new SkyDriveObject.Visitor() {
			public void visit(SkyDriveAlbum album) {
				icon.setImageResource(R.drawable.folder);
			}

			public void visit(SkyDrivePhoto photo) {
				Bitmap thumbnail = mThumbnails.get(photo.getId());
				if (thumbnail != null) {
					icon.setImageBitmap(thumbnail);
				} else {
					icon.setImageResource(R.drawable.image);
					loadThumbnail(photo);
				}
			}

			public void visit(SkyDriveFolder folder) {
				icon.setImageResource(R.drawable.folder);
			}

			public void visit(SkyDriveFile file) {
				icon.setImageResource(Tools.getFileDrawable(file.getName()));
			}

			public void visit(SkyDriveVideo video) {
				icon.setImageResource(R.drawable.video);
			}

			public void visit(SkyDriveAudio audio) {
				icon.setImageResource(R.drawable.audio);
			}
		});
		return view;
	}

	private void loadThumbnail(SkyDrivePhoto photo) {
		final String id = photo.getId();
		if (!mRequested.add(id)) {
			return;
		}
		final File file = new File(mContext.getCacheDir(), "skydrive_thumb_" + id.replaceAll("[^A-Za-z0-9._-]", "_"));
		mClient.downloadAsync(id + "/content", file, new LiveDownloadOperationListener() {
			public void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation) {
			}

			public void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation) {
				file.delete();
			}

			public void onDownloadCompleted(LiveDownloadOperation operation) {
				Bitmap thumbnail = ViewPhotoDialog.decodeFile(file, mIconSize);
				file.delete();
				if (thumbnail != null) {
					mThumbnails.put(id, thumbnail);
					notifyDataSetChanged();
				}
			}
		});
	}
}
