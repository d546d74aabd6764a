package cn.sybedor.android.sdk.net;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import cn.sybedor.client.SybedorAPI;
import cn.sybedor.client.exception.SybedorAuthExpiredException;
import cn.sybedor.client.exception.SybedorServerException;
import cn.sybedor.client.model.SybedorFile;
import cn.sybedor.client.model.SybedorPublicLink;
import cn.sybedor.client.model.SybedorUser;
import cn.sybedor.client.session.OauthSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class KPOpenAPI {
	
	private SybedorAPI api;
	
	/**
	 * <p>创建OpenAPI的新实例，传入与登陆期间相同的OauthSession，这样登陆期间得到的access token接在使用</p>
	 * @param session 登陆期间传入的OauthSession
	 */
	public KPOpenAPI(OauthSession session){
		// The API is obtained for this session, so the token set during login is used here.
		api = SybedorAPI.getInstance(session);
	}
	
	/**
	 * 	获取用户信息
	 * @param cb 操作回调，当获取成功后，调用onSuccess，传回<code>cn.sybedor.client.model.SybedorUser</code>
	 * 				对象；获取失败，调用onFail。
	 */
	public void accountInfo(final KPCallback cb){
		// Each call starts a new AsyncTask. The callback runs inside doInBackground, on a
		// background thread, so UI work in it must be posted to the main thread.
		new AsyncTask<Void, Void, Void>(){
		
			protected Void doInBackground(Void... params) {
				try{
					SybedorUser user = api.accountInfo();
					// If onSuccess itself throws, the catch below also reports onFail for the same
					// call.
					cb.onSuccess(user);
				}catch(Exception e){
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * 获取一个文件（夹）的元数据
	 * @param path 文件（夹）路径，例如 test/myfile。
	 * @param list 当path是一个文件夹时，传入list=true会返回该文件夹下的文件（夹）元数据，list=false仅仅
	 * 						返回这个文件夹自己的元数据
	 * @param cb 操作回调，当获取成功后，调用onSuccess，传回<code>cn.sybedor.client.model.SybedorFile</code>
	 * 				对象；获取失败，调用onFail。
	 */
	public void metadata(final String path, final Boolean list, final KPCallback cb){
		new AsyncTask<Void, Void, Void>(){
		
			protected Void doInBackground(Void... params) {
				try{
					// list is a boxed Boolean and is passed to the API as is.
					SybedorFile file = api.metadata(path, list);
					cb.onSuccess(file);
				}catch(Exception e){
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}
	
	
	public void shares(final String path, final String name, final String access_code, final KPCallback cb){
		new AsyncTask<Void, Void, Void>(){
			
			protected Void doInBackground(Void... params) {
				try{
					// The result is handed to onSuccess as a SybedorPublicLink.
					SybedorPublicLink link = api.shares(path, name, access_code);
					cb.onSuccess(link);
				}catch(Exception e){
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * 创建文件夹
	 * @param path 文件夹路径，例如 test/folder。
	 * @param cb 操作回调，当创建成功后，调用onSuccess，传回<code>cn.sybedor.client.model.SybedorFile</code>
	 * 				对象；创建失败，调用onFail。
	 */
	public void createFolder(final String path, final KPCallback cb){
		new AsyncTask<Void, Void, Void>(){
		
			protected Void doInBackground(Void... params) {
				try{
					SybedorFile file = api.createFolder(path);
					cb.onSuccess(file);
				}catch(Exception e){
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * 移动文件（夹）
	 * @param from_path 被移动的文件（夹）
	 * @param to_path 移动位置，注意用户的目标路径不要与被移动文件（夹）直接相关，如同一文件夹，父文件夹等
	 * @param cb 操作回调，当操作成功后，调用onSuccess；操作失败，调用onFail。
	 */
	public void move(final String from_path, final String to_path, final KPCallback cb){
		new AsyncTask<Void, Void, Void>(){
		
			protected Void doInBackground(Void... params) {
				try{
					api.move(from_path, to_path);
					// move and delete report success with a null entity.
					cb.onSuccess(null);
				}catch(Exception e){
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * 复制文件（夹）
	 * @param from_path 被复制的文件（夹）
	 * @param to_path 目标路径（中间的文件夹要存在）
	 * @param cb 操作回调，当复制成功后，调用onSuccess，传回<code>cn.sybedor.client.model.SybedorFile</code>
	 * 				对象；失败，调用onFail。
	 */
	public void copy(final String from_path, final String to_path, final KPCallback cb){
		new AsyncTask<Void, Void, Void>(){
		
			protected Void doInBackground(Void... params) {
				try{
					SybedorFile file = api.copyFromPath(from_path, to_path);
					cb.onSuccess(file);
				}catch(Exception e){
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * 删除一个文件（夹）
	 * @param path 文件（夹）路径，例如 test/myfile。 
	 * @param cb 操作回调，当删除成功后，调用onSuccess；删除失败，调用onFail。
	 */
	public void delete(final String path, final KPCallback cb){
		new AsyncTask<Void, Void, Void>(){
		
			protected Void doInBackground(Void... params) {
				try{
					api.delete(path);
					cb.onSuccess(null);
				}catch(Exception e){
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * 获取一个文件的缩略图
	 * @param width 请求的缩略图宽度
	 * @param height 请求的缩略图高度
	 * @param path 某文件，例如 test/folder/0.jpg。 
	 * @param cb 操作回调，当获取成功后，调用onSuccess，传回<code>android.graphics.drawable.Drawable</code>对象
	 * 				；失败，调用onFail。
	 */
	public void thumbnail(final int width, final int height, final String path,  final KPCallback cb){
		new AsyncTask<Void, Void, Void>(){
		
			protected Void doInBackground(Void... paras) {
				try {
					// The whole thumbnail is buffered in memory before decoding; path serves only
					// as the drawable's source name.
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					api.thumbnail(width, height, path, os, null);
					Drawable d = Drawable.createFromStream(new ByteArrayInputStream(os.toByteArray()), path);
					cb.onSuccess(d);
				} catch (Exception e) {
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * 下载一个文件
	 * @param path 远端文件（相对用户Kuaipan的路径，例如 test/folder/0.jpg。
	 * @param file 保存到本机的文件
	 * @param append 若为true，追加写入本机文件
	 * @param cb 操作回调，当下载执行成功后，调用onSuccess；失败，调用onFail；在操作过程中更新进度，
	 * 				调用onProgress。
	 */
	public void download(final String path, final File file, final boolean append, final KPCallback cb){
		new AsyncTask<Void, Void, Void>(){
		
			protected Void doInBackground(Void... paras) {
				try {
					// Progress goes through the null-tolerant adapter, while failures go straight
					// to cb.
					KPCallbackAdapter cba = new KPCallbackAdapter(cb);
					api.downloadFile(path, file, append, cba.getLr());
					// Success is signalled here once downloadFile returns, apart from the
					// listener's completed().
					cba.onSuccess(null);
				} catch (Exception e) {
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * 上载一个文件
	 * @param path 远端路径（相对于用户Kuaipan）
	 * @param file 待上载文件 
	 * @param cb 操作回调，当上载执行成功后，调用onSuccess；失败，调用onFail；在操作过程中更新进度，
	 * 				调用onProgress。
	 */
	public void upload(final String path, final File file, final KPCallback cb){
		new AsyncTask<Void, Void, Void>(){
		
			protected Void doInBackground(Void... paras) {
				try {
					KPCallbackAdapter cba = new KPCallbackAdapter(cb);
					api.uploadFile(path, file, cba.getLr());
					// As with download, success is sent after uploadFile returns.
					cba.onSuccess(null);
				} catch (Exception e) {
					e.printStackTrace();
					handleException(e, cb);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * Turns any exception into onFail. Code 888 is used unless the server supplied one.
	 */
	private void handleException(Exception e, KPCallback cb) {
		KPException.NetError err = KPException.NetError.unknown;
		int code = 888;
		if (e instanceof SybedorAuthExpiredException) {
			err = KPException.NetError.client_not_login;
		} else if (e instanceof SybedorServerException) {
			// Server text is mapped through parse; only the error kind is kept, and the code is
			// the server's.
			err = KPException.parse(((SybedorServerException)e).msg).getError();
			code = ((SybedorServerException)e).code;
		} else if (e instanceof SocketTimeoutException) {
			err = KPException.NetError.socket_timeout;
		} else if (e instanceof SocketException) {
			err = KPException.NetError.socket_error;
		} else if (e instanceof IOException) {
			err = KPException.NetError.io_error;
		}
		// A fresh exception is passed on, without the original cause or server text; info is the
		// text from the error table.
		KPException r = new KPException(err);
		cb.onFail(code, r, r.getErrorInfo());
	}
}
