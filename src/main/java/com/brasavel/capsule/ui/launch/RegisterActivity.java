/*
 * Collects an e-mail and password, checks them locally, then sends the trimmed e-mail with its
 * spaces widened and the MD5 hex of the password to SWHttpApi.register. The reply arrives in
 * onApiResult. On success it hands the typed e-mail and the plain password back to the caller and
 * closes. On failure the form stays open with the error shown.
 */
package com.brasavel.capsule.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.MD5;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** Registers an e-mail and password at the service and comes back with "username" and "password". */
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.account_edt_first)
    private EditText mUsernameEdt;
    @ViewInject(R.id.account_edt_second)
    private EditText mPasswordEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_form, R.string.register, true);
        ViewUtils.inject(this);
        mUsernameEdt.setHint(R.string.login_email_hint);
        // The form layout is shared with UserInfoActivity; this screen makes its second field
        // visible for the password.
        mPasswordEdt.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.account_btn_submit)
    public void onClick(View view) {
        String username = mUsernameEdt.getText().toString().trim();
        // The e-mail is checked first, so when both fields are bad only the e-mail message shows.
        // The password is tested untrimmed, so a password made only of spaces passes.
        if (!CommonUtils.isEmail(username)) {
            ToastUtil.show(this, R.string.register_first_step_false_number);
        } else if (StringUtil.isEmpty(mPasswordEdt.getText().toString())) {
            ToastUtil.show(this, R.string.login_password_empty);
        } else {
            ProgressHUD.showProgress(this, R.string.processing);
            SWHttpApi.register(this, CommonUtils.respaceAtoJ(username), MD5.MD5Hash(mPasswordEdt.getText().toString()));
        }
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object tag) {
        if (success) {
            ProgressHUD.dismissProgress(this);
            // The caller gets what was typed, not what was sent: the untrimmed plain password
            // rather than its hash, and the e-mail without the widened spaces.
            setResult(RESULT_OK, new Intent().putExtra("username", mUsernameEdt.getText().toString().trim())
                    .putExtra("password", mPasswordEdt.getText().toString()));
            finish();
        } else {
            // When no reply object was parsed, the generic network-error text is shown instead of
            // a server message.
            ProgressHUD.dismissProgress(this, false, result != null ? result.getMessage()
                    : getString(R.string.unknown_network_error));
        }
    }
}
