package cn.sybedor.android.sdk.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Customized exception for sybedor
 *
 */
public class KPException extends RuntimeException {

	private static final long serialVersionUID = -1460769930025625060L;
	
	/**
	 * Maps the server's exact msg text to an error. The lookup is case-sensitive. reg_fail and the
	 * client-side errors have no text here, so parse(String) never yields them.
	 */
	private static Map<String, NetError> _errMap = new HashMap<String, NetError>();
    static {
    	_errMap.put("account server error", NetError.account_server_error );
    	_errMap.put("cannot create app folder", NetError.cannot_create_app_folder );
    	_errMap.put("login fail", NetError.login_fail);
    	_errMap.put("wrong verification code", NetError.wrong_verification_code);
    	_errMap.put("commit fail", NetError.commit_fail);
    	_errMap.put("bad openid", NetError.bad_openid);
    	_errMap.put("bad parameters", NetError.bad_parameters);
    	_errMap.put("bad request", NetError.bad_request);
    	_errMap.put("no such api implemented", NetError.no_such_api_implemented);
    	_errMap.put("bad signature", NetError.bad_signature);
    	_errMap.put("request expired", NetError.request_expired);
    	_errMap.put("bad consumer key", NetError.bad_consumer_key);
    	_errMap.put("not supported auth mode", NetError.not_supported_auth_mode);
    	_errMap.put("authorization expired", NetError.authorization_expired);
    	_errMap.put("api daily limit", NetError.api_daily_limit);
    	_errMap.put("no right to call this api", NetError.no_right_to_call_this_api);
    	_errMap.put("reused nonce", NetError.reused_nonce);
    	_errMap.put("bad verifier", NetError.bad_verifier);
    	_errMap.put("authorization failed", NetError.authorization_failed);
    	_errMap.put("file exist", NetError.file_exist);
    	_errMap.put("forbidden", NetError.forbidden);
    	_errMap.put("file not exist", NetError.file_not_exist);
    	_errMap.put("too many files", NetError.too_many_files);
    	_errMap.put("file too large", NetError.file_too_large);
    	_errMap.put("server error", NetError.server_error);
    	_errMap.put("over space", NetError.over_space);
    }
    
    /**
     * User-facing text for every NetError constant. getErrorInfo relies on each constant having an
     * entry, so a new constant needs a line here too.
     */
    private static Map<NetError, String> _errInfo = new HashMap<NetError, String>();
    static {
    	_errInfo.put(NetError.account_server_error, "帐号服务器查询失败，请过一段时间重试");
    	_errInfo.put(NetError.cannot_create_app_folder, "不能创建用户目录，请重新获取access token");
    	_errInfo.put(NetError.login_fail, "登陆失败，可能用户密码不对或者无此帐号");
    	_errInfo.put(NetError.reg_fail, "注册失败，可能用户邮箱已被占用");
    	_errInfo.put(NetError.wrong_verification_code, "注册验证码错误或者失效");
    	_errInfo.put(NetError.commit_fail, "上传失败，请过一段时间重试");
    	_errInfo.put(NetError.bad_openid, "不能用此openid 注册");
    	_errInfo.put(NetError.bad_parameters, "参数不正确");
    	_errInfo.put(NetError.bad_request, "请求url、参数不对");
    	_errInfo.put(NetError.no_such_api_implemented, "无此API");
    	_errInfo.put(NetError.bad_signature, "签名不正确");
    	_errInfo.put(NetError.request_expired, "请求过期（timestamp 或者nonce不正确）");
    	_errInfo.put(NetError.bad_consumer_key, "没有这个consumer key （你确定申请了应用？）");
    	_errInfo.put(NetError.not_supported_auth_mode, "你不能使用这种授权模式");
    	_errInfo.put(NetError.authorization_expired, "用户的授权过期，请重新获取access_token");
    	_errInfo.put(NetError.api_daily_limit, "您今天调用接口次数太多了吧");
    	_errInfo.put(NetError.no_right_to_call_this_api, "无权限调用此api");
    	_errInfo.put(NetError.reused_nonce, "nonce被重用了");
    	_errInfo.put(NetError.bad_verifier, "verifier错误");
    	_errInfo.put(NetError.authorization_failed, "授权失败（不是生产状态的应用）");
    	_errInfo.put(NetError.file_exist, "同名文件（夹）已经存在");
    	_errInfo.put(NetError.forbidden, "无权限访问，或者无权限进行此操作");
    	_errInfo.put(NetError.file_not_exist, "文件夹不存在，父目录不存在");
    	_errInfo.put(NetError.too_many_files, "一次操作太多文件");
    	_errInfo.put(NetError.file_too_large, "文件大小超过能上传的上限");
    	_errInfo.put(NetError.server_error, "服务器错误，应该是我们遇到bug了");
    	_errInfo.put(NetError.over_space, "用户空间已满");
    	_errInfo.put(NetError.net_error, "网络错误");
    	_errInfo.put(NetError.unknown, "未知错误");
    	_errInfo.put(NetError.client_not_login, "用户未登录");
    	_errInfo.put(NetError.socket_timeout, "网络请求超时");
    	_errInfo.put(NetError.socket_error, "网络请求错误");
    	_errInfo.put(NetError.io_error, "I/O异常");
    }
    
    /**
     * 网盘开放平台的返回的常规异常，以及客户端新增的异常。用户代码应该对这些异常进行处理，例如返回给用户提示。
     */
    public static enum NetError{
    	//帐号服务器查询失败，请过一段时间重试
    	account_server_error,
    	//不能创建用户目录，请重新获取access token
    	cannot_create_app_folder,
    	//登陆失败，可能用户密码不对或者无此帐号
    	login_fail,
    	//注册失败，可能用户邮箱已被占用
    	reg_fail,
    	//注册验证码错误或者失效
    	wrong_verification_code,
    	//上传失败，请过一段时间重试
    	commit_fail,
    	
    	//不能用此openid 注册
    	bad_openid,
    	//参数不正确
    	bad_parameters,
    	//请求url、参数不对
    	bad_request,
    	//无此API
    	no_such_api_implemented,
    	//签名不正确
    	bad_signature,
    	//请求过期（timestamp 或者nonce不正确）
    	request_expired,
    	//没有这个consumer key （你确定申请了应用？）
    	bad_consumer_key,
    	//你不能使用这种授权模式
    	not_supported_auth_mode,
    	//用户的授权过期，请重新获取access_token
    	authorization_expired,
    	//您今天调用接口次数太多了吧
    	api_daily_limit,
    	//无权限调用此api
    	no_right_to_call_this_api,
    	//nonce被重用了
    	reused_nonce,
    	
    	//verifier错误
    	bad_verifier,
    	//授权失败（不是生产状态的应用）
    	authorization_failed,
    	//同名文件（夹）已经存在
    	file_exist,
    	//无权限访问，或者无权限进行此操作
    	forbidden,
    	//文件夹不存在，父目录不存在
    	file_not_exist,
    	//一次操作太多文件
    	too_many_files,
    	//文件大小超过能上传的上限
    	file_too_large,
    	//服务器错误，应该是我们遇到bug了
    	server_error,
    	//用户空间已满
    	over_space,
    	
    	
    	
    	//新增异常
    	net_error,
    	/**
    	 * Fallback when parse gets unknown or null input, and when handleException meets an
    	 * unrecognised exception type.
    	 */
    	unknown,
    	client_not_login,
    	socket_timeout,
    	socket_error,
    	io_error
    }
	
	private NetError error;
	

	/**
	 * Leaves the message null; callers get text from getErrorInfo instead.
	 */
	public KPException(NetError netError){
		super();
		error = netError;
	}
	
	public KPException(String msg, Throwable e, NetError netError){
		super(msg, e);
		error = netError;
	}
	
	public KPException(String msg, NetError netError){
		super(msg);
		error = netError;
	}
	
	public KPException(Throwable e, NetError netError){
		super(e);
		error = netError;
	}
	
	public NetError getError() {
		return error;
	}
	
	/**
	 * Returns null only if the exception was built with a null error.
	 */
	public String getErrorInfo() {
		return _errInfo.get(error);
	}
	
	/**
	 * Unmatched or null text becomes unknown. The new exception's message is the mapped info text,
	 * not the server's msg.
	 */
	public static KPException parse(String msg) {
		NetError err = _errMap.get(msg);
		if(err == null) err = NetError.unknown;
		return new KPException(_errInfo.get(err), err);
	}
	
	/**
	 * A null error is treated as unknown, so getErrorInfo on the result is never null.
	 */
	public static KPException parse(NetError err) {
		if(err == null) err = NetError.unknown;
		return new KPException(_errInfo.get(err), err);
	}
}
