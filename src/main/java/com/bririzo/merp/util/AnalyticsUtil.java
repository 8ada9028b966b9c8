/*
 * Routes logs, events and errors to Logcat, a Google Analytics tracker and Firebase Crashlytics
 * and Analytics through one eagerly built shared instance, and keeps the user's consent in default
 * SharedPreferences. init must run first: it stores the context that every preference read uses,
 * builds the tracker and exception reporter, then installs this object as the default uncaught
 * exception handler, chaining to the handler that was there before. Tracker hits are sent only
 * when isAnalyticsEnabled returns true, while Logcat output and Crashlytics log calls happen
 * regardless.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.Base64;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.util.DialogUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class is responsible for all analytics or error logging
 */
public class AnalyticsUtil implements Thread.UncaughtExceptionHandler {
	/**
	 * Written together with USE_FIREBASE_KEY by the consent dialog; askToUseAnalytics skips the
	 * dialog only when both keys exist.
	 */
	private static final String USE_ANALYTICS_KEY = "com.bririzo.merp.util.AnalyticsUtil#USE_ANALYTICS_KEY";
	public static final String USE_FIREBASE_KEY = "com.bririzo.merp.util.AnalyticsUtil#USE_FIREBASE_KEY";
	public static final String VENTOR_URL = "https://company.example/about/?utm_source=merp&utm_medium=applink&utm_campaign=aboutmenu";
	public static final String ODOO_VERSION_CRASHLYTICS_KEY = "ODOO_VERSION";

	private static final AnalyticsUtil SHARED_INSTANCE = new AnalyticsUtil();

	// Events
	public static final String CATEGORY_PURCHASE = "PURCHASE";

	public static final String ACTION_LOGIN = "Login";
	public static final String ACTION_LOGOUT = "Logout";
	public static final String ACTION_VIEW_RECORD = "View Record";
	public static final String ACTION_EDIT_RECORD = "Edit Record";
	public static final String ACTION_DELETE_RECORD = "Delete Record";

	// Security ----
	public static final String CATEGORY_SECURITY = "SECURITY";
	public static final String EVENT_INVALID_SIGNATURE = "INVALID_SIGNATURE";

	// Barcode scanning ----
	public static final String CATEGORY_EMDK = "EMDK";

	// API calls ----
	public static final String CATEGORY_API = "API";
	// API calls errors ----
	public static final String CATEGORY_API_ERROR = "API_ERROR";
	// Unhandled API calls ----
	public static final String CATEGORY_UNHANDLED = "UNHANDLED_API";

	// Other behavior or flows
	public static final String CATEGORY_BEHAVIOR = "BEHAVIOR";
	private FirebaseAnalytics mFirebaseAnalytics;

	private Context mApplicationContext;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Tracker mGATracker;
	private ExceptionReporter mGAExceptionHandler;

	/**
	 * Shared analytics instance
	 * @return AnalyticsUtil
	 */
	public static AnalyticsUtil shared() {
		return SHARED_INSTANCE;
	}

	/**
	 * Initialise analytics tools
	 * @param context Context
	 */
	public void init(Context context) {
		// The context is stored before setupGA, which needs it, and the tracker and reporter are
		// built before this object becomes the default handler, so uncaughtException can use them.
		mApplicationContext = context;
		// Init GA
		setupGA();
		// Setup uncaught exception handler
		setupUncaughtExceptionHandler();
	}

	/**
	 * Is analytics enabled. The settings screen changes the choice under USE_FIREBASE_KEY, so that
	 * key is the one read.
	 * @return boolean
	 */
	public boolean isAnalyticsEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getBoolean(USE_FIREBASE_KEY, false);
	}

	/**
	 * Applies any stored choice to Crashlytics and Firebase Analytics first, then either runs the
	 * callback at once or asks the user. For example, with checkCondition true and both keys
	 * stored, no dialog appears; with checkCondition false, the dialog always appears. Either
	 * button stores the answer under both keys, switches collection on or off, then runs the
	 * callback, which may be null.
	 */
	public void askToUseAnalytics(Activity activity, final Runnable runnable, boolean checkCondition) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		if (prefs.contains(USE_FIREBASE_KEY)) {
			if (prefs.getBoolean(USE_FIREBASE_KEY, false)) {
				enableFabric();
			} else {
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
				FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(false);
			}
		}
		if (checkCondition && prefs.contains(USE_ANALYTICS_KEY) && prefs.contains(USE_FIREBASE_KEY)) {
			if (runnable != null) {
				runnable.run();
			}
			return;
		}

		SpannableString usingAnalyticsString = new SpannableString(activity.getString(R.string.message_use_firabase));
		// Marks every kind of link Linkify recognises in the message text.
		Linkify.addLinks(usingAnalyticsString, Linkify.ALL);

		final String acceptText = "<b>" + activity.getString(R.string.gdpr_dialog_i_agree_button) + "</b>";
		final String declineText = activity.getString(R.string.gdpr_dialog_no_thanks_button);
		DialogUtil.confirmDialog(activity)
			.setTitle(R.string.title_use_analytics)
			.setMessage(usingAnalyticsString)
			.setOkAction(acceptText, () -> {
				prefs.edit().putBoolean(USE_ANALYTICS_KEY, true).apply();
				prefs.edit().putBoolean(USE_FIREBASE_KEY, true).apply();
				enableFabric();
				if (runnable != null) {
					runnable.run();
				}
			})
			.setNegativeAction(declineText, () -> {
				prefs.edit().putBoolean(USE_ANALYTICS_KEY, false).apply();
				prefs.edit().putBoolean(USE_FIREBASE_KEY, false).apply();
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
				FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(false);
				if (runnable != null) {
					runnable.run();
				}
			})
			.show();
	}

	/**
	 * Keeps the FirebaseAnalytics instance, so getFirebaseAnalytics returns null until this has
	 * run.
	 */
	private void enableFabric() {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mApplicationContext);
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		setOdooVersionKey();
	}

	public void setOdooVersionKey() {
		// Adds the server series from ErpService as a custom Crashlytics key; a null series is
		// skipped, and a failure inside setCustomKey is logged instead of thrown.
		final String version = ErpService.getInstance().getVersionInfoSilent().getServerSerie();
		if (version != null) {
			try {
				FirebaseCrashlytics.getInstance().setCustomKey(ODOO_VERSION_CRASHLYTICS_KEY, version);
			} catch (Throwable t) {
				shared().logError("Error while set odoo version key", t);
			}
		}
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		return mFirebaseAnalytics;
	}

	public void setupGA() {
		// The ExceptionReporter built below gets no previous handler, so passing exceptions on to
		// the old default handler is done in uncaughtException.
		mGATracker = GoogleAnalytics.getInstance(mApplicationContext)
				.newTracker("YOUR_GA_TRACKING_ID");
		mGATracker.enableAdvertisingIdCollection(true);

		// Global exceptions service
		mGAExceptionHandler = new ExceptionReporter(mGATracker, null,
				mApplicationContext);
	}

	/**
	 * Run signature check
	 * @param context Context
	 */
	public static void validateSignature(Context context) {
		// Debuggable builds return at once. Otherwise each signature of the named package is
		// hashed with ValueHelper.md5, and the bytes of that hash string are Base64-encoded
		// without line breaks and compared with one expected string. When none matches, a SECURITY
		// event carries a JSON object with the server URL under uri and every encoded value under
		// signatures. Any exception, such as the package not being found, is only written to
		// Logcat as a warning.
		try {
			if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				// Debug builds don't need validation, just stop.
				return;
			}
			PackageInfo info = context.getPackageManager().getPackageInfo("com.bririzo.merp.warehouse", PackageManager.GET_SIGNATURES);
			if (!ValueHelper.isEmpty(info.signatures)) {
				List<String> signatures = new ArrayList<>();
				for (Signature signature : info.signatures) {
					signatures.add(Base64.encodeToString(ValueHelper.md5(signature.toByteArray()).getBytes(), Base64.NO_WRAP));
				}
				if (!signatures.contains("M2Q5ZDg1OTZlZjcyNmQyMGVmZTI1MWYxZDNmODBmMmI=")) {
					JSONObject eventData = new JSONObject();
					eventData.put("uri", ErpPreference.getServerUrl(context));
					JSONArray signaturesArray = new JSONArray();
					for (String signature : signatures) {
						signaturesArray.put(signature);
					}
					eventData.put("signatures", signaturesArray);
					AnalyticsUtil.shared().logEvent(CATEGORY_SECURITY, EVENT_INVALID_SIGNATURE, eventData.toString());
				}
			}
		} catch (Exception e) {
			Log.w("mERP", "Exception thrown when detecting if app is signed by a release keystore.", e);
		}

	}

	// Activity Tracking ---------------------------------------------------------------------------

	/**
	 * Analytics on Activity created
	 * @param activity Activity
	 */
	public void onActivityCreate(Activity activity) {
		// The screen name is set on the tracker before the hit, so the view is recorded under the
		// activity's class name relative to its package.
		if (!isAnalyticsEnabled()) {
			return;
		}

		mGATracker.setScreenName(activity.getLocalClassName());
		mGATracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Called on activity start
	 * @param activity Context
	 */
	public void onStart(Context activity) {
		// Only a Crashlytics log line, written whether or not analytics is enabled.
		log("onStart: " + activity.toString());
	}

	/**
	 * Activity on stop
	 * @param activity Context
	 */
	public void onStop(Context activity) {
		log("onStop: " + activity.toString());
	}

	// Tracking events -----------------------------------------------------------------------------

	/**
	 * Log event to tracking
	 * @param category Event category
	 * @param action Event action
	 * @param message Event data like message
	 */
	public void logEvent(String category, String action, String message) {
		// The Logcat line comes before the consent check, so events show locally even when nothing
		// is sent; the message becomes the hit's label.
		Log.i("mERP", "logEvent(" + category + ":" + action + ") message: " + message);

		if (!isAnalyticsEnabled()) {
			// Not enabled to use analytics.
			return;
		}

		mGATracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(message)
			.build());
	}

	/**
	 * Log error
	 * @param message String
	 * @param e Throwable
	 */
	public void logError(String message, Throwable e) {
		Log.e("mERP", message, e);

		// The stack trace is printed into a byte stream to turn it into text for the tracker.
		// Crashlytics gets the message and exception only when e is not null. With consent, the
		// tracker's description is the message plus the trace, or plus the word null; for example,
		// logError("Sync failed", null) sends "Sync failed null".
		String description = null;
		if (e != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);

			description = baos.toString();

			FirebaseCrashlytics.getInstance().log(message);
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		if (!isAnalyticsEnabled()) {
			// Not enabled to use analytics.
			return;
		}

		if (description != null) {
			mGATracker.send(new HitBuilders.ExceptionBuilder().setDescription(message + " " + description).build());
		} else {
			mGATracker.send(new HitBuilders.ExceptionBuilder().setDescription(message + " " + "null").build());
		}
	}

	/**
	 * Log some additional data
	 * @param message String
	 */
	public void log(String message) {
		FirebaseCrashlytics.getInstance().log(message);
	}

	private void setupUncaughtExceptionHandler() {
		// The previous handler is read before it is replaced; calling init twice would read this
		// object back, and uncaughtException checks for that so it does not call itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Everything runs inside one catch, so an error while logging is only written to Logcat;
		// when there is no other previous handler, nothing is called after logging.
		try {
			Log.e("mERP", "Uncaught.", e);

			logError("Uncaugth: " + (e != null ? e.getMessage() : "Unknown"), e);

			// Log to GA
			if (isAnalyticsEnabled()) {
				mGAExceptionHandler.uncaughtException(t, e);
			}

			if (mDefaultHandler != null && !(mDefaultHandler instanceof AnalyticsUtil)) {
				// Pass uncaught exception to default handler, if it's not us and it exist.
				mDefaultHandler.uncaughtException(t, e);
			}
		} catch (Throwable th) {
			Log.e("mERP", "Error while trying to log uncaught exception.", th);
		}
	}

	/**
	 * Log purchase activity.
	 *
	 * @param data Purchase
	 */
	public void logPurchase(Purchase data) {
		// Uses the first product id as the event action and the purchase token as its label, so
		// the purchase must list at least one product.
		logEvent(CATEGORY_PURCHASE, data.getProducts().get(0), data.getPurchaseToken());
	}
}
