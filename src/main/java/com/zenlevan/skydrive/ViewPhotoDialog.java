package com.zenlevan.skydrive;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperationException;

import java.io.File;

/**
 * 显示一张SkyDrive照片：打开时经LiveConnectClient把照片下载到缓存目录，按屏幕大小缩小解码后显示，
 * 下载中显示转圈。关闭时取消未完成的下载并删掉缓存文件。
 */
public class ViewPhotoDialog extends Dialog {

	private final SkyDrivePhoto mPhoto;
	private final LiveConnectClient mClient;
	private LiveDownloadOperation mOperation;
	private File mFile;
	private ImageView mImageView;
	private ProgressBar mProgressBar;

	public ViewPhotoDialog(Context context, SkyDrivePhoto photo, LiveConnectClient client) {
		super(context);
		mPhoto = photo;
		mClient = client;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mPhoto.getName());

		FrameLayout frame = new FrameLayout(getContext());
		mImageView = new ImageView(getContext());
		mImageView.setAdjustViewBounds(true);
		mProgressBar = new ProgressBar(getContext());
		frame.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		frame.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(frame);

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		final int maxSize = Math.max(dm.widthPixels, dm.heightPixels);
		mFile = new File(getContext().getCacheDir(),
				"skydrive_photo_" + mPhoto.getId().replaceAll("[^A-Za-z0-9._-]", "_"));
		mOperation = mClient.downloadAsync(mPhoto.getId() + "/content", mFile, new LiveDownloadOperationListener() {
			public void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation) {
			}

			public void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
			}

			public void onDownloadCompleted(LiveDownloadOperation operation) {
				mProgressBar.setVisibility(View.GONE);
				Bitmap bitmap = decodeFile(mFile, maxSize);
				mFile.delete();
				if (bitmap == null) {
					Toast.makeText(getContext(), "无法显示这张图片", Toast.LENGTH_LONG).show();
				} else {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	protected void onStop() {
		if (mOperation != null) {
			mOperation.cancel();
		}
		if (mFile != null) {
			mFile.delete();
		}
		super.onStop();
	}

	/**
	 * 解码图片文件，按2的幂缩小到长边不小于maxSize的最小尺寸，省内存。不是图片时返回null。
	 */
	static Bitmap decodeFile(File file, int maxSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int longSide = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		while (maxSize > 0 && longSide / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
