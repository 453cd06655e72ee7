/*
 * Prefills the field from the "username" extra, checks it with CommonUtils.isEmail, and sends the
 * reset request with CommonUtils.respaceAtoJ applied to the trimmed text. On success onApiResult
 * saves the trimmed field text under "pref_account" in Hawk and returns it with RESULT_OK; on
 * failure the screen stays open and shows an error.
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
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;

/** Asks the service to reset the password of "username" and comes back with it. */
public class ForgotPasswordActivity extends BaseActivity {

    @ViewInject(R.id.account_edt_first)
    private EditText mUsernameEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_form, R.string.forgot_password, true);
        ViewUtils.inject(this);
        mUsernameEdt.setHint(R.string.login_email_hint);
        mUsernameEdt.setText(getIntent().getStringExtra("username"));
    }

    @OnClick(R.id.account_btn_submit)
    public void onClick(View view) {
        String username = mUsernameEdt.getText().toString().trim();
        // Checked after trimming, so surrounding spaces do not fail the check.
        if (!CommonUtils.isEmail(username)) {
            ToastUtil.show(this, R.string.register_first_step_false_number);
            return;
        }
        ProgressHUD.showProgress(this, R.string.processing);
        SWHttpApi.forgotPassword(this, CommonUtils.respaceAtoJ(username));
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object tag) {
        if (success) {
            ProgressHUD.dismissProgress(this, true, R.string.forgot_password_sent);
            // The field is read again here rather than the value that was sent, so the stored and
            // returned name is the trimmed text without respaceAtoJ applied.
            Hawk.put("pref_account", mUsernameEdt.getText().toString().trim());
            setResult(RESULT_OK, new Intent().putExtra("username", mUsernameEdt.getText().toString().trim()));
            finish();
        } else {
            // Code "20002" shows no_has_member; any other failure, including a null result, shows
            // the generic network error.
            ProgressHUD.dismissProgress(this, false, result != null && "20002".equals(result.getCode())
                    ? getString(R.string.no_has_member) : getString(R.string.unknown_network_error));
        }
    }
}
