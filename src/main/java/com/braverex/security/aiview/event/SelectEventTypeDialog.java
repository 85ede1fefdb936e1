/*
 * Full-screen, transparent activity that lists SettingEventFragment.typeList and lets the user
 * pick one type filter. A tap writes the chosen value straight into EventFragment.eventType and
 * moves the highlight. Done asks the settings screen, through its static handler, to refresh its
 * label, and then closes the activity.
 */
package com.braverex.security.aiview.event;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.smarthome.main.R;

public class SelectEventTypeDialog extends Activity {
	private TextView title;
	private Bundle bundle;
	private ListView listView;
	private String type;
	private TypeItemAdapter typeItemAdapter;
	private TextView doneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.select_event_type_dialog);
		init();
		setAction();
		// Touches outside the dialog area do not close it.
		this.setFinishOnTouchOutside(false);
	}

	private void init() {
		title = findViewById(R.id.title);
		listView = findViewById(R.id.listView);
		doneButton = findViewById(R.id.doneButton);
		title.setTypeface(FontManager.textBoldFont);
		// typeList is filled in SettingEventFragment.init, so that screen must have built its
		// views before this dialog opens.
		typeItemAdapter = new TypeItemAdapter(getApplicationContext(), SettingEventFragment.typeList, EventFragment.eventType);
		listView.setAdapter(typeItemAdapter);
	}

	private void setAction() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long l) {
				// The choice takes effect on the tap itself. Done only refreshes the settings
				// label, so leaving without Done still keeps the new filter.
				EventFragment.eventType = SettingEventFragment.typeList.get(pos).getValue();
				typeItemAdapter.setActive(EventFragment.eventType);
				typeItemAdapter.notifyDataSetChanged();
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The static handler stays null until a settings screen has run init in this
				// process; in that case the dialog just closes.
				if (SettingEventFragment.settingEventHandler != null) {
					SettingEventFragment.settingEventHandler.sendEmptyMessage(SettingEventFragment.TYPE_SETTING);
				}
				finish();
			}
		});
	}
}
