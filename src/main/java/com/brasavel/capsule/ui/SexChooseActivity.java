/*
 * Fills act_choose_list's list with two string rows and finishes on the first tap, so the caller
 * gets one answer per launch.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

/** A tap on boy or girl comes back with 0 or 1 in "sex_result". */
public class SexChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_list, R.string.profile_sex, true);
        ListView list = findViewById(R.id.choose_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.add_capsule_m), getString(R.string.add_capsule_w)}));
        // The extra is the row position itself: row 0 is add_capsule_m and row 1 is add_capsule_w,
        // so reordering the array changes the returned values.
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("sex_result", position));
            finish();
        });
    }
}
