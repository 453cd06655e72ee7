/*
 * Lets the user pick one of two member types and returns the choice as an activity result.
 * onCreate reads the starting type from the "type" extra and marks that row. Clicking either row
 * moves the mark and updates type. The save button returns type under "back_type" with result code
 * 112. The label text depends on whether the current holder's device type has chat.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;

public class EditTypeActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_type0)
	private ImageView iv_type0;

	@ViewInject(R.id.iv_type1)
	private ImageView iv_type1;

	@ViewInject(R.id.tv_type)
	private TextView tvType;

	private int type;

	private HolderBean holder;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_type_choose, R.string.member_choose_type, R.string.save, this, true);
		ViewUtils.inject(this);
		// Defaults to -1. A value other than 0 or 1 leaves both marks as the layout declares them,
		// and -1 is returned if the user saves without picking a row.
		type = getIntent().getIntExtra("type", -1);
		holder = DBAdapter.getCurrentHolder(this);
		if (type == 0) {
			iv_type0.setVisibility(View.VISIBLE);
			iv_type1.setVisibility(View.GONE);
		} else if (type == 1) {
			iv_type0.setVisibility(View.GONE);
			iv_type1.setVisibility(View.VISIBLE);
		}

		setTypeText();

	}

	private void setTypeText() {
		// Devices without chat get the member_type2 label; all others get member_type0.
		if (!App.hasChat(holder.getDevicetype())) {
			tvType.setText(getString(R.string.member_type2));
		} else {
			tvType.setText(getString(R.string.member_type0));
		}

	}

	@OnClick({ R.id.layout_type0, R.id.layout_type1, R.id.act_abs_btn_right })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_type0:
			iv_type0.setVisibility(View.VISIBLE);
			iv_type1.setVisibility(View.GONE);
			type = 0;
			break;
		case R.id.layout_type1:
			iv_type0.setVisibility(View.GONE);
			iv_type1.setVisibility(View.VISIBLE);
			type = 1;
			break;
		case R.id.act_abs_btn_right:
			Intent intent = new Intent();
			intent.putExtra("back_type", type);
			setResult(112, intent);
			finish();
			break;

		default:
			break;
		}

	}
}
