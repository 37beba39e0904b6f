/*
 * Lets the user pick the app's display language from a single-choice list and applies it when the
 * title bar button is tapped. onCreate fills the list from LANGUAGE.values(), so each row's
 * position equals its enum ordinal, and checks the current language. Row clicks only record
 * selectedLanguage. Confirming a different language stores it, updates the locale of both the
 * application and activity Resources, starts LanguageChangeThread, sends a broadcast and posts a
 * CloseEvent. The screen then finishes in either case.
 */
package com.dradenix.tcl.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.enumdata.LANGUAGE;
import com.dradenix.tcl.data.event.CloseEvent;
import com.dradenix.tcl.util.AdEventUtil;
import com.dradenix.tcl.util.ImmersiveStatusBar;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class ChangeLanguageActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    static final String TAG = ChangeLanguageActivity.class.getSimpleName();

    private TextView titleButton;

    private ListView listView;

    /**
     * selectedLanguage tracks the row last clicked and originalLanguage the language on entry; the
     * change path runs only when they differ.
     */
    LANGUAGE selectedLanguage = LANGUAGE.DEFAULT;
    private LANGUAGE originalLanguage = LANGUAGE.DEFAULT;

    private ServiceConnection serviceConnection = new LanguageServiceConnection(this);
    private boolean bound = false;

    /**
     * Number of LANGUAGE constants, used to bound row positions before indexing LANGUAGE.values().
     */
    private int languageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Gl.isMiuiV6())
        {
            ImmersiveStatusBar.applyImmersive(this, true);
        } else if (Util.isTranslucentStatusBarSupported())
        {
            ImmersiveStatusBar.applyTranslucent(this);
        }

        languageCount = LANGUAGE.values().length;
        String[] languageDescs = new String[languageCount];
        String[] languageNames = new String[languageCount];

        // Indexing by ordinal keeps row order identical to the enum's declaration order, which
        // onItemClick and setItemChecked rely on.
        for (LANGUAGE value : LANGUAGE.values())
        {
            languageDescs[value.ordinal()] = ResUtil.getString2(value.getDescId());
            languageNames[value.ordinal()] = ResUtil.getString2(value.getNameId());
        }

        LanguageAdapter adapter = new LanguageAdapter(this, languageDescs,
                languageNames);
        getListView().setAdapter(adapter);

        // Both fields start as the stored language, so confirming without clicking a row changes
        // nothing.
        originalLanguage = selectedLanguage = Gl.getCurrentLanguage(true) ;

        getListView().setItemsCanFocus(false);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Single-choice mode, with the current language's ordinal checked, marks that row when the
        // screen opens.
        getListView().setItemChecked(originalLanguage.ordinal(), true);
        getListView().setSelector(R.drawable.owner_white_rl_click);

        getListView().setOnItemClickListener(this);
    }

    private ListView getListView()
    {
        // The list is looked up on first use and then cached.
        if (listView == null)
        {
            listView = (ListView) findViewById(android.R.id.list);
        }

        return listView;
    }

    /**
     * Adapter that shows each language's name and, when it has one, its description.
     */
    private class LanguageAdapter extends ArrayAdapter<String>
    {
        private String[] names = null;

        public LanguageAdapter(Context context, String[] objects, String[] names)
        {
            // The resource and text view ids are 0 because getView and getDropDownView are
            // overridden and inflate their own row layout.
            super(context, 0, 0, objects);
            this.names = names;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return bindItemView(position, convertView, parent, 0);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                ViewGroup parent)
        {
            return bindItemView(position, convertView, parent, 0);
        }

        /**
         * Inflates a new list item view and fills it with the item at the given position.
         */
        private View bindItemView(int position, View convertView,
                ViewGroup parent, int layoutResource)
        {
            View v = getLayoutInflater().inflate(
                    R.layout.layout_item_change_language, parent, false);

            TextView title = (TextView) v
                    .findViewById(android.R.id.title);
            TextView textView = (TextView) v.findViewById(android.R.id.text2);

            // names and the adapter's items share positions, since onCreate builds both by
            // ordinal.
            String name = this.names[position];

            title.setText(name);

            String desc = this.getItem(position);

            // The second line's visibility depends on the name at this position: an empty name
            // hides it, otherwise the line shows the description.
            if (Util.isEmpty(name))
            {
                textView.setVisibility(View.GONE);
            } else
            {
                textView.setText(desc);
                textView.setVisibility(View.VISIBLE);
            }

            return v;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, so any menu item counts as handled here.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // unbindService throws IllegalArgumentException for a connection that is not bound, so
            // the flag and the catch let super.onDestroy() always run.
            if (bound)
            {
                unbindService(serviceConnection);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MojiLog.debug(TAG, "选择" + position);
        // Positions outside 0..languageCount-1 are ignored, which leaves the previous selection in
        // place.
        if (position >= 0 && position < languageCount)
            selectedLanguage = LANGUAGE.values()[position];
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void applyLanguageChange()
    {
        // When the selection matches the language on entry, nothing is stored and no CloseEvent is
        // posted.
        if (this.originalLanguage != this.selectedLanguage)
        {
            try
            {
                Gl.setCurrentLanguage(selectedLanguage);

                Resources appResources = Gl.getAppContext()
                        .getResources();
                Resources thisResources = getResources();

                // The locale is read back through Gl after the language is stored. The same locale
                // is applied to both application-level and activity-level Resources, so strings
                // from either context switch together.
                Locale locale = Gl.getCurrentLanguage(false)
                        .getLocale();

                Util.updateLocale(appResources, locale);
                Util.updateLocale(thisResources, locale);

                // AdEventUtil.reset() runs only after both locales are updated; an exception
                // anywhere in this block skips the remaining steps and is only logged.
                AdEventUtil.reset();

                
            } catch (Exception e)
            {
                MojiLog.debug(TAG, "applyLanguageChange", e);
            }

            // Posted outside the try, so the CloseEvent still goes out when storing or applying
            // the locale threw.
            EventBus.getDefault().post(new CloseEvent());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Resuming reloads the stored language into both fields, so a row clicked but not
        // confirmed before the activity paused is dropped, and the stored row is checked again.
        this.originalLanguage = this.selectedLanguage = Gl
                .getCurrentLanguage(true) ;
        
        getListView().setItemChecked(this.selectedLanguage.ordinal(), true);
    }

    @Override
    protected void initEvents()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        // titleBar supplies layout parameters only; addTitleBarView attaches the header after
        // findTitleViews.
        View header = inflater.inflate(R.layout.change_setting_title,
                titleBar, false);
        titleButton = (TextView) header
                .findViewById(R.id.change_setting_title_btn);

        titleButton.setOnClickListener(this);

        findTitleViews();
        addTitleBarView(header);

        titleName.setText(R.string.Setting_change_language);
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
                if (this.originalLanguage != this.selectedLanguage)
                {
                    Toast.makeText(this, R.string.setting_transform_language,
                            Toast.LENGTH_SHORT).show();
                    // The locale is applied first, then LanguageChangeThread starts, then the
                    // broadcast goes out. The activity finishes whether or not anything changed.
                    applyLanguageChange();

                    LanguageChangeThread languageSyncThread = new LanguageChangeThread(
                            this);
                    languageSyncThread.start();

                    sendLanguageChangeBroadcast();

                }

                finish();
                break;
        }
    }

    private void sendLanguageChangeBroadcast()
    {
        // Failures are only logged, so onClick still reaches finish().
        try
        {
            Intent intent = new Intent();
            intent.setAction("com.tcl.weather.LANGUAGE_CHANGE_BROADCAST");

            // The extra carries the enum constant's name, for example "DEFAULT" for
            // LANGUAGE.DEFAULT, and the broadcast goes through the application context.
            intent.putExtra("current_language", selectedLanguage.name());
            Gl.getAppContext().sendBroadcast(intent);

        } catch (Exception e)
        {
            MojiLog.error(TAG, "tclLanguageChangeBroadcast", e);
        }
    }

}
