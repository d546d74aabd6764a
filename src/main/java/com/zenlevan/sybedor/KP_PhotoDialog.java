/*
 * Shows a dialog with a remote file's thumbnail. onCreate titles the dialog with the file name,
 * adds an ImageView and asks the KPManager open API for a width-by-height thumbnail of path. The
 * result comes back through downloadCallback, which stores the Drawable in a field and posts
 * message 1 to handler. handler then sets the image on the looper thread it was created on. The
 * ImageView is created before the request is sent, so it already exists when the message is
 * handled.
 */
package com.zenlevan.sybedor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.net.KPCallback;
import cn.sybedor.android.sdk.net.KPCallbackAdapter;
import cn.sybedor.android.sdk.net.KPException;

/** 
 * 显示图片
 */


public class KP_PhotoDialog extends Dialog {

	/** 文件名 */
	private final String photoName;
	/** 缩略图宽度 */
	private final int width;
	/** 缩略图高度 */
	private final int height;
	/** 文件路径 */
	private final String path;
	/** ImageView控件 */
	private ImageView imgView;
	/** Drawable图片 */
	private Drawable drawable;

	/**
	 * 构造函数
	 * @param context 上下文环境
	 * @param photoName 文件名
	 * @param width 缩略图宽度
	 * @param height 缩略图高度
	 * @param path 文件路径
	 */
	public KP_PhotoDialog(Context context, String photoName, int width,
			int height, String path) {
		super(context);
		this.photoName = photoName;
		this.width = width;
		this.height = height;
		this.path = path;
	}

	/**
	 * dialog创建时，设置dialog标题，初始化ImageView控件，并请求下载缩略图
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(photoName);
		imgView = new ImageView(getContext());

		// 创建LayoutParams，设置为自适应大小
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(imgView, lp);
		System.out.println("path================" + path);
		System.out.println("path=" + path);
		// 下载文件的缩略图
		KPManager.getOpenAPI().thumbnail(width, height, path, downloadCallback);
	}

	/**
	 * 获取下载回调，获取文件成功时回显
	 */
	private KPCallback downloadCallback = new KPCallbackAdapter() {

		// The cast assumes the thumbnail call delivers a Drawable. The drawable field is the
		// hand-off between the callback and handler.
		@Override
		public void onSuccess(Object obj) {

			System.out.println("success");
			// 此处做类型转换
			drawable = (Drawable) obj;
			handler.sendEmptyMessage(1);
		}

		// A failure is only logged, so the dialog stays open with an empty ImageView.
		@Override
		public void onFail(final int errcode, KPException e,
				final String errorTitle) {

			e.printStackTrace();
			System.out.println("onFail");
			super.onFail(errcode, e, errorTitle);
		}
	};

	/** 由回调返回成功信息，然后在UI线程显示该图片 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				imgView.setImageDrawable(drawable);
				break;

			default:
				break;
			}

		}
	};

}
