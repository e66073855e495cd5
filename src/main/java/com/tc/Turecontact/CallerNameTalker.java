/*
 * Settings screen for spoken caller and SMS announcements. The activity applies a saved light or
 * dark choice and hosts PlaceholderFragment, which inflates the layout for that choice, reads
 * switches, messages, speed and pitch from default shared preferences, and configures a
 * TextToSpeech engine. Switch changes are saved at once and either start or stop CallDetectService
 * or register or unregister an SMSReceiver. Picking a theme saves it, updates the static
 * SELECTED_THEME and replaces the fragment so its views are rebuilt. The fragment also loads
 * banner and interstitial ads into static fields that the activity's back-key handler reads.
 */
package com.tc.Turecontact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tc.truecontact.R;

import java.util.Locale;

public class CallerNameTalker extends FragmentActivity {

	/**
	 * Shared by the activity and the fragment. It is set from preferences in onCreate and from the
	 * theme dialog, and read in onCreateView and the message dialogs to pick layouts.
	 */
	public static int SELECTED_THEME;
	public static int WHITE_THEME = 0;
	public static int BLACK_THEME = 1;
	/**
	 * Order matters: index 0 is Light and 1 is Dark, matching WHITE_THEME and BLACK_THEME, so the
	 * clicked index can be saved and preselected directly.
	 */
	CharSequence[] theme_items = { "Light", "Dark" };
	SharedPreferences myPreferences;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Holo theme and the action-bar up button apply only above Honeycomb, and setTheme
		// runs before setContentView so the layout inflates with it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		setContentView(R.layout.abc_simple_dropdown_hint);
		myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Read before the fragment is created, so its onCreateView picks the saved layout.
		SELECTED_THEME = getSavedTheme();
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.btnCancel, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.caller_name, menu);
		return true;
	}

	/**
	 * Defaults to WHITE_THEME (0) when nothing has been saved yet.
	 */
	private int getSavedTheme() {
		return myPreferences.getInt("saved_theme", WHITE_THEME);
	}

	private void saveTheme(int theme) {
		SharedPreferences.Editor edit = myPreferences.edit();
		edit.putInt("saved_theme", theme);
		// commit writes before returning, so the choice is stored before the fragment is rebuilt.
		edit.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_themes) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Select Theme");
			// The current SELECTED_THEME preselects its radio item.
			alertDialog.setSingleChoiceItems(theme_items, SELECTED_THEME,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stores the clicked index itself; for example tapping Dark saves 1,
							// which getSavedTheme later returns as BLACK_THEME.
							saveTheme(which);
							if (theme_items[which].equals("Light")) {
								SELECTED_THEME = WHITE_THEME;
							} else if (theme_items[which].equals("Dark")) {
								SELECTED_THEME = BLACK_THEME;
							}
							// Replacing the fragment reruns onCreateView under the new
							// SELECTED_THEME, and the old fragment's onDestroy releases its speech
							// engine and receiver.
							getSupportFragmentManager()
									.beginTransaction()
									.setTransitionStyle(
											FragmentTransaction.TRANSIT_FRAGMENT_FADE)
									.replace(R.id.btnCancel,
											new PlaceholderFragment()).commit();
							dialog.dismiss();
						}
					});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.create().show();
		}
		// The action-bar up button behaves like Back.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		// Both handled items still fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static so that the fragment, which creates these, and the activity's onKeyDown share one
	 * instance.
	 */
	private static AdView mAdView;
	private static InterstitialAd mInterstitial;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onKeyDown expects the fragment to have assigned mInterstitial already. The ad shows only
		// once loaded, and the key is still passed on, so Back carries on as usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (mInterstitial.isLoaded()) {
				mInterstitial.show();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds every settings view, and its lifetime bounds the speech engine and the SMS receiver
	 * registration.
	 */
	public static class PlaceholderFragment extends Fragment implements
			TextToSpeech.OnInitListener {

		/**
		 * Suffixes for the status labels, for example "caller name is on".
		 */
		static String ON = "on";
		static String OFF = "off";
		CheckBox btnDetectOnOff, btnSmsOnOff, btnSMSContOnOff;
		TextView txtCallNameStatus, senderNameStatus, readSMSStatus;
		SMSReceiver saySmsReceiver;
		IntentFilter smsIntentFilter;
		TextToSpeech tts;
		View rootView;
		SharedPreferences preferences;
		RelativeLayout layCallNameStatus, laySmsStatus, layReadSmsStatus;
		LinearLayout layMsgAfter, layMsgBefore, laySpeed, layPitch,
				layShareApp, layHelp, layAbout, layTestVoice, layReview;
		EditText txtToSpeech;
		/**
		 * Multipliers handed to TextToSpeech, where 1 is the engine's normal rate or pitch; speed
		 * and pitch share these values.
		 */
		private static float RATE_NORMAL = 1, RATE_SLOW = 0.5f,
				RATE_VERY_SLOW = 0.25f, RATE_FAST = 2.0f, RATE_HIGH = 1.5f,
				RATE_VERY_HIGH = 2.0f;
		public static int SHOW_ABOUT = 1;
		String msgAfter, msgBefore;
		String[] arr_pitch, arr_speed;
		Typeface regularTypeface, condensedBlackTypeface;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// The layout follows the activity's SELECTED_THEME, and any value other than
			// BLACK_THEME gets the same layout as WHITE_THEME.
			if (SELECTED_THEME == WHITE_THEME) {
				rootView = inflater.inflate(R.layout.lay_caller_name_dark,
						container, false);
			} else if (SELECTED_THEME == BLACK_THEME) {
				rootView = inflater.inflate(R.layout.dialog_enter_message_white,
						container, false);
			} else {
				rootView = inflater.inflate(R.layout.lay_caller_name_dark,
						container, false);
			}
			// The engine is created with this fragment as its listener, so onInit sets the
			// language once it is ready, while speed and pitch below are set right away.
			tts = new TextToSpeech(getActivity(), this);
			saySmsReceiver = new SMSReceiver();
			// Filter for incoming-SMS broadcasts, used with saySmsReceiver only while the SMS
			// sender switch is on.
			smsIntentFilter = new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED");
			preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			arr_speed = getActivity().getResources().getStringArray(
					R.array.arr_speed);
			arr_pitch = getActivity().getResources().getStringArray(
					R.array.arr_pitch);
			regularTypeface = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/HelveticaNeue.ttf");
			condensedBlackTypeface = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/HelveticaNeue-CondensedBlack.ttf");
			btnDetectOnOff = (CheckBox) rootView.findViewById(R.id.btnSMSOnOff);
			btnSmsOnOff = (CheckBox) rootView.findViewById(R.id.layAbout);
			btnSMSContOnOff = (CheckBox) rootView.findViewById(R.id.route_name);
			layCallNameStatus = (RelativeLayout) rootView
					.findViewById(R.id.laySmsNameStatus);
			laySmsStatus = (RelativeLayout) rootView
					.findViewById(R.id.layHelp);
			layReadSmsStatus = (RelativeLayout) rootView
					.findViewById(R.id.title_bar);
			layMsgAfter = (LinearLayout) rootView
					.findViewById(R.id.laySmsReadStatus);
			layMsgBefore = (LinearLayout) rootView
					.findViewById(R.id.btnSMSContOnOff);
			laySpeed = (LinearLayout) rootView.findViewById(R.id.layShareApp);
			layPitch = (LinearLayout) rootView.findViewById(R.id.layReviewApp);
			layShareApp = (LinearLayout) rootView
					.findViewById(R.id.media_route_control_frame);

			layHelp = (LinearLayout) rootView.findViewById(R.id.art);
			layAbout = (LinearLayout) rootView.findViewById(R.id.play_pause);
			layTestVoice = (LinearLayout) rootView.findViewById(R.id.smsReadStatus);
			layReview = (LinearLayout) rootView.findViewById(R.id.default_control_frame);

			txtCallNameStatus = (TextView) rootView
					.findViewById(R.id.senderNameStatus);
			senderNameStatus = (TextView) rootView
					.findViewById(R.id.media_route_list);
			readSMSStatus = (TextView) rootView.findViewById(R.id.settings);
			// Assigns the activity's static ad fields; each new fragment replaces them with fresh
			// instances and new requests.
			mAdView = (AdView) rootView.findViewById(R.id.laySpeed);
			mAdView.loadAd(new AdRequest.Builder().build());
			mInterstitial = new InterstitialAd(getActivity());
			mInterstitial.setAdUnitId(getResources().getString(
					R.string.send_feedback));
			mInterstitial.loadAd(new AdRequest.Builder().build());
			txtCallNameStatus.setText("caller name is "
					+ (getCallerNameStatus() ? ON : OFF));
			// The boxes are set before setButtonEvents attaches listeners, so restoring saved
			// state fires no listener and starts no service.
			if (getCallerNameStatus()) {
				btnDetectOnOff.setChecked(true);
			} else {
				btnDetectOnOff.setChecked(false);
			}
			senderNameStatus.setText("SMS sender name is "
					+ (getSMSStatus() ? ON : OFF));
			if (getSMSStatus()) {
				btnSmsOnOff.setChecked(true);
			} else {
				btnSmsOnOff.setChecked(false);
			}
			// Registered here directly because no listener is attached yet to do it.
			if (btnSmsOnOff.isChecked()) {
				getActivity().registerReceiver(saySmsReceiver, smsIntentFilter);
			}

			readSMSStatus.setText("SMS read is "
					+ (getReadSMSStatus() ? ON : OFF));
			if (getReadSMSStatus()) {
				btnSMSContOnOff.setChecked(true);
			} else {
				btnSMSContOnOff.setChecked(false);
			}
			msgAfter = getAfterMessage();
			msgBefore = getBeforeMessage();
			// An unset speed reads entry 2. For example, an unset key gives arr_speed[2] and a
			// stored 3 gives arr_speed[3]. Labels are matched by their exact English text, and a
			// label that matches none of them leaves the engine's current rate in place.
			String selectedSpeed = arr_speed[getVoiceSpeed()];
			if (selectedSpeed.equals("Very Slow")) {
				tts.setSpeechRate(RATE_VERY_SLOW);
			} else if (selectedSpeed.equals("Slow")) {
				tts.setSpeechRate(RATE_SLOW);
			} else if (selectedSpeed.equals("Normal")) {
				tts.setSpeechRate(RATE_NORMAL);
			} else if (selectedSpeed.equals("Fast")) {
				tts.setSpeechRate(RATE_FAST);
			}

			// Pitch uses the same default of entry 2. It also reuses the RATE_*
			// multipliers, so "Very Slow" gives a pitch of 0.25 and "Very High" gives 2.0.
			String selectedPitch = arr_pitch[getVoicePitch()];
			if (selectedPitch.equals("Very Slow")) {
				tts.setPitch(RATE_VERY_SLOW);
			} else if (selectedPitch.equals("Slow")) {
				tts.setPitch(RATE_SLOW);
			} else if (selectedPitch.equals("Normal")) {
				tts.setPitch(RATE_NORMAL);
			} else if (selectedPitch.equals("High")) {
				tts.setPitch(RATE_HIGH);
			} else if (selectedPitch.equals("Very High")) {
				tts.setPitch(RATE_VERY_HIGH);
			}
			// Listeners go on last, after all views and saved values are in place.
			setButtonEvents();
			setListItemClicks();
			return rootView;
		}

		/**
		 * Each switch saves its new state at once and updates its status label.
		 */
		private void setButtonEvents() {

			btnDetectOnOff
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Intent intent = new Intent(getActivity(),
									CallDetectService.class);
							// The state is saved before the service is started or stopped.
							saveStatus("called_name_status", isChecked);
							Log.e("true caller", "Button checked called");
							txtCallNameStatus.setText("caller name is "
									+ (isChecked ? ON : OFF));
							// Checked starts and unchecked stops; the same intent names
							// CallDetectService in both cases.
							if (isChecked) {
								getActivity().startService(intent);
							} else {
								getActivity().stopService(intent);
							}
						}
					});

			btnSmsOnOff
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							senderNameStatus.setText("SMS sender name is "
									+ (isChecked ? ON : OFF));
							saveStatus("sms_name_status", isChecked);
							// Keeps the receiver registered exactly while the box is checked,
							// which onDestroy relies on when it unregisters.
							if (isChecked) {
								getActivity().registerReceiver(saySmsReceiver,
										smsIntentFilter);
							} else {
								getActivity().unregisterReceiver(saySmsReceiver);
							}
						}
					});
			btnSMSContOnOff
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							readSMSStatus.setText("SMS read is "
									+ (isChecked ? ON : OFF));
							// Only saved; no receiver or service is touched for this switch.
							saveStatus("read_sms_status", isChecked);
						}
					});
		}

		/**
		 * Row taps flip the matching checkbox, which fires the switch listeners above, so a row
		 * and its box act the same.
		 */
		private void setListItemClicks() {
			layCallNameStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = !btnDetectOnOff.isChecked();
					btnDetectOnOff.setChecked(isChecked);
				}
			});
			laySmsStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = !btnSmsOnOff.isChecked();
					btnSmsOnOff.setChecked(isChecked);
					// The read-SMS row's enabled state follows the new sender state, but only when
					// the change comes through this row.
					layReadSmsStatus.setEnabled(isChecked);
				}
			});
			layReadSmsStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = !btnSMSContOnOff.isChecked();
					btnSMSContOnOff.setChecked(isChecked);
				}
			});
			// Both message dialogs share one layout and view ids; only the preference key and the
			// cached field differ.
			layMsgAfter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(getActivity(),
							android.R.style.Theme_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = getActivity()
							.getLayoutInflater();
					View view;
					if (SELECTED_THEME == WHITE_THEME) {
						view = inflater.inflate(R.layout.dialog_enter_message,
								null);
					} else {
						view = inflater
								.inflate(R.layout.dialog_about_app, null);
					}
					dialog.setContentView(view);

					Button btnOk = (Button) view.findViewById(R.id.layMsgBefore);
					Button btnCancel = (Button) view.findViewById(R.id.layTestVoice);
					final EditText editMessage = (EditText) view
							.findViewById(R.id.layMsgAfter);
					// Prefilled from msgAfter, which OK keeps in step with the saved value, so
					// reopening shows the last saved text.
					editMessage.setText(msgAfter);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// OK saves and caches the text; Cancel only closes, so unsaved edits
							// are dropped.
							saveString("AfterMessage", editMessage.getText()
									.toString());
							msgAfter = editMessage.getText().toString();
							dialog.dismiss();
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			// Same dialog as above, bound to BeforeMessage and msgBefore.
			layMsgBefore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(getActivity(),
							android.R.style.Theme_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = getActivity()
							.getLayoutInflater();
					View view;
					if (SELECTED_THEME == WHITE_THEME) {
						view = inflater.inflate(R.layout.dialog_enter_message,
								null);
					} else {
						view = inflater
								.inflate(R.layout.dialog_about_app, null);
					}
					dialog.setContentView(view);

					Button btnOk = (Button) view.findViewById(R.id.layMsgBefore);
					Button btnCancel = (Button) view.findViewById(R.id.layTestVoice);
					final EditText editMessage = (EditText) view
							.findViewById(R.id.layMsgAfter);
					editMessage.setText(msgBefore);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							saveString("BeforeMessage", editMessage.getText()
									.toString());
							msgBefore = editMessage.getText().toString();
							dialog.dismiss();
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
			laySpeed.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
					alertDialog.setTitle("Set Voice Speed");
					// Preselects the saved index, since the stored value is the list position and
					// not the label.
					alertDialog.setSingleChoiceItems(arr_speed,
							getVoiceSpeed(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											getActivity(),
											"Voice speed set to : "
													+ arr_speed[which],
											Toast.LENGTH_SHORT).show();
									// The position is saved; for example picking position 3 saves
									// 3, which onCreateView later maps through arr_speed[3] again.
									saveInt("voice_speed", which);
									String speed = arr_speed[which];
									// Labels are matched by exact text, as in onCreateView, and an
									// unmatched label leaves the current rate.
									if (speed.equals("Very Slow")) {
										tts.setSpeechRate(RATE_VERY_SLOW);
									} else if (speed.equals("Slow")) {
										tts.setSpeechRate(RATE_SLOW);
									} else if (speed.equals("Normal")) {
										tts.setSpeechRate(RATE_NORMAL);
									} else if (speed.equals("Fast")) {
										tts.setSpeechRate(RATE_FAST);
									}
									// Switching the box off and back on runs its listener twice,
									// stopping and then starting CallDetectService after the new
									// speed is set.
									if (btnDetectOnOff.isChecked()) {
										btnDetectOnOff.setChecked(false);
										btnDetectOnOff.setChecked(true);
									}
									dialog.dismiss();
								}
							});
					alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}
			});
			layPitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
					alertDialog.setTitle("Set Voice Pitch");
					alertDialog.setSingleChoiceItems(arr_pitch,
							getVoicePitch(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(
											getActivity(),
											"Voice pitch set to : "
													+ arr_pitch[which],
											Toast.LENGTH_SHORT).show();
									// Saved by position, just like speed, under its own key.
									saveInt("voice_pitch", which);
									String pitch = arr_pitch[which];
									if (pitch.equals("Very Slow")) {
										tts.setPitch(RATE_VERY_SLOW);
									} else if (pitch.equals("Slow")) {
										tts.setPitch(RATE_SLOW);
									} else if (pitch.equals("Normal")) {
										tts.setPitch(RATE_NORMAL);
									} else if (pitch.equals("High")) {
										tts.setPitch(RATE_HIGH);
									} else if (pitch.equals("Very High")) {
										tts.setPitch(RATE_VERY_HIGH);
									}
									// Same off-and-on toggle as for speed, restarting
									// CallDetectService after the pitch changes.
									if (btnDetectOnOff.isChecked()) {
										btnDetectOnOff.setChecked(false);
										btnDetectOnOff.setChecked(true);
									}
									dialog.dismiss();
								}
							});
					alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}
			});
			layShareApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shares a store link built from this app's package name as plain text.
					final String appPackageName = getActivity()
							.getPackageName();
					String shareLink = "https://play.google.com/store/apps/details?id="
							+ appPackageName;

					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "true caller App\n"
							+ shareLink);
					sendIntent.setType("text/plain");
					// The send intent is started directly, without a chooser.
					startActivity(sendIntent);
				}
			});
			layReview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the same store link built from the package name for viewing instead of
					// sharing.
					final String appPackageName = getActivity().getPackageName();
					String shareLink = "https://play.google.com/store/apps/details?id="+appPackageName;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(shareLink));
					startActivity(intent);
				}
			});
			layHelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
					// The help text comes from a string resource, and OK only dismisses.
					alertDialog.setMessage(getResources().getString(
							R.string.common_signin_button_text));
					alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}
			});
			layAbout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(getActivity());
					// The title feature is requested before setContentView, as a window needs
					// features set before content is added.
					dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

					LayoutInflater inflater = getActivity()
							.getLayoutInflater();
					View view = inflater.inflate(R.layout.activity_splash, null);
					TextView txtFeedBack = (TextView) view
							.findViewById(R.id.callNameStatus);
					// The feedback text in the about view opens a mail compose screen with the
					// recipient and subject filled in and an empty body.
					txtFeedBack.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							sendIntent.setType("plain/text");
							sendIntent.setData(Uri
									.parse("feedback@mail.example"));
							// setClassName aims the intent at one specific mail app's compose
							// activity rather than letting the system choose.
							sendIntent.setClassName("com.google.android.gm",
									"com.google.android.gm.ComposeActivityGmail");
							sendIntent.putExtra(Intent.EXTRA_EMAIL,
									new String[] { "feedback@mail.example" });
							sendIntent.putExtra(Intent.EXTRA_SUBJECT,
									"true caller Feedback");
							sendIntent.putExtra(Intent.EXTRA_TEXT, "");
							startActivity(sendIntent);
						}
					});
					dialog.setContentView(view);
					WindowManager.LayoutParams params = dialog.getWindow()
							.getAttributes();
					// Set after setContentView so the dialog spans the screen width and wraps its
					// height.
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dialog.getWindow().setAttributes(params);
					dialog.show();
				}
			});

			layTestVoice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds a sample announcement from the before message, a sample name and the
					// after message; with both messages unset only the name is spoken.
					String text = getBeforeMessage() + " Alex Morgan "
							+ getAfterMessage();
					// QUEUE_ADD appends to anything already being spoken instead of cutting it
					// off.
					tts.speak(text, TextToSpeech.QUEUE_ADD, null);
				}
			});
		}

		/**
		 * Walks the view tree depth-first and applies regularTypeface to every text view. Any
		 * exception ends the walk silently.
		 */
		private void overrideFonts(final Context context, final View v) {
			try {
				if (v instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) v;
					for (int i = 0; i < vg.getChildCount(); i++) {
						View child = vg.getChildAt(i);
						overrideFonts(context, child);
					}
				} else if (v instanceof TextView) {
					((TextView) v).setTypeface(regularTypeface);
				} else if (v instanceof EditText) {
					((EditText) v).setTypeface(regularTypeface);
				}
			} catch (Exception e) {
				// ignore
			}
		}

		/**
		 * Each status getter defaults to false, so every switch starts off on first run.
		 */
		private boolean getCallerNameStatus() {
			return preferences.getBoolean("called_name_status", false);
		}

		private boolean getSMSStatus() {
			return preferences.getBoolean("sms_name_status", false);
		}

		private boolean getReadSMSStatus() {
			return preferences.getBoolean("read_sms_status", false);
		}

		/**
		 * Both messages default to empty text.
		 */
		private String getAfterMessage() {
			return preferences.getString("AfterMessage", "");
		}

		private String getBeforeMessage() {
			return preferences.getString("BeforeMessage", "");
		}

		/**
		 * An unset key reads entry 2 (see onCreateView).
		 */
		private int getVoiceSpeed() {
			return preferences.getInt("voice_speed", 2);
		}

		/**
		 * An unset key reads entry 2, as with speed.
		 */
		private int getVoicePitch() {
			return preferences.getInt("voice_pitch", 2);
		}

		/**
		 * Each save helper writes one key and commits it before returning.
		 */
		private void saveStatus(String KEY, boolean value) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(KEY, value);
			edit.commit();
		}

		private void saveInt(String KEY, int value) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(KEY, value);
			edit.commit();
		}

		private void saveString(String KEY, String value) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(KEY, value);
			edit.commit();
		}

		@Override
		public void onInit(int status) {
			// The device's default locale is set only after a successful init; a missing or
			// unsupported language is only logged.
			if (status == TextToSpeech.SUCCESS) {

				int result = tts.setLanguage(Locale.getDefault());

				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					Log.e("TextToSpeechActivity",
							"This language is not supported");
				}
			}
		}

		/**
		 * Each fragment owns its own engine and SMS receiver. Releasing them here frees them when
		 * the theme change replaces the fragment or the screen closes.
		 */
		@Override
		public void onDestroy() {
			// Don't forget to shutdown tts!
			if (tts != null) {
				tts.stop();
				tts.shutdown();
			}
			// Follows the same checked-box rule that governs registration, so only a registered
			// receiver is unregistered.
			if (btnSmsOnOff.isChecked()) {
				getActivity().unregisterReceiver(saySmsReceiver);
			}
			super.onDestroy();
		}
	}
}
