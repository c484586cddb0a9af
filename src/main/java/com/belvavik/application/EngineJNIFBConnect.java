/*
 * Bridges native engine code to the Facebook Android SDK. Native code calls the annotated public
 * methods, which mostly post SDK work to the UI thread. SDK callbacks then send their outcome back
 * to the engine thread through the report helpers and into the static native methods, tagged with
 * the caller's request code and the native handle. init stores the handle, registers the lifecycle
 * listener and creates the callback manager; done unregisters the listener and clears the handle.
 * Activity results reach the SDK only through that listener, which forwards them to the shared
 * callback manager that login and the dialog runnables in this package register against.
 */
package com.belvavik.application;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@jni.UsedByNative
public class EngineJNIFBConnect
{
    /**
     * Log tag for the Log calls in this class; the dialog callback classes write the same literal.
     */
    private static final String TAG = "EngineJNIFBConnect";
    private static final int RETRY_LIMIT = 15;
    private static final String CANCEL_URL = "fbconnect://cancel";
    private static final String SUCCESS_URL = "fbconnect://success";
    private static final String PUBLISH_PERMISSION = "publish";
    private static final String MANAGE_PERMISSION = "manage";
    /**
     * Exact-match names treated as publish permissions, on top of the publish and manage prefixes
     * that isPublishPermission also checks.
     */
    private static final Set<String> PUBLISH_PERMISSIONS =
        buildPublishPermissions();

    /**
     * Result codes passed to onLogin: success, user cancel, and error, which is also sent when the
     * bridge is disabled.
     */
    private static int RESULT_SUCCESS = 0;
    private static int RESULT_CANCEL = 1;
    private static int RESULT_ERROR = 2;

    /**
     * Opaque native object set by init and zeroed by done. The report helpers read it when their
     * runnable executes, not when it is posted, so a report queued before done runs with 0.
     */
    private long nativeHandle;
    /**
     * Package-private so GameRequestRunnable and ShareOpenGraphRunnable can build their dialogs on
     * this activity.
     */
    EngineJNIActivity activity;
    /**
     * Created in init and null before it. Login and both dialog runnables register against it, and
     * activityListener feeds it, so activity results reach the SDK callbacks registered here.
     */
    CallbackManager callbackManager;
    /**
     * Created lazily by getAppEventsLogger from UI-thread runnables and then reused.
     */
    private AppEventsLogger appEventsLogger;

    /**
     * Registered by init and removed by done; only onActivityResult does any work, and every other
     * hook is empty.
     */
    private EngineJNIActivity.LifecycleListener activityListener = new
        EngineJNIActivity.LifecycleListener() {
            @Override
            public void onStart() {}
            @Override
            public void onRequestPermissionsResult(int requestCode,
                                                   String[] permissions, int[] grantResults)
                {}
            @Override
            public boolean onActivityResult(int requestCode, int resultCode,
                                            Intent data)
                {
                    if (!EngineJNIFBConnect.isEnabled())
                        return false;

                    // The SDK receives login and dialog outcomes through this call, so
                    // callbackManager must already exist, which means init has to run before the
                    // first result arrives.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    return false;
                }

            @Override
            public boolean onBackPressed() { return false; }
            @Override
            public void onResume() {}
            @Override
            public void onPause() {}
            @Override
            public void onStop() {}
        };

    public EngineJNIFBConnect(EngineJNIActivity activity)
    {
        this.activity = activity;
    }

    private void reportGraphResult(final boolean success,
                                   final String message, final int requestCode)
        {
            // Native callbacks are posted to the engine thread, never called from the UI or SDK
            // thread that produced the result; message carries the raw Graph response, or null
            // when disabled.
            activity.runOnEngineThread(new Runnable() {
                    public void run() {
                        onGraph(nativeHandle, success, message, requestCode);
                    }});
        }

    private void reportLoginResult(final int resultCode, final int requestCode)
        {
            // Same engine-thread hop for login outcomes, carrying one of the RESULT_ codes.
            activity.runOnEngineThread(new Runnable() {
                    public void run() {
                        onLogin(nativeHandle, resultCode, requestCode);
                    }});
        }

    private AppEventsLogger getAppEventsLogger()
        {
            if (appEventsLogger == null) {
                appEventsLogger = AppEventsLogger.newLogger(
                    activity.getApplicationContext());
            }
            return appEventsLogger;
        }

    /**
     * Reads the application id from manifest meta-data and strips a leading fb prefix in either
     * case, so fb123 and FB123 both give 123 while 123 stays 123. Returns null when the entry is
     * absent.
     */
    private static String getAppId(EngineJNIActivity activity)
        {
            String appId = EngineUtils.getManifestString(
                activity, "com.facebook.sdk.ApplicationId");
            if (appId == null)
                return null;

            if (appId.toLowerCase(Locale.ROOT).startsWith("fb"))
                appId = appId.substring(2);
            return appId;
        }

    /**
     * Flattens the app link argument bundle to strings. String, Float, Double, Integer and Long
     * values go through toString (Integer 5 becomes "5"). Null values are dropped silently, and
     * any other type, such as a Boolean or nested Bundle, is logged and dropped. The result is a
     * new map, empty if nothing qualifies.
     */
    private Map<String, String> extractLinkExtras(
            AppLinkData appLinkData)
        {
            BaseBundle bundle = appLinkData.getArgumentBundle();
            HashMap<String, String> extras = new HashMap<String, String>();
            for (String key: bundle.keySet()) {
                Object value = bundle.get(key);
                if (value == null)
                    continue;

                if ((value instanceof String) || (value instanceof Float) ||
                    (value instanceof Double) || (value instanceof Integer) ||
                    (value instanceof Long))
                {
                    extras.put(key, value.toString());
                }
                else {
                    Log.w(TAG, "Skipped app link extra value :" +
                          " key = " + key +
                          ", valueType = " + value.getClass().toString() +
                          ", value = " + value.toString());
                }
            }
            return extras;
        }

    private static Set<String> buildPublishPermissions()
        {
            // Double-brace initialization builds an anonymous HashSet subclass; wrapping it as
            // unmodifiable keeps the shared static set from changing.
            HashSet<String> permissions = new HashSet<String>() {{
                add("ads_management");
                add("create_event");
                add("rsvp_event");
            }};

            return Collections.unmodifiableSet(permissions);
        }

    /**
     * Returns null both for a missing key and for a key mapped to null, so the builder setters
     * receive null for any argument the native side did not supply.
     */
    private String getMapValue(HashMap<String, String> map, String key)
        {
            if (!map.containsKey(key))
                return null;

            return map.get(key);
        }

    /**
     * Every guard in this class consults this; while it returns true, none of the disabled
     * branches are taken.
     */
    private static boolean isEnabled()
        {
            return true;
        }

    /**
     * A permission counts as publish when it starts with publish or manage (publish_actions,
     * manage_pages) or is one of the exact names in PUBLISH_PERMISSIONS. Null is never publish.
     * login uses this to choose between read and publish login.
     */
    static boolean isPublishPermission(String permission)
        {
            return permission != null &&
                (permission.startsWith(PUBLISH_PERMISSION) ||
                 permission.startsWith(MANAGE_PERMISSION) ||
                 PUBLISH_PERMISSIONS.contains(permission));
        }

    /**
     * Initializes the SDK with the manifest app id and runs callback once initialization finishes.
     * When there is no app id, when the bridge is disabled, or when initialization throws,
     * callback runs right away instead, so the caller's startup continues in those cases too.
     */
    public static void initSdk(
            final EngineJNIActivity activity, final Runnable callback)
        {
            String appId = getAppId(activity);
            if (appId == null) {
                callback.run();
                return;
            }

            if (!isEnabled()) {
                callback.run();
                return;
            }

            try {
                FacebookSdk.setApplicationId(appId);
                FacebookSdk.sdkInitialize(
                    activity.getApplicationContext(), new FacebookSdk
                    .InitializeCallback() {
                        @Override
                        public void onInitialized() {
                            // The activity already exists by the time the SDK finishes
                            // initializing, so the tracker is told about its creation after the
                            // fact, and told about a resume only if the activity is not paused at
                            // that moment.
                            ActivityLifecycleTracker.onActivityCreated(activity);
                            if (!activity.isPaused())
                                ActivityLifecycleTracker.onActivityResumed(activity);
                            callback.run();
                        }
                    });
            }
            catch (Exception e) {
                activity.reportException(e);
                e.printStackTrace();

                callback.run();
            }
        }

    /**
     * Package-private because the dialog callback classes report through it; url carries the
     * fbconnect outcome string, or null on error.
     */
    final void reportDialogResult(final boolean success,
                                  final String url, final int requestCode)
        {
            activity.runOnEngineThread(new Runnable() {
                    public void run() {
                        onDialog(nativeHandle, success, url, requestCode);
                    }});
        }

    /**
     * Posts a deferred link result to the engine thread. On success error is null and url stays
     * null, with targetUrl, ref and extras filled.
     */
    private void reportDeferredAppLink(
            final String error,
            final String url,
            final String targetUrl,
            final String ref,
            final Map<String, String> extras,
            final int requestCode)
        {
            activity.runOnEngineThread(new Runnable() {
                    public void run() {
                        onFetchDeferredAppLink(
                            nativeHandle, error, url, targetUrl, ref, extras,
                            requestCode);
                    }});
        }

    /**
     * Shows an SDK dialog for method apprequests or feed, built from string arguments supplied by
     * native code. The dialog is shown on the UI thread and its outcome comes back later through
     * reportDialogResult. Any other method throws to the native caller without reporting a result.
     */
    @jni.UsedByNative
    public void dialog(
            final int requestCode, String method, HashMap<String, String> _args)
        throws Exception
        {
            if (!EngineJNIFBConnect.isEnabled()) {
                reportDialogResult(false, null, requestCode);
                return;
            }

            if (method.equals("apprequests"))
            {
                String actionType = getMapValue(_args, "action_type");
                GameRequestContent.ActionType requestActionType = null;
                // An unknown or missing action_type leaves the action type null instead of
                // failing; askfor, send and turn map to the matching enum values.
                if ("askfor".equals(actionType))
                    requestActionType = GameRequestContent.ActionType.ASKFOR;
                else if ("send".equals(actionType))
                    requestActionType = GameRequestContent.ActionType.SEND;
                else if ("turn".equals(actionType))
                    requestActionType = GameRequestContent.ActionType.TURN;

                GameRequestContent gameRequestContent = new
                    GameRequestContent.Builder()
                    .setMessage(getMapValue(_args, "message"))
                    .setTo(getMapValue(_args, "to"))
                    .setTitle(getMapValue(_args, "title"))
                    .setData(getMapValue(_args, "data"))
                    .setActionType(requestActionType)
                    .setObjectId(getMapValue(_args, "object_id"))
                    .build();

                activity.runOnUiThread(new GameRequestRunnable(
                                           this, requestCode, gameRequestContent));
            }
            else if (method.equals("feed"))
            {
                // The feed arguments name, description, picture and link become an og article
                // object.
                ShareOpenGraphObject object = new ShareOpenGraphObject
                    .Builder()
                    .putString("og:type", "article")
                    .putString("og:title", getMapValue(_args, "name"))
                    .putString("og:description", getMapValue(_args, "description"))
                    .putString("og:image", getMapValue(_args, "picture"))
                    .putString("og:url", getMapValue(_args, "link")).build();

                // The key article must match the preview property name set below so the share
                // preview uses this object.
                ShareOpenGraphAction action = new ShareOpenGraphAction
                    .Builder()
                    .setActionType("news.publishes")
                    .putObject("article", object)
                    .build();

                ShareOpenGraphContent shareOpenGraphContent = new
                    ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("article")
                    .setAction(action)
                    .build();

                activity.runOnUiThread(new ShareOpenGraphRunnable(
                                           this, requestCode, shareOpenGraphContent));

            }
            else {
                throw new Exception("Unknown dialog type : '" + method + "'");
            }
        }

    /**
     * Detaches from activity results and clears the handle. Reports already queued, or sent later,
     * still run but carry 0 as the native object.
     */
    @jni.UsedByNative
    public void done()
        {
            Log.i(TAG, "FBConnect done");
            activity.removeLifecycleListener(activityListener);
            nativeHandle = 0;
        }

    /**
     * Fetches deferred deep-link data asynchronously and reports it through reportDeferredAppLink.
     * When the SDK is not initialized, the failure is reported at once by calling the native
     * method directly on the current thread, not posted to the engine thread.
     */
    @jni.UsedByNative
    public void fetchDeferredAppLink(final int requestCode)
        {
            if (!isEnabled() || (activity == null) || !FacebookSdk.isInitialized()) {
                onFetchDeferredAppLink(
                    nativeHandle, "facebook sdk is not available", null, null,
                    null, new HashMap<String, String>(), requestCode);
                return;
            }
            activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AppLinkData.fetchDeferredAppLinkData(
                            activity, new AppLinkData
                            .CompletionHandler() {
                                @Override
                                public void onDeferredAppLinkDataFetched(
                                        AppLinkData appLink)
                                {
                                    // A null result means no deferred link was found. It is
                                    // reported as an error with an empty extras map, so native
                                    // code still receives a non-null map.
                                    if (appLink == null) {
                                        reportDeferredAppLink(
                                            "null link data", null, null,
                                            null, new HashMap<String, String>(),
                                            requestCode);
                                        return;
                                    }
                                    // url stays null here; only getAppLink fills url, taking it
                                    // from the launching intent.
                                    reportDeferredAppLink(
                                        null, null,
                                        appLink.getTargetUri().toString(), appLink.getRef(),
                                        extractLinkExtras(appLink), requestCode);
                                }
                            });
                    }
                });
        }

    /**
     * Returns the current token with its expiry converted from milliseconds to whole seconds by
     * integer division, so 1700000000999 ms gives 1700000000. Returns null when disabled or when
     * there is no current token. It also returns null when activity is null or the SDK is not
     * initialized, because token is then never assigned.
     */
    @jni.UsedByNative
    public JNIAccessToken getAccessTokenInfo()
        {
            if (!isEnabled())
                return null;

            JNIAccessToken token = null;
            if ((activity != null) && FacebookSdk.isInitialized()) {
                AccessToken fbToken = AccessToken.getCurrentAccessToken();
                if (fbToken == null)
                    return null;

                token = new JNIAccessToken();
                token.token = fbToken.getToken();
                token.expirationTime = fbToken.getExpires().getTime() / 1000;
            }
            return token;
        }

    /**
     * Describes the launching intent in one of three ways. An AL app link fills url, targetUrl,
     * ref and extras; a plain data URI fills only url; an intent with no data sets error. extras
     * is non-null in every branch.
     */
    @jni.UsedByNative
    public JNIAppLink getAppLink()
        {
            JNIAppLink linkData = new JNIAppLink();
            Intent intent = activity.getIntent();
            AppLinkData appLinkData = AppLinkData
                .createFromAlApplinkData(intent);
            if (appLinkData != null) {
                linkData.url = intent.getDataString();
                linkData.targetUrl = appLinkData.getTargetUri().toString();
                linkData.ref = appLinkData.getRef();
                linkData.extras = extractLinkExtras(appLinkData);
            }
            else {
                if (intent.getData() != null) {
                    linkData.url = intent.getDataString();
                    linkData.extras = new HashMap<String, String>();
                }
                else {
                    linkData.error = "can't get app link data";
                    linkData.extras = new HashMap<String, String>();
                }
            }

            return linkData;
        }

    @jni.UsedByNative
    public String getAttributionId()
        {
            if (!isEnabled())
                return null;

            String attrId = null;

            if ((activity != null) && FacebookSdk.isInitialized()) {
                // No attribution id source is available.
            }
            return attrId;
        }

    /**
     * Builds an asynchronous Graph request on the UI thread, using whichever access token is
     * current when the runnable executes.
     */
    @jni.UsedByNative
    public void graph(final int requestCode, final String graphPath,
                      final HashMap<String, String> _bundle, final String httpMethod)
        throws Exception
        {
            if (!isEnabled())
            {
                reportGraphResult(false, null, requestCode);
                return;
            }

            // The Bundle is filled before posting, so later changes the caller makes to _bundle do
            // not reach the request.
            final Bundle parameters = new Bundle();
            for (String key: _bundle.keySet()) {
                parameters.putString(key, _bundle.get(key));
            }

            activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // Method matching is exact and case-sensitive: POST and DELETE are
                        // recognized, and anything else, including post, becomes GET.
                        HttpMethod method = HttpMethod.GET;
                        if (httpMethod.equals("POST"))
                            method = HttpMethod.POST;
                        else if (httpMethod.equals("DELETE"))
                            method = HttpMethod.DELETE;
                        GraphRequest request =
                            new GraphRequest(
                                accessToken,
                                graphPath,
                                parameters,
                                method,
                                new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(
                                            GraphResponse response)
                                        {
                                            // Success means the response carries no error; the raw
                                            // body is passed in both cases so native code can read
                                            // the error details.
                                            FacebookRequestError error = response
                                            .getError();
                                            reportGraphResult(
                                                error == null,
                                                response.getRawResponse(),
                                                requestCode);
                                        }
                                });
                        request.executeAsync();
                    }
                });
        }

    /**
     * Stores the handle before validating appId. On a mismatch it throws with nativeHandle already
     * set, and the listener and callback manager are never set up.
     */
    @jni.UsedByNative
    public void init(long handle, String appId)
        throws Exception
        {
            nativeHandle = handle;

            // The comparison uses the manifest id with any fb prefix removed, so the id from
            // Settings.xml must be given without that prefix to match.
            if (appId.equals(getAppId(activity)) == false) {
                throw new Exception(
                    "appId from Settings.xml & AndroidManifest don't match");
            }

            Log.i(TAG, "FBConnect init");
            activity.addLifecycleListener(activityListener);

            if (!isEnabled()) {
                return;
            }

            callbackManager = CallbackManager.Factory.create();
        }

    /**
     * Copies the parameters before the enabled check. hasValue selects the logEvent overload that
     * also records value as the amount to sum.
     */
    @jni.UsedByNative
    public void logAppEvent(
            final String eventName, final boolean hasValue, final double value,
            HashMap<String, String> _bundle)
        throws Exception
        {
            final Bundle bundle = new Bundle();
            for (String key: _bundle.keySet()) {
                bundle.putString(key, _bundle.get(key));
            }

            if (!isEnabled()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (hasValue) {
                            getAppEventsLogger().logEvent(
                                eventName, value, bundle);
                        }
                        else {
                            getAppEventsLogger().logEvent(
                                eventName, bundle);
                        }
                    }});
        }

    /**
     * Logs a purchase only when the currency code is valid for java.util.Currency. A null or empty
     * code is just logged. An unknown code is logged to both the engine log and logcat and
     * reported as an exception. No purchase is sent in either case.
     */
    @jni.UsedByNative
    public void logPurchase(
            double price, String currency_, HashMap<String, String> _bundle)
        throws Exception
        {
            if ((currency_ == null) || (currency_.length() == 0)) {
                Log.w(TAG, "logPurchase() : Currency code is empty, price = " +
                      price);
                return;
            }

            // BigDecimal(double) keeps the exact binary value of price, so a price of 0.1 becomes
            // 0.1000000000000000055511151231257827021181583404541015625.
            final BigDecimal amount = new BigDecimal(price);
            final Currency currency;
            try {
                currency = Currency.getInstance(currency_);
            }
            catch (IllegalArgumentException e) {
                activity.logPrint(EngineJNIActivity.LOG_LEVEL_INFO,
                                  "logPurchase() : Unsupported currency code '" + currency_ +
                                  "', price = " + price);
                Log.w(TAG, "logPurchase() : Unsupported currency code '" + currency_ +
                      "', price = " + price);
                activity.reportException(e);
                return;
            }
            final Bundle bundle = new Bundle();
            for (String key: _bundle.keySet()) {
                bundle.putString(key, _bundle.get(key));
            }

            if (isEnabled() == false) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                    public void run() {
                        getAppEventsLogger().logPurchase(
                            amount, currency, bundle);
                    }});
        }

    /**
     * Starts a read or publish login with the given permissions. The outcome arrives through the
     * registered callback and is reported as RESULT_SUCCESS, RESULT_CANCEL or RESULT_ERROR.
     */
    @jni.UsedByNative
    public void login(final ArrayList<String> permissions_, int requestCode)
        throws Exception
        {
            if (!isEnabled()) {
                reportLoginResult(RESULT_ERROR, requestCode);
                return;
            }

            final boolean isPublishLogin;
            {
                // type becomes 1 once a read permission is seen, and publish becomes true when a
                // publish permission comes first; mixing in either order sets error. For [email,
                // publish_actions], email sets type to 1 and publish_actions then errors. For
                // [publish_actions, email], email errors because publish is already set. An empty
                // list yields a read login.
                boolean error = false;
                int type = 0;
                boolean publish = false;
                for (String permission: permissions_) {
                    if (isPublishPermission(permission)) {
                        if (type != 0)
                            error = true;
                        else
                            publish = true;
                    }
                    else if (publish) {
                        error = true;
                    }
                    else
                        type = 1;
                }
                // A mixed list is rejected by throwing to the native caller, before any UI work
                // and without reporting a login result.
                if (error)
                    throw new com.facebook.FacebookException(
                        "Facebook : You cannot mix publish and read permissions for login");
                isPublishLogin = publish;
            }
            activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Registers a new callback on the shared LoginManager for each login and
                        // relies on activityListener forwarding the activity result to
                        // callbackManager so that one of these methods fires.
                        LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                                @Override
                                public void onError(FacebookException error) {
                                    reportLoginResult(RESULT_ERROR, requestCode);
                                }

                                @Override
                                public void onSuccess(LoginResult result) {
                                    reportLoginResult(RESULT_SUCCESS, requestCode);
                                }

                                @Override
                                public void onCancel() {
                                    reportLoginResult(RESULT_CANCEL, requestCode);
                                }
                            });
                        if (isPublishLogin)
                            LoginManager.getInstance().logInWithPublishPermissions(activity, permissions_);
                        else
                            LoginManager.getInstance().logInWithReadPermissions(activity, permissions_);
                    }});
        }

    /**
     * Clears the SDK login on the UI thread; nothing is reported back to native code.
     */
    @jni.UsedByNative
    public void logout()
        throws Exception
        {
            if (!isEnabled())
            {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                    public void run() {
                        LoginManager.getInstance().logOut();
                    }});
        }

    /**
     * Passes the token to AppEventsLogger on the UI thread; unlike most entry points, this one
     * does not check isEnabled.
     */
    @jni.UsedByNative
    public void setPushNotificationToken(final String token)
        {
            activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AppEventsLogger.setPushNotificationsRegistrationId(token);
                    }});
        }

    /**
     * Native receivers: each takes the native handle first and the request code last, so the
     * engine can match a result to the request that caused it.
     */
    private static native void onLogin(long nativeObject, int resultCode, int requestCode);
    private static native void onGraph(long nativeObject, boolean success, String json, int requestCode);
    private static native void onDialog(long nativeObject, boolean success, String url, int requestCode);
    private static native void onFetchDeferredAppLink(
        long nativeObject,
        String error,
        String url,
        String targetUrl,
        String ref,
        Map<String, String> extras,
        int requestCode);

    /**
     * Token snapshot read by native code; expirationTime is in seconds since the epoch.
     */
    @jni.UsedByNative
    public static class JNIAccessToken
    {
        @jni.UsedByNative public String token;
        @jni.UsedByNative public long expirationTime;
    }

    /**
     * App link description for native code; getAppLink sets error only when the intent has no
     * data, and sets extras in every case.
     */
    @jni.UsedByNative
    public static class JNIAppLink
    {
        @jni.UsedByNative public String error;
        @jni.UsedByNative public String url;
        @jni.UsedByNative public String targetUrl;
        @jni.UsedByNative public String ref;
        @jni.UsedByNative public Map<String, String> extras;
    }
}
