/*
 * Reuses the account form with one phone-type field, checks that it isn't empty, and sends it with
 * the stored user's id to SWHttpApi.setUserTel. On success the cached user gets the trimmed number
 * and the main screen starts. On failure a fixed failure text is shown, whatever the server
 * replied.
 */
package com.brasavel.capsule.ui.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Asks for the user's phone number, which the account lacks ("requested_by_app"), stores it at the
 * service and goes on to the main screen.
 */
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.account_edt_first)
    private EditText mTelEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument is true unless the intent sets requested_by_app.
        setContentView(R.layout.act_account_form, R.string.user_tel,
                !getIntent().getBooleanExtra("requested_by_app", false));
        ViewUtils.inject(this);
        mTelEdt.setHint(R.string.user_tel);
        mTelEdt.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @OnClick(R.id.account_btn_submit)
    public void onClick(View view) {
        String tel = mTelEdt.getText().toString().trim();
        if (StringUtil.isEmpty(tel)) {
            ToastUtil.show(this, R.string.user_tel_empty);
            return;
        }
        ProgressHUD.showProgress(this, R.string.processing);
        // App.getUser must already hold a user here, because its id is read without a check.
        SWHttpApi.setUserTel(this, App.getUser(this).getId(), tel);
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object tag) {
        if (success) {
            ProgressHUD.dismissProgress(this);
            User user = App.getUser(this);
            user.setTel(mTelEdt.getText().toString().trim());
            // The local copy changes only after the server accepts the number, and it is saved
            // back through App.setUser so later reads see it.
            App.setUser(this, user);
            App.startMain(this, true);
        } else {
            ProgressHUD.dismissProgress(this, false, R.string.submit_failure);
        }
    }
}
