/*
 * Incoming broadcasts go through contactExists, which gives null for an unknown number, and then
 * into one of three states kept in tts and waitingText. With no engine yet, it creates one and
 * holds the text. While the engine is initialising, waitingText is non-null and new lines are
 * joined to it with a space. Once ready, text is queued with QUEUE_ADD so earlier speech is not
 * cut off.
 */
package com.tc.Turecontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsMessage;

/**
 * Speaks the sender of an incoming SMS, by contact name or else by number, and the text too while
 * "read_sms_status" is on. It has an engine of its own; what arrives before the engine is ready is
 * spoken once onInit comes.
 */
public class SMSReceiver extends BroadcastReceiver implements
		TextToSpeech.OnInitListener {

	private TextToSpeech tts;
	private String waitingText;

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		// Only the first part's address is used, since all parts of one multipart SMS share a
		// sender.
		String number = messages[0].getOriginatingAddress();
		String text = CallHelper.contactExists(context, number);
		if (text == null)
			text = number;
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"read_sms_status", false)) {
			text += " ";
			// Parts are joined with no separator, rebuilding one message that was split across
			// PDUs.
			for (SmsMessage message : messages)
				text += message.getMessageBody();
		}
		if (tts == null) {
			waitingText = text;
			tts = new TextToSpeech(context.getApplicationContext(), this);
		} else if (waitingText != null) {
			waitingText += " " + text;
		} else {
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS)
			tts.speak(waitingText, TextToSpeech.QUEUE_ADD, null);
		waitingText = null;
	}
}
