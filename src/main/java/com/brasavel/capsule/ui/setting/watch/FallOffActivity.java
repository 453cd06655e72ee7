/*
 * Shows and toggles the fall-off alarm switch for one holder through the HTTP API. onCreate needs
 * the "current_user" and "current_holder" extras; it then builds the screen and requests the
 * holder's parameters. onApiResult sets the checkbox from the returned setting. Each change of the
 * checkbox sends parameter 5 with the new state.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderSetting;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.ProgressHUD;

public class FallOffActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.fall_off)
    private TextView fall_off;

    @ViewInject(R.id.explained_liner)
    private LinearLayout explained_liner;

    @ViewInject(R.id.tv_explained)
    private TextView tv_explained;

    @ViewInject(R.id.shutdown_chk_onoff)
    private CheckBox checkBox;

    private User currentUser;
    private HolderBean currentHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = (User) getIntent().getSerializableExtra("current_user");
        // Without a user the app goes to login, and without a holder the screen just closes. Both
        // checks run before setContentView, so no views are injected on these paths.
        if (currentUser == null) {
        	App.exitToLogin(this);
            return;
        }
        currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (currentHolder == null) {
            finish();
            return;
        }
        setContentView(R.layout.fall_off_activity, R.string.off_alarm_title, true);
        ViewUtils.inject(this);
        explained_liner.setVisibility(View.GONE);
        // The listener is attached before the fetch. When the fetched value differs from the box's
        // current state, setChecked in onApiResult also fires onCheckedChanged and sends parameter
        // 5.
        checkBox.setOnCheckedChangeListener(this);
        SWHttpApi.getHolderParams(this, currentUser.getId(), currentHolder.getHolderId());
        fall_off.setText(getString(R.string.off_alarm));

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 参数 5：脱落报警开关
        SWHttpApi.setHolderParam(this, currentUser.getId(), currentHolder.getHolderId(), 5, isChecked, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onApiResult(boolean success, String errorInfo, ApiEnum api, ReturnBean<?> result, Object data) {
        // Any successful call, including the parameter update, dismisses the progress indicator;
        // only GET_DEVICE_PARAMS updates the view.
        if (success) {
            ProgressHUD.dismissProgress(this);
            switch (api) {
            case GET_DEVICE_PARAMS:
                ReturnBean<HolderSetting> returnData = (ReturnBean<HolderSetting>) result;
                HolderSetting hSetting = returnData.getObject();
                checkBox.setChecked(hSetting.isDeviceOffAlarm());
                break;
            default:
                break;
            }
        } else {
            // On failure, the server message is shown when a result exists; otherwise a generic
            // network error is shown.
            if (result != null) {
                ProgressHUD.dismissProgress(this, false, result.getMessage());
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
            }
        }

    }

}
