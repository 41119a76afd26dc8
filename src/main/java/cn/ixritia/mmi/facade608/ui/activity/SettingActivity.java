/*
 * Drives the settings screen, which has a master notification toggle, per-category toggles built
 * from the main menu entries, and back, update-check and cache-clearing buttons. onCreate must
 * call initMap before initItems, because both the row setup and toggleListener turn ids into
 * preference keys through typeMap. Each toggle change is written straight to PropertyManager, and
 * the master toggle also shows or hides the per-category rows.
 */
package cn.ixritia.mmi.facade608.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.ixritia.mmi.facade608.R;
import cn.ixritia.mmi.facade608.app.AppContext;
import cn.ixritia.mmi.facade608.app.PropertyManager;
import cn.ixritia.mmi.facade608.db.MainMenuDao;
import cn.ixritia.mmi.facade608.model.MainMenu;
import cn.ixritia.mmi.facade608.task.CheckUpdateTask;
import cn.ixritia.mmi.facade608.task.CleanCacheTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Maps a toggle's parent row id to the menu type_id shown in that row. This is needed because
	 * every row's toggle shares the same notify_item_toggle_btn id.
	 */
	private Map<Integer, Integer> map;
	private PropertyManager pm;
	private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.notify_all) {
				pm.setShowNotification(typeMap.get(buttonView.getId()),
						isChecked);
				checkState(isChecked);
			} else {
				// Takes two lookups: row id to type_id through map, then type_id to a key through
				// typeMap. For example, a row for type 3 writes the "supply" setting.
				pm.setShowNotification(
						typeMap.get(map.get(getParentId(buttonView))),
						isChecked);
			}
		}
	};
	private View notifyItems;
	private View notifyContainer;
	/**
	 * Holds two kinds of keys in one map: the notify_all view id for the master switch, and menu
	 * type ids 1 to 5 for the categories.
	 */
	private Map<Integer, String> typeMap;

	private void checkState(boolean isChecked) {
		notifyItems.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		notifyContainer
				.setBackgroundResource(isChecked ? R.drawable.bg_settings_item_02_down
						: R.drawable.bg_settings_item_02_up);
	}

	/**
	 * Returns 0 for a null button instead of throwing.
	 */
	private int getParentId(CompoundButton button) {
		if (button == null) {
			return 0;
		} else {
			return ((ViewGroup) button.getParent()).getId();
		}
	}

	private void initItems() {
		List<MainMenu> items = new MainMenuDao().getMainMenusWithOutShortNews();
		if (map == null) {
			map = new HashMap<Integer, Integer>();
		}
		pm = PropertyManager.getInstance();
		notifyItems = findViewById(R.id.notify_items);
		notifyContainer = findViewById(R.id.notify_container);
		ToggleButton allToggle = (ToggleButton) findViewById(R.id.notify_all);
		// The checked state is set before the listener is attached, so restoring saved values does
		// not write them back. For the same reason, checkState is then called by hand.
		allToggle.setChecked(pm.shouldShowNotification("all"));
		allToggle.setOnCheckedChangeListener(toggleListener);
		checkState(allToggle.isChecked());
		for (int i = 0; i < items.size(); i++) {
			MainMenu menu = items.get(i);
			View action = null;
			// Only indices 0 to 4 have a row in the layout, so the menu list is expected to hold
			// at most five entries.
			switch (i) {
			case 0:
				action = findViewById(R.id.notify_item_00);
				break;
			case 1:
				action = findViewById(R.id.notify_item_01);
				break;
			case 2:
				action = findViewById(R.id.notify_item_02);
				break;
			case 3:
				action = findViewById(R.id.notify_item_03);
				break;
			case 4:
				action = findViewById(R.id.notify_item_04);
				break;
			}
			ToggleButton toggleBtn = (ToggleButton) action
					.findViewById(R.id.notify_item_toggle_btn);
			// Recorded before the listener is attached, so any later change can be resolved back
			// to its type_id.
			map.put(getParentId(toggleBtn), menu.type_id);
			toggleBtn.setChecked(pm.shouldShowNotification(typeMap
					.get(menu.type_id)));
			toggleBtn.setOnCheckedChangeListener(toggleListener);
			((TextView) action.findViewById(R.id.notify_item_name))
					.setText(getResources().getString(R.string.xin)
							+ menu.name);

		}

	}

	private void initMap() {
		typeMap = new HashMap<Integer, String>();
		typeMap.put(R.id.notify_all, "all");
		typeMap.put(1, "company");
		typeMap.put(2, "news");
		typeMap.put(3, "supply");
		typeMap.put(4, "product");
		typeMap.put(5, "exhibition");
	}

	private void initTitle() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("cn.ixritia.mmi.facade608.title");
		((TextView) findViewById(R.id.text_title)).setText(title);
	}

	private void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.check_update).setOnClickListener(this);
		findViewById(R.id.clean_cache).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppContext.getAppContext().getMainActivity().showLeft();
			break;
		case R.id.check_update:
			new CheckUpdateTask(this, true).execute();
			break;
		case R.id.clean_cache:
			CleanCacheTask task = new CleanCacheTask(this);
			task.execute();
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initMap();
		initTitle();
		initItems();
		setListener();
	}
}
