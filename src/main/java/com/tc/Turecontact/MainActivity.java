/*
 * Shows whether caller-name announcement is on and lets the user switch it. The flag lives in the
 * "called_name_status" preference and is shown as ON or OFF with a matching background. Tapping
 * the status flips the flag, saves it, and starts or stops CallDetectService with the same intent.
 * The settings view opens CallerNameTalker. onResume reads the flag again, so a value changed
 * elsewhere shows up when the user returns.
 */
package com.tc.Turecontact;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tc.truecontact.R;

public class MainActivity extends Activity {

	Typeface boldTypeface, regularTypeface;
	SharedPreferences preferences;
	TextView btnSettings;
	TextView txtStatus;
	TextView txtLogo;
	TextView txtInfo;
	boolean callerNameStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Holo Light theme is applied only above Honeycomb, and it is set before
		// setContentView so the layout is inflated with it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		setContentView(R.layout.activity_caller_name);
		boldTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeue-Bold.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeue.ttf");
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The cached flag is kept in step with the stored value by the click handler and by
		// onResume.
		callerNameStatus = getCallerNameStatus();
		txtStatus = (TextView) findViewById(R.id.layCallNameStatus);
		txtLogo = (TextView)findViewById( R.id.adView );
		txtInfo = (TextView)findViewById( R.id.txtHeader );
		txtLogo.setTypeface(boldTypeface);
		txtInfo.setTypeface(boldTypeface);
		btnSettings = (TextView) findViewById(R.id.btnDetectOnOff);
		
		if(callerNameStatus)
        {
           txtStatus.setText("ON");
           txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
        }
        else
        {
           txtStatus.setText("OFF");
           txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);
        }
        
        txtStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CallDetectService.class);
				// The new value is saved before the service is started or stopped, so the
				// preference and the service change together on each tap.
				if(callerNameStatus) {  
	        		callerNameStatus =  false;
	        		saveBoolean("called_name_status",callerNameStatus);
	            	txtStatus.setText("OFF");
	                txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);
	                stopService(intent);
	        	} else {
	        		callerNameStatus = true;
	        		saveBoolean("called_name_status",callerNameStatus);
	            	txtStatus.setText("ON");
	                txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
	                startService(intent);
	        	}
			}
		});

		btnSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						CallerNameTalker.class);
				startActivity(intent);
			}
		});
	}

	private boolean getCallerNameStatus() {
		return preferences
				.getBoolean("called_name_status", false);
	}

	/**
	 * commit() writes synchronously, so the value is already stored when the next line runs.
	 */
	private void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reading the flag again here covers changes made while the activity was in the
		// background, such as in the settings screen.
		callerNameStatus = getCallerNameStatus();
		if(callerNameStatus)
        {
           txtStatus.setText("ON");
           txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
        }
        else
        {
           txtStatus.setText("OFF");
           txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);
        }
	}
}
