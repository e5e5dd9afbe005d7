/*
 * Builds the sign-in screen inside UserCenterActivity: it inflates the layout, wires the click and
 * editor-action listeners, and pre-fills the last user name from LoginSession. A login attempt
 * checks the fields, then calls LoginRequest.login with loginCallback. A response code of 200
 * yields a cookie, which is saved and used to request the user info through fetchUserInfoCallback;
 * that result reaches onLoginSuccess. A code of 304 reveals the captcha row, after which
 * attemptLogin requires a captcha of at least four characters. The NEXT_ACTION extra, read at
 * construction, decides what happens once login succeeds.
 */
package com.veltetor.account.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.account.QQOAuthLoginActivity;
import com.veltetor.account.RegWebsiteActivity;
import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.listener.ListenerHolder;
import com.veltetor.account.listener.OnAccountStateListener;
import com.veltetor.account.request.LoginRequest;
import com.veltetor.account.session.LoginSession;
import com.veltetor.AppContext;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.StatusBarUtils;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.okhttp.manager.callback.JsonCallback;

import java.util.Set;

import okhttp3.Headers;

/**
 * 登录、注册界面
 *
 */
public class LoginView extends RelativeLayout implements View.OnClickListener,TextView.OnEditorActionListener{
    /**
     * Owning activity. It supplies the intent, the title bar and the input-method service, and it
     * is the screen that onLoginSuccess reloads or finishes.
     */
    private final UserCenterActivity activity;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private TextView mLoginButton;
    private EditText mCheckNumberEditText;
    private ImageView mGetCheckImageView;
    private TextView mFindPsswordTextView;
    private TextView mQQLoginTextView;
    private LinearLayout mLoginEditLayout;
    private RelativeLayout mCheckNumberLayout;
    /**
     * Copied from the NEXT_ACTION extra in initViews. After a successful login, -1 reloads the
     * main view, 0 finishes the activity, and 1 clears the extra and reloads the main view. Any
     * other value does neither.
     */
    private int nextAction=-1;

    public LoginView(UserCenterActivity activity) {
        this(activity, null);
    }

    /**
     * Both constructors end in initViews, so the layout, listeners and prefilled user name exist
     * as soon as the view is built.
     */
    public LoginView(UserCenterActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        // Read before anything else because onLoginSuccess later receives this captured value
        // rather than re-reading the intent.
        nextAction=activity.getIntent().getIntExtra("NEXT_ACTION", -1);
        LayoutInflater.from(activity).inflate(R.layout.loginlayout, this);
        mLoginEditLayout=(LinearLayout) findViewById(R.id.login_edit_layout);
        mCheckNumberLayout=(RelativeLayout) findViewById(R.id.layout_check);
        mUserNameEditText = (EditText) findViewById(R.id.text_username);
        mUserNameEditText.requestFocus();
        // Posted to a Handler on the constructing thread's looper, so the soft keyboard is forced
        // open for the focused user name field 300 ms after construction returns.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mUserNameEditText, InputMethodManager.SHOW_FORCED);
            }
        }, 300);
        mPasswordEditText = (EditText) findViewById(R.id.text_password);
        mCheckNumberEditText = (EditText) findViewById(R.id.editText_check);
        mLoginButton = (TextView) findViewById(R.id.button_login);
        mGetCheckImageView = (ImageView) findViewById(R.id.loginimg_check);
        mFindPsswordTextView = (TextView) findViewById(R.id.tv_getPwd);
        mQQLoginTextView = (TextView) findViewById(R.id.qqlogin);
        mFindPsswordTextView.setOnClickListener(this);
        // The password and captcha fields both submit through onEditorAction. The password
        // listener is removed again once a captcha is demanded.
        mPasswordEditText.setOnEditorActionListener(this);
        mCheckNumberEditText.setOnEditorActionListener(this);
        mGetCheckImageView.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mQQLoginTextView.setOnClickListener(this);
        // 初始化右上角的注册登录
        TitleBarLayout mTitleBarLayout = activity.getTitleBar();
        // Without a title bar, the registration entry is simply not added.
        if (mTitleBarLayout != null) {
            mTitleBarLayout.setRightMenuTitle(R.string.reg_str);
            mTitleBarLayout.setRightMenuClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.onEvent(new String[]{"register"});
                    if (NetworkUtils2.checkNetwork(true)) {
                        StatusBarUtils.hideSoftInput(activity);
                        Intent intent = new Intent(activity, RegWebsiteActivity.class);
                        intent.putExtra("url", "https://passport.account.example/reg.php?forward=http://app.account.example/");
                        intent.putExtra("left_str",activity.getString(R.string.reg_str));
                        // Registration and password recovery both use REGISTER_REQUEST_CODE, so a
                        // result for it cannot tell which page it came from.
                        activity.startActivityForResult(intent, RegWebsiteActivity.REGISTER_REQUEST_CODE);
                    }
                }
            });
        }
        //添加监听事件
        mUserNameEditText.addTextChangedListener(new LoginViewTextWatcher(mPasswordEditText));
        // Each watcher is given the opposite field, so the login button is enabled only while both
        // the user name and the password are non-empty, whichever of them changed last.
        mPasswordEditText.addTextChangedListener(new LoginViewTextWatcher(mUserNameEditText));
        // Gives the captcha field a Done key labelled with the login text, which onEditorAction
        // turns into a login attempt.
        mCheckNumberEditText.setImeActionLabel(getResources().getString(R.string.login), EditorInfo.IME_ACTION_DONE);
        setEditTextHintFontSize(mUserNameEditText, mPasswordEditText, mCheckNumberEditText);
        //检查用户名是否为空
        if (TextUtils.isEmpty(LoginSession.getInstance().getUser()) ||
                TextUtils.equals(LoginSession.getInstance().getUser(), "null")) {
        } else {
            // Pre-fills only when the stored user is neither empty nor the literal text "null";
            // otherwise the field stays as inflated.
            mUserNameEditText.setText(LoginSession.getInstance().getUser());
        }
    }

    /**
     * 设置提示性文字大小
     */
    private void setEditTextHintFontSize(EditText... editTexts) {
        // Each hint is rewrapped in an AbsoluteSizeSpan that covers its whole length. Only the
        // hint's size changes, and typed text keeps the field's own size. The false flag means the
        // size is in pixels, matching getDimensionPixelSize.
        if (editTexts != null) {
            int textHintSize = getResources().getDimensionPixelSize(R.dimen.item_common_texthint_size);
            for (EditText editText : editTexts) {
                SpannableString spannableString = new SpannableString(editText.getHint().toString());
                spannableString.setSpan(new AbsoluteSizeSpan(textHintSize, false), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setHint(new SpannedString(spannableString));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loginimg_check) {
            // The new image arrives asynchronously in captchaCallback; the typed captcha text is
            // not cleared.
            refreshCaptcha();

        } else if (id == R.id.button_login) {
            attemptLogin();

        } else if (id == R.id.qqlogin) {
            StatsReporter.onEvent(new String[]{"qq_login"});
            // Opens the OAuth login only when the network check passes. Its result returns to the
            // activity under QQ_OAUTH_REQUEST_CODE.
            if (NetworkUtils2.checkNetwork(true)) {
                StatusBarUtils.hideSoftInput(activity);
                Intent intent = new Intent(activity, QQOAuthLoginActivity.class);
                activity.startActivityForResult(intent, QQOAuthLoginActivity.QQ_OAUTH_REQUEST_CODE);
            }

        } else if (id == R.id.tv_getPwd) {
            // Unlike registration and the OAuth login, this page opens without a network check.
            StatsReporter.onEvent(new String[]{"click_forgetkeyword"});
            StatusBarUtils.hideSoftInput(activity);
            Intent intent = new Intent(activity, RegWebsiteActivity.class);
            intent.putExtra("url", "https://passport.account.example/find?type=password");
            intent.putExtra("left_str", getResources().getString(R.string.find_pwd));
            activity.startActivityForResult(intent, RegWebsiteActivity.REGISTER_REQUEST_CODE);
        }
    }

    /**
     * The captcha row's visibility doubles as the flag for whether the server demanded a captcha.
     * Only a 304 reply in loginCallback makes it visible, and nothing in this class hides it
     * again.
     */
    private boolean isCheckCodeVisible() {
        return mCheckNumberLayout.getVisibility() == VISIBLE;
    }

    private void attemptLogin() {
        // When the network check fails, nothing else happens. Otherwise the checks run in order
        // (user name, then password, then captcha), and the first failure shows a toast and shakes
        // the affected layout.
        if (NetworkUtils2.checkNetwork(true)) {
            StatusBarUtils.hideSoftInput(activity);
            // Store values at the time of the login attempt.
            final String userName = mUserNameEditText.getText().toString();
            final String password = mPasswordEditText.getText().toString();
            Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(activity,"请输入Example帐号!",Toast.LENGTH_SHORT).show();
                mLoginEditLayout.startAnimation(shakeAnimation);
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(activity,"请先输入密码!",Toast.LENGTH_SHORT).show();
                mLoginEditLayout.startAnimation(shakeAnimation);
            } else if (isCheckCodeVisible()) {
                String checkCode = mCheckNumberEditText.getText().toString();
                // For example, "ab" has length 2, which is below 4 and not empty, so it gets the
                // wrong-captcha toast. An empty field gets the enter-captcha toast. "abcd" or
                // anything longer is sent unchanged.
                if (checkCode.length() < 4) {
                    if (TextUtils.isEmpty(checkCode)) {
                        Toast.makeText(activity,"请输入验证码",Toast.LENGTH_SHORT).show();
                        mCheckNumberEditText.startAnimation(shakeAnimation);
                    } else {
                        Toast.makeText(activity,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
                        mCheckNumberEditText.startAnimation(shakeAnimation);
                    }
                } else {
                    doLogin(userName, password, checkCode);
                }
            } else {
                // With the captcha row hidden, the check code is passed as null.
                doLogin(userName, password, null);
            }
        }
    }

    private void doLogin(String userName, String password, String checkCode) {
        // The outcome arrives in loginCallback, which disables the inputs from onStart until
        // onFinish.
        LoginRequest.login(loginCallback, userName, password, checkCode);
    }

    private void refreshCaptcha() {
        // The image is applied by captchaCallback when the fetch succeeds.
        LoginRequest.fetchCaptcha(captchaCallback);
    }

    private void handleUserInfo(JSONObject userinfo) {
        // A null data object is ignored without a message. Otherwise "uid" becomes the cookie
        // argument and "id" the pass id, and the captured nextAction is passed on.
        if (userinfo != null) {
            String userCookie = userinfo.getString("uid");
            String passId = userinfo.getString("id");
            String userName = userinfo.getString("username");
            String nickName = userinfo.getString("nickname");
            onLoginSuccess(activity, userCookie, passId, userName, nickName, nextAction);
        }
    }

    private void showLoginError(int errorCode) {
        // onError passes the HTTP status here, or 8 for an HTML body on status 200. Codes -1
        // through 8 and 100 have their own strings, with -1 and 8 sharing the network-error text.
        // Anything else, for example 404, falls to the unknown-error text.
        switch (errorCode) {
            case -1:
                Toast.makeText(activity,getResources().getString(R.string.login_net_error_str),Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(activity,getResources().getString(R.string.login_success_str),Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity,getResources().getString(R.string.login_account_locked_str), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(activity,getResources().getString(R.string.login_verify_code_error_str),Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(activity,getResources().getString(R.string.login_ip_error_str), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(activity ,getResources().getString(R.string.login_host_error_str), Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(activity,getResources().getString(R.string.login_ip_forbidden_str), Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(activity ,getResources().getString(R.string.login_request_timeout_str), Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(activity, getResources().getString(R.string.login_net_error_str), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                Toast.makeText(activity,getResources().getString(R.string.login_requst_error_str),Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity,getResources().getString(R.string.login_unknown_error_str), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 登录成功的保存信息
     */
    private void onLoginSuccess(UserCenterActivity activity, String userCookie, String passId,
                                String userName, String nickName, int action) {
        // The user info is stored first. Then the registered account listener, if any, receives
        // the same action value before the screen changes.
        LoginSession.saveUserInfo(userCookie, passId, userName, nickName);
        OnAccountStateListener listener = ListenerHolder.getInstance().getListener();
        if (null != listener) {
            listener.onLogin(activity, action);
        }

        if (activity != null) {
            // The value is compared exactly. For example, an action of 2 saves the data and
            // notifies the listener but neither reloads nor finishes.
            if (action == -1) {
                activity.initMainView();
            } else if (action == 0) {
                activity.finish();
            } else if (action == 1) {
                // Resets the extra on the field's activity intent so that later reads of
                // NEXT_ACTION get -1. When reached through handleUserInfo, the parameter and the
                // field are the same activity.
                this.activity.getIntent().putExtra("NEXT_ACTION", -1);
                activity.initMainView();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means the IME sent an action code, and only Done triggers a login. A
        // hardware Enter arrives with IME_ACTION_UNSPECIFIED and a key event, and is matched by
        // its key code.
        if (null == event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    attemptLogin();
                    break;
                default:
                    break;
            }
        } else {
            switch (actionId) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            attemptLogin();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the action unconsumed, so TextView's default handling still runs
        // after the attempt.
        return false;
    }

    /**
     * Exposes the user-info callback so that a user-info request started elsewhere still ends in
     * handleUserInfo and onLoginSuccess.
     */
    public com.lzy.okgo.callback.Callback getFetchUserInfoResoponseCallback() {
        return fetchUserInfoCallback;
    }

    // 加载验证码图片
    private com.lzy.okgo.callback.Callback captchaCallback = new BitmapCallback() {
        @Override
        public void onSuccess(Response<Bitmap> response) {
            Bitmap bitmap = response.body();
            if (bitmap != null) {
                mGetCheckImageView.setImageBitmap(bitmap);
            }
        }
    };

    // 登录请求
    private com.lzy.okgo.callback.Callback loginCallback = new JsonCallback() {
        @Override
        public void onStart(Request<JSONObject, ? extends Request> request) {
            // Locks the button and both credential fields while the request is in flight; onFinish
            // restores them. The captcha field is not locked.
            super.onStart(request);
            mLoginButton.setText(R.string.login_wait);
            mLoginButton.setEnabled(false);
            mUserNameEditText.setEnabled(false);
            mPasswordEditText.setEnabled(false);
        }

        @Override
        public void onSuccess(Response<JSONObject> response) {
            super.onSuccess(response);
            String userCookie = null;
            JSONObject jsonObject = response.body();
            Logger.warn("wb", "login onSuccess response:" + jsonObject);
            // The button is re-enabled here already, while the two text fields stay disabled until
            // onFinish.
            mLoginButton.setText(R.string.login);
            mLoginButton.setEnabled(true);
            StatusBarUtils.hideSoftInput(activity);
            if (jsonObject != null) {
                try {
                    // getIntValue yields 0 when "code" is missing, which lands in the default
                    // branch and shows the server's "msg".
                    int code = jsonObject.getIntValue("code");
                    switch (code) {
                        case 200:
                            // A cookie comes only from a 200 whose data object holds "I". A 200
                            // without it ends with no message and no user-info request.
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                userCookie = data.getString("I");
                            }
                            break;

                        case 304:
                            // 需要验证码
                            if (!isCheckCodeVisible()) {
                                mCheckNumberLayout.setVisibility(View.VISIBLE);
                                mPasswordEditText.setOnEditorActionListener(null);
                                mPasswordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            } else {
                                String msg = jsonObject.getString("msg");
                                CustomToast.showMessage(AppContext.getApplication(), msg);
                            }
                            refreshCaptcha();
                            break;
                        default:
                            Logger.warn("UserCenter", "login failed! code: " + code);
                            String msg = jsonObject.getString("msg");
                            CustomToast.showMessage(AppContext.getApplication(), msg);
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply shows the generic failure text. If no
                    // cookie was set, the session is left untouched.
                    e.printStackTrace();
                    CustomToast.showMessage(AppContext.getApplication(), getResources().getString(R.string.login_fail_str));
                }

            }
            // The cookie is saved to the session and handed to LoginRequest before the user info
            // is requested. Login completes only when fetchUserInfoCallback succeeds.
            if (!TextUtils.isEmpty(userCookie)) {
                // login success
                LoginSession.saveUserCookie(userCookie);
                // 缓存userCookie
                LoginRequest.setLoginCookie(userCookie);
                LoginRequest.fetchUserInfo(fetchUserInfoCallback);
            }
        }

        @Override
        public void onError(Response<JSONObject> response) {
            super.onError(response);
            // A null response shows nothing.
            if (response != null){
                int errorCode = response.code();
                Headers headers = response.headers();
                // An HTTP 200 reaching onError with a header value containing text/html is shown
                // as a network error. The toast repeats once for each header name carrying that
                // value. A 200 without such a header shows nothing.
                if(errorCode == 200 && headers != null && headers.size() >0) {
                    Set<String> headerNames = headers.names();
                    for (String headerName: headerNames) {
                        for (String headerValue : headers.values(headerName)) {
                            if (headerValue.contains("text/html")) {
                                showLoginError(8);
                                break;
                            }
                        }
                    }
                }else {
                    showLoginError(errorCode);
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after either onSuccess or onError and restores every control that onStart
            // locked.
            mUserNameEditText.setEnabled(true);
            mPasswordEditText.setEnabled(true);
            mLoginButton.setText(R.string.login);
            mLoginButton.setEnabled(true);
        }
    };

    // 获取用户信息
    public com.lzy.okgo.callback.Callback fetchUserInfoCallback = new JsonCallback() {

        // There is no onStart override, so the inputs are not locked during this request. A body
        // without "code" shows nothing at all. A code that parses to anything but 200, or a 200
        // without "data", shows the generic failure text.
        @Override
        public void onSuccess(Response<JSONObject> response) {
            super.onSuccess(response);
            JSONObject jsonObject = response.body();
            StatusBarUtils.hideSoftInput(activity);
            Logger.warn("wb", "login onSuccess response:" + jsonObject);
            // The body is read without a null check. The code arrives as a string, and a
            // non-numeric value is caught below and reported as a failed login.
            if (jsonObject.containsKey("code")) {
                try {
                    // For example, "200" parses to 200, while "ok" throws NumberFormatException
                    // and falls into the second catch.
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code == 200 && jsonObject.containsKey("data")) {
                        JSONObject userObject = jsonObject.getJSONObject("data");
                        handleUserInfo(userObject);
                    } else {
                        CustomToast.showMessage(AppContext.getApplication(), getResources().getString(R.string.login_fail_str));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.showMessage(AppContext.getApplication(), getResources().getString(R.string.login_fail_str));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    CustomToast.showMessage(AppContext.getApplication(), getResources().getString(R.string.login_fail_str));
                }
            }
        }
    };

    /**
     * 两个输入框都不为空时登录按钮才可用
     */
    private class LoginViewTextWatcher implements TextWatcher {
        /**
         * The partner field, whose text must also be non-empty for the button to enable.
         */
        private final EditText otherEditText;

        LoginViewTextWatcher(EditText otherEditText) {
            this.otherEditText = otherEditText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, typing into the user name while the password is empty keeps the button
            // disabled. Clearing either field disables it again.
            if (!TextUtils.isEmpty(otherEditText.getText().toString()) && s.length() > 0) {
                mLoginButton.setEnabled(true);
            } else {
                mLoginButton.setEnabled(false);
            }
        }
    }
}
