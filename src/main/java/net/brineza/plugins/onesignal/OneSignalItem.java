/*
 * Bridges the OneSignal push SDK to native code identified by the nativeRef passed to the
 * constructor. The constructor initializes the SDK with this object as both the opened and
 * received handler, and fixes how notifications appear while the app is in focus. Tag,
 * subscription, sound and vibration calls go straight to the SDK. Asynchronous results (tags, ids,
 * post responses, received or opened notifications) return through the static native methods with
 * m_nativeRef. The nested NotificationExtender rewrites notifications whose body is JSON with a
 * "loc-key" into text from string resources.
 */
package net.brineza.plugins.onesignal;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import net.brineza.plugins.AbstractPluginItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalItem extends AbstractPluginItem implements OneSignal.NotificationOpenedHandler, OneSignal.NotificationReceivedHandler {
	/**
	 * Chosen once in the constructor; notificationReceived reads it to decide whether native code
	 * must be told directly.
	 */
	private OneSignal.OSInFocusDisplayOption m_displayOption;
	
	public OneSignalItem(long nativeRef, String googleProjectNumber, String oneSignalAppId, boolean notificationWhenActive, boolean inAppAlertNotification) {
		super(nativeRef);
		log("Init Java OneSignal item...");
		OneSignal.init(getActivity(),
				googleProjectNumber,
				oneSignalAppId,
				this,
				this);
		
		// inAppAlertNotification wins over notificationWhenActive: true for both gives InAppAlert,
		// false for both gives None, so the SDK shows nothing while the app is in focus.
		if(inAppAlertNotification) {
			m_displayOption = OneSignal.OSInFocusDisplayOption.InAppAlert;
		} else if(notificationWhenActive) {
			m_displayOption = OneSignal.OSInFocusDisplayOption.Notification;
		} else {
			m_displayOption = OneSignal.OSInFocusDisplayOption.None;
		}
		OneSignal.setInFocusDisplaying(m_displayOption);
	}
    
    public static void updateLogLevel(int logLevel) {
        // Only the logcat level follows the argument; the visual level is always NONE.
        OneSignal.setLogLevel(getLogLevel(logLevel), OneSignal.LOG_LEVEL.NONE);		
    }
    
    /**
     * Maps 0 to 6 onto NONE through VERBOSE; out-of-range values are clamped, so -3 gives NONE and
     * 9 gives VERBOSE.
     */
    private static OneSignal.LOG_LEVEL getLogLevel(int logLevel) {
        OneSignal.LOG_LEVEL notifyLevel;
		switch(logLevel) {
			case 0:
				notifyLevel = OneSignal.LOG_LEVEL.NONE;
				break;
			case 1:
				notifyLevel = OneSignal.LOG_LEVEL.FATAL;
				break;
			case 2:
				notifyLevel = OneSignal.LOG_LEVEL.ERROR;
				break;
			case 3:
				notifyLevel = OneSignal.LOG_LEVEL.WARN;
				break;
			case 4:
				notifyLevel = OneSignal.LOG_LEVEL.INFO;
				break;
			case 5:
				notifyLevel = OneSignal.LOG_LEVEL.DEBUG;
				break;
			case 6:
				notifyLevel = OneSignal.LOG_LEVEL.VERBOSE;
				break;
			default:
				if(logLevel < 0) {
					notifyLevel = OneSignal.LOG_LEVEL.NONE;
				} else {
					notifyLevel = OneSignal.LOG_LEVEL.VERBOSE;
				}
		}
		return notifyLevel;
    }
    
    public void clearNotifications() {
        OneSignal.clearOneSignalNotifications();
    }

	// NOTIFY

	public void sendTag(String key, String value) {
		OneSignal.sendTag(key, value);
	}
	
	public void sendTags(String tags) {
		OneSignal.sendTags(tags);
	}
	
	public void getTags() {
		OneSignal.getTags(new OneSignal.GetTagsHandler() {
			@Override
			public void tagsAvailable(JSONObject tags) {
				// null when no tags are stored, reported as no tags
				tagsReceived(m_nativeRef,tags == null ? "{}" : tags.toString());
			}
		});
	}
	
	public void deleteTag(String key) {
		OneSignal.deleteTag(key);
	}
	
	public void deleteTags(String tags) {
		OneSignal.deleteTags(tags);
	}
	
	// remove all existing tags, then set the given channels as tags
	public void updateChannels(final String[] channels) {
		// Tags arrive asynchronously, so the delete and resend run later inside the callback,
		// after this method has returned.
		OneSignal.getTags(new OneSignal.GetTagsHandler() {
			@Override
			public void tagsAvailable(JSONObject jsonObject) {
				if(jsonObject != null && jsonObject.length() > 0) {
					// The key names are sent as a JSON array string, so {"news":1,"sport":1}
					// deletes ["news","sport"], clearing every stored tag.
					OneSignal.deleteTags(jsonObject.names().toString());
				}
				JSONObject chInstall = new JSONObject();
				for(String c: channels) {
					try {
						// Each channel becomes a tag with value 1, so ["news"] is sent as
						// {"news":1}; a channel that cannot be added is printed and skipped while
						// the rest are still sent.
						chInstall.put(c, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				OneSignal.sendTags(chInstall);
			}
		});
	}

	public void idsAvailable() {
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				// Qualified with the class name because an unqualified call would resolve to this
				// anonymous handler's own two-argument idsAvailable and not compile.
				OneSignalItem.idsAvailable(m_nativeRef, userId, registrationId); 
			}
		});
	}
	
	public void enableSound(boolean enableSound) {
		OneSignal.enableSound(enableSound);
	}
	
	public void enableVibrate(boolean enableVibrate) {
		OneSignal.enableVibrate(enableVibrate);
	}
	
	public void setSubscription(boolean enable) {
		OneSignal.setSubscription(enable);
	}
	
	public void postNotification(String json) {
		OneSignal.postNotification(json, new OneSignal.PostNotificationResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// Success and failure both forward the SDK's JSON response text; only the boolean
				// tells native code which case it was.
				postNotificationSent(m_nativeRef, true, response.toString());
			}

			@Override
			public void onFailure(JSONObject response) {
				postNotificationSent(m_nativeRef, false, response.toString());
			}
		});
	}

	public void promptLocation() {
		OneSignal.promptLocation();
	}
	
	/**
	 * Every opened notification is forwarded, whatever the focus state when it arrived; missing
	 * additional data is passed as null.
	 */
	@Override
	public void notificationOpened(OSNotificationOpenResult result) {
		OSNotification osNotification = result.notification;
		String message = osNotification.payload.body;
		String data = (osNotification.payload.additionalData == null) ? null : osNotification.payload.additionalData.toString();
		boolean isActive = osNotification.isAppInFocus;
		pushNotificationReceived(m_nativeRef, message, data, isActive);
	}
	
	/**
	 * Forwards only when the app is in focus and the mode is None, i.e. when the SDK itself shows
	 * nothing; in the other modes native code hears of it only once it is opened.
	 */
	@Override
    public void notificationReceived(OSNotification notification) {
		String message = notification.payload.body;
		String data = (notification.payload.additionalData == null) ? null : notification.payload.additionalData.toString();
		boolean isActive = notification.isAppInFocus;
		boolean showNotification = (m_displayOption == OneSignal.OSInFocusDisplayOption.None);
		if(isActive && showNotification) {
			pushNotificationReceived(m_nativeRef, message, data, isActive);
		}		
	}
	
    public static native void pushNotificationReceived(long nativeClassRef, String message, String data, boolean isActive);

    public static native void postNotificationSent(long nativeClassRef, boolean success, String response);

	public static native void tagsReceived(long nativeClassRef, String tags);

	public static native void idsAvailable(long nativeClassRef, String userId, String registrationId);

	/**
	 * A body such as {"loc-key":"msg_score","loc-args":["5"]} is shown with the text of the string
	 * resource msg_score, formatted with the arguments.
	 */
	public static class NotificationExtender extends NotificationExtenderService {
		protected final String LOG_TAG = getClass().getSimpleName();

		// returns null if no string resource with this name exists
		private static String getLocalizedString(Context context, String name) {
			// With a null context the name is returned unchanged; with a context, a name without a
			// string resource yields null.
			String nativeStr = name;
			if(context != null) {
				String pkgName = context.getPackageName();
				int resId = context.getResources().getIdentifier(name, "string", pkgName);
				if (resId != 0) {
					nativeStr = context.getString(resId);
				} else {
					nativeStr = null;
				}
			}
			return nativeStr;
		}

		/**
		 * Returning true reports that this method displayed the notification itself; a body that
		 * is empty, not a JSON object, lacking "loc-key" or holding unreadable loc-args returns
		 * false.
		 */
		@Override
		protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
			OSNotificationPayload payload = receivedResult.payload;
			if(payload.body != null && payload.body.length() > 0) {
				try {
					JSONObject bodyData = new JSONObject(payload.body);
					if(bodyData.has("loc-key")) {
						final String message = bodyData.getString("loc-key");
						JSONArray jsonParams = bodyData.has("loc-args") ? bodyData.getJSONArray("loc-args") : null;
						final List<String> params = new ArrayList<>();
						if(jsonParams != null) {
							for (int p = 0; p < jsonParams.length(); p++) {
								params.add(jsonParams.getString(p));
							}
						}
						OverrideSettings overrideSettings = new OverrideSettings();
						overrideSettings.extender = new NotificationCompat.Extender() {
							// Runs when the notification is built; if the key has no resource the
							// builder is returned unchanged.
							@Override
							public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
								if(message != null && message.length() > 0) {
									String localizedStr = getLocalizedString(getApplicationContext(), message);
									if(localizedStr != null) {
										if (params.size() > 0) {
											// Formats only when arguments exist, e.g. "%s points"
											// with ["5"] becomes "5 points"; otherwise the
											// resource text is used as is.
											localizedStr = String.format(localizedStr, params.toArray());
										}
										builder.setTicker(localizedStr);
										builder.setContentText(localizedStr);
										builder.setStyle(new NotificationCompat.BigTextStyle()
												.bigText(localizedStr));
									}
								}
								return builder;
							}
						};
						displayNotification(overrideSettings);
						return true;
					}
				} catch (JSONException e) {
				}
			}
			return false;
		}
	}
}
