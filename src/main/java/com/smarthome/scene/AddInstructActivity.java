/*
 * Shows the activity_addinstruct layout; onCreate sets only the content view, and the Button and
 * TextView it builds stay local and are attached to no layout.
 */
package com.smarthome.scene;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.smarthome.base.BaseFragmentActivity;
import com.smarthome.main.R;

public class AddInstructActivity extends BaseFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addinstruct);
        Button img_add = new Button(this);
        TextView btn_continue = new TextView(this);
    }
}
