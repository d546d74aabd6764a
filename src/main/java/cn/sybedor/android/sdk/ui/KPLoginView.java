/*
 * An Activity that shows a combined login/register form and turns what the user types into KPAuth
 * credentials through the shared LoginHelper. It opens in login mode. The register button toggles
 * between login and register: it swaps the labels, shows the verification row and loads a code
 * image, or shows the QQ login row instead. The OK button validates the input on the UI thread,
 * then runs login or register in an AsyncTask. On success the credentials are broadcast and the
 * activity finishes; on failure the form is reset and a toast explains why. The username field
 * offers address completions by rewriting a shared list of builders as the user types.
 */
package cn.sybedor.android.sdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.ImgLoader;
import cn.sybedor.android.sdk.net.ImgLoader.ImgLoadListener;
import cn.sybedor.android.sdk.net.KPException;
import cn.sybedor.android.sdk.util.Util;
import cn.sybedor.android.sdk.util.Util.ResType;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class KPLoginView extends Activity implements OnClickListener {

    public final static String ACTION_KP_AUTH = "action_kp_auth";

    /**
     * MODE_LOGIN and MODE_REGISTER are only ever compared for equality against mode.
     */
    public final static int MODE_LOGIN = 240;

    public final static int MODE_REGISTER = 255;

    private ImageView verImg;

    private TextView verView;

    private View verLine;

    private TextView titleView;

    private AutoCompleteTextView usernameView;

    private TextView pwdView;

    private Button okBtn;

    private Button notRegBtn;

    private TextView legalView;

    /**
     * Chooses whether OK logs in or registers, and whether checkInput requires a verification
     * code.
     */
    private int mode;

    private View qqLayout;

    private View qqBtn;

    /**
     * True while the form is in register mode and false in login mode. Each press of the register
     * button flips it.
     */
    private boolean isLogin = false;

    /**
     * Set by QQLoginHelpler when it registers its auth receiver, so that onDestroy can unregister
     * it.
     */
    public BroadcastReceiver kpReceiver;

    // 该数组保存常用邮箱域名地址，用于自动填充邮箱输入框的提示例子。开发者可适当增删域名数量。
    private ArrayList<StringBuilder> supportmaillit = new ArrayList<StringBuilder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts requestWindowFeature before setContentView, so this order has to
        // stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layouts, ids and strings are found by name through Util.getResourceID rather than
        // through generated R constants.
        this.setContentView(Util.getResourceID(this, "kp_activity_login", ResType.layout));
        init();
    }

    private void init() {
        notRegBtn = (Button) findViewById(Util.getResourceID(this, "kp_login_title_register",
                ResType.id));
        qqBtn = findViewById(Util.getResourceID(this, "activity_select_login_qqlogin", ResType.id));
        qqLayout = findViewById(Util.getResourceID(this, "activity_select_login_layout",
                ResType.id));
        titleView = (TextView) findViewById(Util.getResourceID(this, "activity_login_register_id_title",
                ResType.id));
        usernameView = (AutoCompleteTextView) findViewById(Util.getResourceID(this, "edittext_username",
                ResType.id));
        pwdView = (TextView) findViewById(Util.getResourceID(this, "edittext_password", ResType.id));
        okBtn = (Button) findViewById(Util.getResourceID(this, "button_login", ResType.id));
        legalView = (TextView) findViewById(Util.getResourceID(this, "activity_login_register_id_legal",
                ResType.id));
        verView = (TextView) findViewById(Util.getResourceID(this, "verText", ResType.id));
        verImg = (ImageView) findViewById(Util.getResourceID(this, "verImg", ResType.id));
        verLine = findViewById(Util.getResourceID(this, "relativelayout_verCode", ResType.id));

        initAutoComplete();
        // The form starts in login mode: blank title and legal text, a login label, and the
        // verification row hidden.
        mode = MODE_LOGIN;
        if (mode == MODE_LOGIN) {
            titleView.setText("");
            legalView.setText("");
            okBtn.setText(Util.getResourceID(this, "login", ResType.string));
            verLine.setVisibility(View.GONE);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        okBtn.setOnClickListener(this);
        notRegBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
    }

    /**
     * The adapter holds the same StringBuilder objects that textWatcher edits in place, so the
     * suggestions follow the typed name without a new adapter.
     */
    private void initAutoComplete() {
        initSupportMailArray();
        // 为了方便用户输入，实现邮箱帐号自动补齐功能
        ArrayAdapter<StringBuilder> adapter = new ArrayAdapter<StringBuilder>(this,  Util.getResourceID(
                        this, "kp_dropdown_item_1line", ResType.layout), supportmaillit);
        usernameView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        usernameView.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String text = s.toString();
            int nFind = text.indexOf("@");
            if (-1 != nFind) {
                text = text.substring(0, nFind);
            }
            int nCount = supportmaillit.size();
            for (int i = 0; i < nCount; ++i) {
                StringBuilder builder = supportmaillit.get(i);
                // The prefix never contains '@', because it was cut off above, so this finds the
                // '@' that begins the domain.
                int nPos = builder.indexOf("@");
                builder.delete(0, nPos);
                builder.insert(0, text);
            }
        }

    };

    /**
     * Stores each domain as "@" + domain. onTextChanged depends on every builder containing that
     * '@'.
     */
    private void initSupportMailArray() {
        String[] mailarray = getResources().getStringArray(Util.getResourceID(this, "array_suppotedmail", ResType.array));
        for (int i = 0; i < mailarray.length; ++i) {
            supportmaillit.add(new StringBuilder("@").append(mailarray[i]));
        }
    }

    /**
     * Gets a new verification URL off the UI thread, which also replaces the id that register will
     * send. It then loads the image and sets it on the UI thread. If the image fails to load, the
     * error is only printed. If the URL request fails, the password and code fields are cleared
     * and the error is shown.
     */
    private void doSetImg() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    final String url = KPManager.getLoginHelper().verCode();
                    ImgLoader loader = new ImgLoader(url, new ImgLoadListener() {
                        @Override
                        public void onSuccess(final Drawable img) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    verImg.setImageDrawable(img);
                                }
                            });
                        }

                        @Override
                        public void onFail(Exception e) {
                            e.printStackTrace();
                        }
                    });
                    loader.load();
                } catch (KPException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pwdView.setText("");
                            verView.setText("");
                        }
                    });
                    showMsg(e.getErrorInfo());
                }
                return null;
            }
        }.execute();
    }

    private void reset() {
        // Posted to the UI thread because reset is called from doInBackground, and both the view
        // changes and doSetImg's AsyncTask.execute belong on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pwdView.setText("");
                // A failed registration uses up the code, so register mode loads a new image and
                // clears the typed code.
                if (mode == MODE_REGISTER) {
                    doSetImg();
                    verView.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved on every click and compared with the clicked view's id.
        int button_login_id = Util.getResourceID(this, "button_login", ResType.id);
        int button_register_id = Util.getResourceID(this, "kp_login_title_register", ResType.id);
        int qq_login_id = Util.getResourceID(this, "activity_select_login_qqlogin", ResType.id);
        if (v.getId() == button_login_id) {
            String username = usernameView.getText().toString().trim();
            String pwd = pwdView.getText().toString().trim();
            String verCode = verView.getText().toString().trim();

            // checkInput reads the fields again itself, and the values above are only passed on
            // when it succeeds.
            if (checkInput()) {
                if (mode == MODE_LOGIN) {
                    doLogin(username, pwd);
                } else {
                    doRegister(username, pwd, verCode);
                }
            }
        } else if (v.getId() == button_register_id) {
            // Currently in register mode: go back to login labels, hide the verification row and
            // show the QQ row again.
            if (isLogin) {
                titleView.setText("");
                legalView.setText("");
                notRegBtn.setText(Util.getResourceID(this, "register", ResType.string));
                okBtn.setText(Util.getResourceID(this, "login", ResType.string));
                verLine.setVisibility(View.GONE);
                qqLayout.setVisibility(View.VISIBLE);
                mode = MODE_LOGIN;
                isLogin = false;
            } else {
                notRegBtn.setText(Util.getResourceID(this, "login",ResType.string));
                titleView.setText(Util.getResourceID(this, "register_only_email", ResType.string));
                legalView.setMovementMethod(LinkMovementMethod.getInstance());
                legalView.setText(Html.fromHtml(this.getString(Util.getResourceID(this, "press_register_agree_legal",
                        ResType.string))));
                okBtn.setText(Util.getResourceID(this, "register", ResType.string));
                verLine.setVisibility(View.VISIBLE);
                doSetImg();
                qqLayout.setVisibility(View.GONE);
                // Tapping the image loads a new code, and the id that register sends is updated
                // with it.
                verImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSetImg();
                    }
                });
                mode = MODE_REGISTER;
                isLogin = true;
            }
        } else if (v.getId() == qq_login_id) {
            new QQLoginHelpler(this).doLogin();
        }
    }

    /**
     * Applies the rules in order, and only the first failing rule's message is shown. The username
     * must match the regex, the trimmed password must be 6 to 32 characters, and register mode
     * also needs a 4-character code.
     */
    private boolean checkInput() {
        boolean checkResult = false;
        String username = usernameView.getText().toString().trim();
        String pwd = pwdView.getText().toString().trim();
        String verCode = verView.getText().toString().trim();

        String regex = "[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}";
        if (!username.matches(regex)) {
            showMsg("账号格式不符合邮箱格式!");
        } else if (pwd.length() > 32 || pwd.length() < 6) {
            showMsg("密码长度必须在6-32位之间!");
        } else if (mode == MODE_REGISTER && verCode.length() != 4) {
            showMsg("验证码不正确!");
        } else {
            checkResult = true;
        }
        return checkResult;
    }

    /**
     * Registers off the UI thread. On success it broadcasts the credentials and finishes; on
     * KPException it resets the form and shows the server's error.
     */
    private void doRegister(final String username, final String pwd,
            final String verCode) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    KPAuth auth = KPManager.getLoginHelper().register(username, pwd, verCode);
                    Util.broadcastAuth(KPLoginView.this, auth);
                    finish();
                } catch (KPException e) {
                    reset();
                    showMsg(e.getErrorInfo());
                }
                return null;
            }
        }.execute();
    }

    /**
     * Can be called from any thread, because the toast is always posted to the UI thread.
     */
    private void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(KPLoginView.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as doRegister, but it uses password login, and reset only clears the password in
     * login mode.
     */
    private void doLogin(final String username, final String pwd) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    KPAuth auth = KPManager.getLoginHelper().xAccessToken(username, pwd);
                    Util.broadcastAuth(KPLoginView.this, auth);
                    finish();
                } catch (KPException e) {
                    reset();
                    showMsg(e.getErrorInfo());
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if kpReceiver was never registered, for example when QQ
            // login was never started; that exception is ignored here.
            unregisterReceiver(kpReceiver);
        } catch (Exception e) {
        }
    }

}
