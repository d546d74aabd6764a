/*
 * Starts the QQ web authorization activity, waits for its result broadcast, and then turns the QQ
 * access token into Sybedor credentials. The receiver reads the access token, looks up the QQ open
 * id off the UI thread, and passes both to LoginHelper.loginByQQ. It then broadcasts the resulting
 * KPAuth and finishes the hosting activity. The receiver is registered only when the context is a
 * KPLoginView, which stores it so that its onDestroy can unregister it.
 */
package cn.sybedor.android.sdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.KPException;
import cn.sybedor.android.sdk.util.Util;

import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class QQLoginHelpler {
    private Context mContext;

    public QQLoginHelpler(Context mContext) {
        this.mContext = mContext;
    }

    public void doLogin() {
        String client_id = "YOUR_QQ_APP_ID";
        String target = "_self";
        startQQLogin(client_id, target);
    }

    /**
     * The authorization activity starts first, and the receiver for its "com.tencent.auth.BROWSER"
     * broadcast is registered right afterwards on the same context.
     */
    private void startQQLogin(String clientId, String target) {
        Intent intent = new Intent(mContext, TAuthView.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("target", target);
        mContext.startActivity(intent);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tencent.auth.BROWSER");
            // If the context is not a KPLoginView, the cast throws. The exception is printed and
            // no receiver is registered, so no result is handled.
            KPLoginView ui = (KPLoginView) mContext;
            ui.registerReceiver(mQQAuthReceiver, filter);
            // Stored on the activity so its onDestroy can unregister the receiver.
            ui.kpReceiver = mQQAuthReceiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mQQAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The access token arrives as an extra of the broadcast sent by the authorization
            // activity.
            final String qq_access_token = intent.getExtras().getString("access_token");
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Sybedor's QQ login needs the open id as well as the token, so it is looked
                    // up here first. onFail does nothing, which leaves the form open without a
                    // message.
                    TencentOpenAPI.openid(qq_access_token, new Callback() {
                        @Override
                        public void onSuccess(Object arg0) {
                            String openID = ((OpenId) arg0).getOpenId();
                            final Activity ui = (Activity) mContext;
                            try {
                                KPAuth auth = KPManager.getLoginHelper().loginByQQ(
                                        qq_access_token, openID);
                                // The credentials are broadcast before the activity finishes.
                                Util.broadcastAuth(mContext, auth);
                                ui.finish();
                            } catch (KPException e) {
                                // The toast is posted to the activity's UI thread, because this
                                // callback runs inside the background lookup.
                                ui.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ui, e.getErrorInfo(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(int arg0, String arg1) {
                        }
                    });
                    return null;
                }
            }.execute();
        }
    };

}
