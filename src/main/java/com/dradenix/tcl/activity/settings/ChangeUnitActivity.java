/*
 * Settings screen for temperature, wind speed and pressure units, with a default-units switch that
 * hides the unit choices. initViews sizes the button arrays from the unit enums and loads the
 * stored units and auto flag from Gl. initWindow needs those arrays; it binds the views and checks
 * the buttons, and initListeners then hands this activity to the switch and group listeners. The
 * title button writes the auto flag, saves the three units when defaults are off, and signals the
 * change before finishing.
 */
package com.dradenix.tcl.activity.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.data.enumdata.LANGUAGE;
import com.dradenix.tcl.data.enumdata.UNIT_PRESSURE;
import com.dradenix.tcl.data.enumdata.UNIT_SPEED;
import com.dradenix.tcl.data.enumdata.UNIT_TEMP;
import com.dradenix.tcl.data.event.CloseEvent;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.Util;

import de.greenrobot.event.EventBus;

public class ChangeUnitActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private TextView titleButton ;
	private RadioGroup tempGroup;
	private RadioGroup windGroup;
	private RadioGroup pressureGroup;

	
	private ToggleButton unitSwitch;
	private LANGUAGE language;
	
	/**
	 * Hidden while default units are on and shown otherwise.
	 */
	LinearLayout contentLayout;
	
	private RadioButton[] tempButtons ;
	private RadioButton[] windButtons ;
	private RadioButton[] pressureButtons ;
	
	/**
	 * Working copies of the chosen units; saveUnits stores whatever they hold when the title
	 * button is tapped.
	 */
	UNIT_TEMP tempUnit;
	UNIT_SPEED speedUnit;
	UNIT_PRESSURE pressureUnit;
	
	/**
	 * Default-unit flag as read in initViews; onClick writes it back to Gl.
	 */
	boolean isAutoUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initEvents() {
		//title bar
        View headerView = LayoutInflater.from(this).inflate(R.layout.change_setting_title, null);
		
		titleButton = (TextView) headerView.findViewById(R.id.change_setting_title_btn);
		titleButton.setOnClickListener(this);
        
        findTitleViews();
        addTitleBarView( headerView);
		titleName.setText(R.string.setting_units_setup);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_unit);
		
	}
	
	@Override
	protected void initViews() {
		tempButtons = new RadioButton[UNIT_TEMP.values().length];
		windButtons = new RadioButton[UNIT_SPEED.values().length];
		pressureButtons = new RadioButton[UNIT_PRESSURE.values().length];
		
		language = Gl.getCurrentLanguage(false);
		
		isAutoUnit = Gl.isUseDefaultUnit();
		tempUnit = Gl.getTempUnit();
		speedUnit = Gl.getSpeedUnit();
		pressureUnit = Gl.getPressureUnit();
		
		

	}
	

	@Override
	protected void initWindow() {
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		unitSwitch = (ToggleButton) findViewById(R.id.unit_switch_off);
		unitSwitch.setChecked(Gl.isUseDefaultUnit());
		
		tempGroup = (RadioGroup) findViewById(R.id.unit_rg_temp);
		windGroup = (RadioGroup) findViewById(R.id.unit_rg_wind);
		pressureGroup = (RadioGroup) findViewById(R.id.unit_rg_pressure);
		
		
		// Array positions must match enum ordinals, because updateSelections checks
		// tempButtons[tempUnit.ordinal()]. UNIT_TEMP needs at least two constants, UNIT_SPEED six
		// and UNIT_PRESSURE four, or these assignments throw ArrayIndexOutOfBoundsException.
		tempButtons[0] = (RadioButton) findViewById(R.id.unit_rg_temp_centigrade) ;
		tempButtons[1] = (RadioButton) findViewById(R.id.unit_rg_temp_f) ;
		
		windButtons[0] = (RadioButton) findViewById(R.id.unit_rg_wind_beau) ;
		windButtons[1] = (RadioButton) findViewById(R.id.unit_rg_wind_km) ;
		windButtons[2] = (RadioButton) findViewById(R.id.unit_rg_wind_mile) ;
		windButtons[3] = (RadioButton) findViewById(R.id.unit_rg_wind_meter) ;
		windButtons[4] = (RadioButton) findViewById(R.id.unit_rg_wind_kt) ;
		windButtons[5] = (RadioButton) findViewById(R.id.unit_rg_wind_hk) ;
		
		pressureButtons[0] = (RadioButton) findViewById(R.id.unit_rg_pressure_hPa) ;
		pressureButtons[1] = (RadioButton) findViewById(R.id.unit_rg_pressure_mmHg) ;
		pressureButtons[2] = (RadioButton) findViewById(R.id.unit_rg_pressure_inHg) ;
		pressureButtons[3] = (RadioButton) findViewById(R.id.unit_rg_pressure_mbar) ;
		
		// The sixth wind button is made visible only for LANGUAGE.HK; for other languages its
		// visibility stays as the layout defines it.
		if (language == LANGUAGE.HK) {
			windButtons[5].setVisibility(View.VISIBLE) ;
		}
		
		// In auto mode the unit list is hidden and no buttons are checked here; otherwise the
		// stored units are checked.
		if (isAutoUnit) {
			unitSwitch.setChecked(true);
			contentLayout.setVisibility(View.GONE);
		}else{
			unitSwitch.setChecked(false);
			contentLayout.setVisibility(View.VISIBLE);
			updateSelections();
		}

	}

	@Override
	protected void initListeners() {
		unitSwitch.setOnCheckedChangeListener(new UnitSwitchListener(this));
		tempGroup.setOnCheckedChangeListener(new TempUnitCheckListener(this));
		windGroup.setOnCheckedChangeListener(new WindUnitCheckListener(this));
		pressureGroup.setOnCheckedChangeListener(new PressureUnitCheckListener(this));
		
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	public void onClick(View view) {
		if (!Util.canClick()) {
            return;
        }
		switch (view.getId()) {
			case R.id.change_setting_title_btn: {
				// The flag is written first so the read on the next line reflects it, and units
				// are saved only when defaults are off.
				Gl.setUseDefaultUnit(isAutoUnit);
				
				
				if (!Gl.isUseDefaultUnit()) {
					saveUnits();
				}
	            // Listeners get the new default flag as a string, WeatherData is marked for a city
	            // info refresh, and a CloseEvent is posted before this screen finishes.
	            EventManager.getInstance().send(EVENT_TAG.SET_UNIT_DEFAULT, Util.booleanToString(Gl.isUseDefaultUnit()));
	            Toast.makeText(this, R.string.my_setting_units_changing,
						Toast.LENGTH_SHORT).show();
	            WeatherData.needCityInfoUpdate();
	            
	            EventBus.getDefault().post(new CloseEvent());
				finish();
				break;
			}
		}
	}
	
	final void updateSelections() {
		// Reloads the units from Gl, discarding any unsaved choices held in the fields.
		tempUnit = Gl.getTempUnit();
		speedUnit = Gl.getSpeedUnit();
		pressureUnit = Gl.getPressureUnit();

		// Each group is cleared before checking, so the button at the stored unit's ordinal is the
		// only one left checked; for example, index 1 for the second UNIT_TEMP constant.
		this.tempGroup.clearCheck();
		tempButtons[tempUnit.ordinal()].setChecked(true);

		this.windGroup.clearCheck();
		windButtons[speedUnit.ordinal()].setChecked(true);

		this.pressureGroup.clearCheck();
		pressureButtons[pressureUnit.ordinal()].setChecked(true);

	}
	
	private void saveUnits() {
		Gl.setTempUnit(tempUnit);
		Gl.setSpeedUnit(speedUnit);
		Gl.setPressureUnit(pressureUnit);
	}

}
