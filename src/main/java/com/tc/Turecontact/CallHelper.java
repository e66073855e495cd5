/*
 * Speaks the name of an incoming caller aloud, again and again, while the phone rings. The
 * constructor reads the preferences, creates the TextToSpeech engine and turns the stored speed
 * and pitch indexes into engine settings. start() registers the call-state listener and the
 * broadcast receivers, and stop() undoes the same registrations and shuts the engine down, so
 * stop() needs an earlier start(). When the phone rings, the listener looks the number up in the
 * contacts and starts a thread that repeats the announcement every five seconds. That thread runs
 * until idle, off-hook or stop() interrupts it through the shared myThread field.
 */
package com.tc.Turecontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tc.truecontact.R;

import java.util.Locale;

public class CallHelper {

	private TelephonyManager tm;
	private Context ctx;
	private CallStateListener callStateListener;
	private OutgoingReceiver outgoingReceiver;
	private SMSReceiver smsReceiver;
	private SharedPreferences preferences;
	/**
	 * The engine is static, so each new CallHelper replaces the one its predecessors used, and
	 * stop() shuts down whichever engine is current.
	 */
	public static TextToSpeech tts;
	/**
	 * Both flags are read once, in the constructor, so start() and stop() test the same
	 * smsNameStatus value even if the preference changes between the two calls.
	 */
	boolean smsNameStatus, smsReadStatus;
	/**
	 * The labels come from resources and are indexed by the stored voice_speed and voice_pitch
	 * integers.
	 */
	String[] arr_speed, arr_pitch;

	/**
	 * These are multipliers on the engine's default, where 1.0 is the normal speed or pitch.
	 */
	private static float RATE_NORMAL = 1.0f;
	private static float RATE_SLOW = 0.5f;
	private static float RATE_VERY_SLOW = 0.25f;

	private static float RATE_FAST = 2.00f;
	private static float RATE_HIGH = 1.5f;
	private static float RATE_VERY_HIGH = 2.00f;

	private static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			String displayName = null;
			switch (state) {
			// Idle and off-hook are handled the same way: the announcement thread is interrupted and
			// the speech stops.
			case TelephonyManager.CALL_STATE_IDLE:
				if (myThread != null) {
					try {
						myThread.interrupt();
						tts.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// app is out of call
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (myThread != null) {
					try {
						myThread.interrupt();
						tts.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				// A number with no matching contact gives null, and RepeatThread then speaks "NO
				// NUMBER" between the two messages.
				displayName = contactExists(ctx, incomingNumber);
				// Each ringing state creates a new thread and replaces the reference that idle,
				// off-hook and stop() interrupt.
				myThread = new Thread(new RepeatThread(displayName));
				try {
					myThread.start();
				} catch (Exception e) {

				}

				break;
			}
		}
	}

	/**
	 * Holds the announcement thread for the latest ringing state and stays null until the first
	 * ring.
	 */
	Thread myThread = null;

	/**
	 * Looks the number up through the PhoneLookup filter URI, with the number URI-encoded. It
	 * returns the display name of the first matching row, or null when nothing matches, and the
	 * cursor is closed in the finally block on both paths.
	 */
	public static String contactExists(Context context, String number) {/// number is
																	/// the phone number
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cur = context.getContentResolver().query(lookupUri,
				mPhoneNumberProjection, null, null, null);
		try {
			// When several contacts share the number, only the first row's name is used.
			if (cur.moveToFirst()) {
				return cur.getString(cur
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	/**
	 * Loops announce, wait five seconds and announce again until the thread is interrupted; the
	 * text is built fresh each round from the current message preferences.
	 */
	private class RepeatThread implements Runnable {
		private String contactName;

		public RepeatThread(String name) {
			contactName = name;
		}

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				// Announce the caller
				if (contactName != null) {
					String text = getBeforeMessage() + " " + contactName + " "
							+ getAfterMessage();
					// QUEUE_FLUSH drops any speech still queued, so each round replaces the last
					// one instead of stacking up behind it.
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
				} else {
					String text = getBeforeMessage() + " NO NUMBER "
							+ getAfterMessage();
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
				}

				// Wait before repeating the announcement. An interrupt during the wait sets the
				// flag again, since the exception clears it.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * All state is set here, but nothing listens for calls until start() is called.
	 */
	public CallHelper(Context context) {
		ctx = context;
        arr_speed = ctx.getResources().getStringArray(R.array.arr_speed);
        arr_pitch = ctx.getResources().getStringArray(R.array.arr_pitch);
		callStateListener = new CallStateListener();
		outgoingReceiver = new OutgoingReceiver();
		smsReceiver = new SMSReceiver();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		smsNameStatus = getSMSStatus();
		smsReadStatus = getReadSMSStatus();
		tts = new TextToSpeech(context, new MyTTSListener());

		// An unset key reads index 2. For example, voice_speed unset reads arr_speed[2].
        String speed = arr_speed[getVoiceSpeed()];
        // A label that matches none of these leaves the engine's default rate in place; for
        // example, if arr_speed[2] is "Normal", an unset preference gives a rate of 1.0.
        if(speed.equals("Very Slow"))
        	tts.setSpeechRate(RATE_VERY_SLOW);
        else if(speed.equals("Slow"))
        	tts.setSpeechRate(RATE_SLOW);
        else if(speed.equals("Normal"))
        	tts.setSpeechRate(RATE_NORMAL);
        else if(speed.equals("Fast"))
        	tts.setSpeechRate(RATE_FAST);
        
        String pitch = arr_pitch[getVoicePitch()];
        // Pitch reuses the rate constants, so "High" gives 1.5 and "Very High" gives 2.0.
        if(pitch.equals("Very Slow"))
        	tts.setPitch(RATE_VERY_SLOW);
        else if(pitch.equals("Slow"))
        	tts.setPitch(RATE_SLOW);
        else if(pitch.equals("Normal"))
        	tts.setPitch(RATE_NORMAL);
        else if(pitch.equals("High"))
        	tts.setPitch(RATE_HIGH);
        else if(pitch.equals("Very High"))
        	tts.setPitch(RATE_VERY_HIGH);
        
	}

	/**
	 * onInit runs after the constructor has returned and sets US English; if that language is
	 * missing or unsupported, it only logs the error.
	 */
	private class MyTTSListener implements TextToSpeech.OnInitListener {
		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				int result = tts.setLanguage(Locale.US);
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("TextToSpeechActivity",
							"This language is not supported");
				}
			}
		}
	}

	private boolean getCallerNameStatus() {
		return preferences
				.getBoolean("called_name_status", false);
	}

	private boolean getSMSStatus() {
		return preferences.getBoolean("sms_name_status", false);
	}

	private boolean getReadSMSStatus() {
		return preferences.getBoolean("read_sms_status", false);
	}

	/**
	 * The empty default means an unset message adds only the spacing around the name.
	 */
	private String getAfterMessage() {
		return preferences.getString("AfterMessage", "");
	}

	private String getBeforeMessage() {
		return preferences.getString("BeforeMessage", "");
	}

	private int getVoiceSpeed() {
		return preferences.getInt("voice_speed", 2);
	}
	
	private int getVoicePitch() {
		return preferences.getInt("voice_pitch", 2);
	}

	public class OutgoingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * The SMS receiver is registered only when smsNameStatus was true at construction.
	 */
	public void start() {
		tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);
		ctx.registerReceiver(outgoingReceiver, intentFilter);
		if (smsNameStatus) {
			ctx.registerReceiver(smsReceiver, new IntentFilter(SMS_RECEIVED));
		}
	}

	/**
	 * Registrations are undone in the same order and on the same flag that start() used;
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	public void stop() {
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		ctx.unregisterReceiver(outgoingReceiver);
		if (smsNameStatus) {
			ctx.unregisterReceiver(smsReceiver);
		}
		if (myThread != null) {
			myThread.interrupt();
		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}
}
