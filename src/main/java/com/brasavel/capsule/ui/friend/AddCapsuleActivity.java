/*
 * Fills the IMEI field from the launching Intent or a later onNewIntent, sends a bind request for
 * the signed-in user when the bind button is tapped, and handles the reply in onApiResult: success
 * opens the main screen, failure shows the server message or a generic network error. mCanGoBack
 * is read once in onCreate, passed to setContentView, and decides whether onBackPressed does
 * anything.
 */
package com.brasavel.capsule.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.PrivacyPolicyActivity;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Binds a watch to the user by its IMEI (typed in, or EXTRA_IMEI from a scan), then opens the
 * main screen. With EXTRA_CAN_GO_BACK false, back does not leave.
 */
public class AddCapsuleActivity extends BaseActivity {

    public static final String EXTRA_CAN_GO_BACK = "can_go_back";
    public static final String EXTRA_IMEI = "imei";

    @ViewInject(R.id.add_capsule_edt_imei)
    private EditText mImeiEdt;
    private boolean mCanGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so only callers that pass false make the screen impossible to leave
        // with back.
        mCanGoBack = getIntent().getBooleanExtra(EXTRA_CAN_GO_BACK, true);
        setContentView(R.layout.act_add_capsule, R.string.add_watch, mCanGoBack);
        // Comes after setContentView because the views it injects must already be in the layout;
        // mImeiEdt is null until this runs.
        ViewUtils.inject(this);
        String imei = getIntent().getStringExtra(EXTRA_IMEI);
        if (imei != null) {
            mImeiEdt.setText(imei);
        }
    }

    /** The scanner comes back here with FLAG_ACTIVITY_SINGLE_TOP. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mImeiEdt.setText(intent.getStringExtra(EXTRA_IMEI));
    }

    @OnClick({ R.id.add_capsule_btn_bind, R.id.add_capsule_btn_scan })
    public void onClick(View view) {
        if (view.getId() == R.id.add_capsule_btn_scan) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
            return;
        }
        // Trimmed, so an IMEI typed with surrounding spaces is still accepted and spaces alone
        // count as empty.
        String imei = mImeiEdt.getText().toString().trim();
        if (imei.isEmpty()) {
            ToastUtil.show(this, R.string.add_capsule_imei_empty);
            return;
        }
        // The progress dialog stays until onApiResult dismisses it on either outcome.
        ProgressHUD.showProgress(this, R.string.processing);
        SWHttpApi.bindDevice(this, App.getUser(this).getId(), imei);
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object tag) {
        if (success) {
            ProgressHUD.dismissProgress(this);
            App.startMain(this, true);
        } else {
            // A null result means there is no server reply, so the generic network error is shown
            // instead of a server message.
            ProgressHUD.dismissProgress(this, false, result != null ? result.getMessage()
                    : getString(R.string.unknown_network_error));
        }
    }

    @Override
    public void onBackPressed() {
        if (mCanGoBack) {
            super.onBackPressed();
        }
    }
}
