/*
 * Lets the user pick the voice broadcast language from a single-choice list built from
 * VOICE_LANGUAGE, where each row's position is the constant's ordinal. onCreate checks the stored
 * voice language, and row clicks record the position in selectedIndex. The title bar button stores
 * the choice, sends an event with the index and uploads subscribe info before finishing.
 */
package com.dradenix.tcl.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.enumdata.VOICE_LANGUAGE;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

public class ChangeVoiceLanguageActivity extends BaseFragmentActivity implements View.OnClickListener,
AdapterView.OnItemClickListener
{
	
	private final static String TAG = ChangeVoiceLanguageActivity.class.getSimpleName();

	protected RelativeLayout headerContainer;

	private ListView listView;
	
	/**
	 * Row position of the chosen voice language, equal to a VOICE_LANGUAGE ordinal; it stays 0
	 * until onCreate loads the stored value.
	 */
	private int selectedIndex = 0;
	/**
	 * Set in onCreate; onClick uses it to keep selectedIndex within VOICE_LANGUAGE.values().
	 */
	private int languageCount = 0;



	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}

		// Every menu item is reported as handled.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//语音播报语言列表
		languageCount = VOICE_LANGUAGE.values().length;
		String[] languageNames = new String[languageCount];

		for (VOICE_LANGUAGE value : VOICE_LANGUAGE.values())
		{
			// Each row shows its constant's description string, placed at its ordinal so that
			// position and enum order match.
			languageNames[value.ordinal()] = ResUtil.getString2(value.getDescId());
		}
		
		selectedIndex = Gl.getVoiceLanguage(true).ordinal(); 
		VoiceLanguageAdapter adapter = new VoiceLanguageAdapter(this, 0, 0, languageNames);
		getListView().setAdapter(adapter);
		

		getListView().setItemsCanFocus(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The stored language's row is checked; for example, ordinal 2 checks the third row.
		getListView().setItemChecked(selectedIndex, true);
		getListView().setSelector(R.drawable.owner_white_rl_click);

		getListView().setOnItemClickListener(this);
		
	}

	private ListView getListView()
	{
		if (listView == null)
		{
			listView = (ListView) findViewById(android.R.id.list);
		}

		return listView;
	}

	@Override
	protected void initEvents()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.change_setting_title, headerContainer, false);
		TextView titleButton = (TextView) header.findViewById(R.id.change_setting_title_btn);

		titleButton.setOnClickListener(this);

		findTitleViews();
		addTitleBarView(header);

		titleName.setText(R.string.change_voice_language);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		MojiLog.debug(TAG, "\u95ab\u590b\u5ae8" + position);
		// The position is stored without a range check; onClick checks it before indexing.
		selectedIndex = position;

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void initLayout()
	{
		setContentView(R.layout.activity_change_language);
	}

	@Override
	protected void initWindow()
	{
	}

	@Override
	protected void initListeners()
	{
	}

	@Override
	protected void initData()
	{
	}

	@Override
	public void onClick(View v)
	{
		if (!Util.canClick())
		{
			return;
		}

		switch (v.getId())
		{
			case R.id.change_setting_title_btn:
				// Out-of-range indexes skip storing the language and sending the event, but
				// subscribe info is still uploaded and the screen still finishes.
				if (selectedIndex >= 0 && selectedIndex < this.languageCount)
				{
					Gl.setVoiceLanguage(VOICE_LANGUAGE.values()[selectedIndex]);

					// The event payload is the index as a string, for example "1" for the second
					// VOICE_LANGUAGE constant.
					EventManager.getInstance().send(EVENT_TAG.SET_VOICE_PLAY_LANGUAGE_RESULT, ""	 + selectedIndex);

				}
				Gl.uploadSubscribeInfo();
				finish();
				break;
		}
	}

	private class VoiceLanguageAdapter extends ArrayAdapter<String>
	{

		public VoiceLanguageAdapter(Context context, int resource, int textViewResourceId,
				String[] objects)
		{
			// getView and getDropDownView are overridden, so the 0 resource ids never reach row
			// building.
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return bindItemView(position, convertView, parent, 0);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			return bindItemView(position, convertView, parent, 0);
		}

		private View bindItemView(int position, View convertView, ViewGroup parent,
				int layoutResource)
		{
			// A fresh row is inflated on every call, and its title is set to the item at this
			// position.
			View v = getLayoutInflater().inflate(R.layout.layout_item_change_voice_language,
					parent, false);
			TextView title = (TextView) v.findViewById(android.R.id.title);
			String name = this.getItem(position);

			title.setText(name);

			return v;
		}
	}

}
