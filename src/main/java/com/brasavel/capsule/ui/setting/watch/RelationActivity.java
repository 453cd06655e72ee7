/*
 * Shows the add_capsule_relation strings in a plain list and finishes with RESULT_OK on the first
 * tap.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

/** Lists add_capsule_relation; a tap comes back with its index in "relation". */
public class RelationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_list, R.string.profile_relation, true);
        ListView list = findViewById(R.id.choose_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.add_capsule_relation)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The extra is the 0-based position in that array, not its text, so the caller must
            // use the same array to turn it back into a label.
            setResult(RESULT_OK, new Intent().putExtra("relation", position));
            finish();
        });
    }
}
