/*
 * Hosts a native game engine inside an Android activity. The engine is loaded from an OBB file or
 * from the APK, runs on its own engine thread, and receives lifecycle, surface, input,
 * notification and system events through EngineJNILib. Work meant for the engine is queued in
 * pendingEvents by runOnEngineThread and drained by executeEvents. Work meant for the UI is posted
 * with runOnUiThread, or held in pendingUiRunnables until createView builds the game view. The
 * engine thread loops for as long as the native run asks for a restart, and it waits on a
 * handshake with the UI thread before each reload.
 */
package com.belvavik.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belvavik.gamereportservice.EngineIGameReportService;
import com.belvavik.gamereportservice.GameCircleReportService;
import com.belvavik.gamereportservice.GooglePlayGamesReportService;
import com.belvavik.purchase.AmazonAppStore.AmazonPurchaseStore;
import com.belvavik.purchase.BillingV2.BillingV2PurchaseStore;
import com.belvavik.purchase.BillingV3.BillingV3PurchaseStore;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import huawei.HuaweiPurchaseStore;
import samsung.SamsungPurchaseStore;
import sdk.InternalSDK;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The single activity acts as the surface holder callback for the game view, the receiver of
 * permission results and the receiver of memory-trim callbacks. Native code calls its public
 * methods to read device state and to open platform UI.
 */
public class EngineJNIActivity
        extends FragmentActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, 
        SurfaceHolder.Callback2,
        ComponentCallbacks2
{
    private static final String TAG = "EngineJNIActivity";
    
    /**
     * Static weak link to the live instance. onCreate sets it and onDestroy sets it back to null.
     * Static entry points such as handleNotification treat both a null link and a cleared referent
     * as meaning that no activity is running.
     */
    private static WeakReference<EngineJNIActivity> activityRef = null;
    /**
     * Only exitApp sets this flag. When onDestroy sees it false, it skips releasing the wake locks
     * and ends the process at once.
     */
    private boolean exitedByUser;

    /**
     * Levels passed to exceptionReporter.log. logMessage always uses LOG_LEVEL_DEBUG, and logPrint
     * passes through whatever level the native side sends.
     */
    public static final int LOG_LEVEL_DEBUG = 0;
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_ERROR = 3;
    /**
     * Shared between the engine thread, which owns the handle, and the UI thread, which owns the
     * dialog. The fields are volatile so that each thread sees the other's writes. A handle of
     * zero means no button result should be sent to native code.
     */
    public static class MessageBoxState {
        public volatile AlertDialog dialog;
        public volatile long handle;
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper.
     * rotationObserver uses it to receive its callbacks on that thread.
     */
    protected final Handler handler = new Handler();

    private EngineLocalNotifications localNotifications = new EngineLocalNotifications(this);

    /**
     * Static, so it is shared by every instance of the activity. Listeners are tried in the order
     * they were added, and there is no locking around the list.
     */
    private static List<PushMessageListener> messageListeners = new ArrayList<>();

    private WifiManager.WifiLock wifiLock;

    /**
     * Written by setWifiConnectionActive, which the engine loop calls before each native init.
     * Read back by isWifiConnectionActive.
     */
    private boolean wifiConnected;

    private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);

    /**
     * Every video made by createVideo is stored here until removeVideo is called. The activity
     * forwards pause, resume and window-focus changes to each one.
     */
    List<EngineJNIVideo> videos = new ArrayList<EngineJNIVideo>();

    private FrameLayout rootLayout = null;

    /**
     * Non-null while a splash is on screen. onResume passes whether it is null to setActive, and
     * the restart path creates a new splash if this is null.
     */
    private EngineUtils.SplashScreen splashScreen;
    
    /**
     * A placeholder view added in onCreate. The first createView removes it and sets this field to
     * null.
     */
    private SurfaceView surfaceView;
    public EngineGLJNIView gameView;
    private AlarmManager alarmManager;
    private PushNotificationRegistrar pushRegistrar;

    private ResultReceiver keyboardResultReceiver;
    /**
     * Armed by checkBoardQuirks when the window gains focus. The keyboard result receiver consumes
     * it the first time the keyboard reports RESULT_SHOWN.
     */
    private boolean needsKeyboardWorkaround;
    /**
     * firstFrameRendered is cleared on each engine restart so that the new splash is removed
     * again. fullyDrawnReported is never cleared, so reportFullyDrawn is requested at most once
     * per activity.
     */
    private boolean firstFrameRendered;
    private boolean fullyDrawnReported;

    private EngineExceptionReporter exceptionReporter;

    private PowerManager.WakeLock wakeLock;
    private PowerManager.WakeLock dimWakeLock;
    private Thread engineThread;

    /**
     * paused starts true and started starts false until the first onResume and onStart.
     * engineStarted becomes true only after the first loadEngine succeeds. Lifecycle callbacks
     * keep these flags current even when they return early because the engine has not started.
     */
    private boolean paused = true;
    private boolean started = false;
    private boolean engineStarted = false;

    private boolean notificationsEnabled = false;

    private Vibrator vibrator = new Vibrator(this);

    /**
     * Follows the system auto-rotate setting. When auto-rotate is on, a fixed landscape or
     * portrait request becomes its sensor variant. When it is off, the sensor variant goes back to
     * the fixed one. Example: auto-rotate off with SENSOR_LANDSCAPE requested gives LANDSCAPE. Any
     * other requested orientation is left alone.
     */
    private final ContentObserver rotationObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // A value of 0 means auto-rotate is off. The default of 0 makes a missing setting
            // count as off.
            if (0 == Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0))
            {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else
            {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            // Delegates to the two-argument form. The URI is not read there, so passing null is
            // harmless. onCreate calls this once to apply the current setting.
            this.onChange(selfChange, null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
    };

    /**
     * FIFO queue of engine-bound runnables. Every access locks on the list itself, because UI and
     * background threads add to it while the engine thread removes from it.
     */
    private final ArrayList<Runnable> pendingEvents = new ArrayList<>();
    /**
     * Maps the integer store types that native code uses to store classes. registerPurchaseStores
     * fills it in onCreate, and createPurchaseService builds instances from it by reflection.
     */
    private HashMap<Integer, Class> purchaseStoreClasses = new HashMap<>();

    /**
     * Reused on every call to getProcessMemoryUsage and getFreeMemory instead of allocating new
     * holders each time.
     */
    private int[] pidHolder = new int[1];
    private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

    /**
     * Must run on the UI thread, and gameView must exist. Passing keyboardResultReceiver routes
     * the show result to the receiver that applies the board workaround.
     */
    private void setKeyboardVisible(final boolean visible)
    {
        final android.view.inputmethod.InputMethodManager mgr =
                (android.view.inputmethod.InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (mgr == null)
            return;

        if (visible)
        {
            // The IME attaches to the focused view, so gameView has to hold focus before
            // showSoftInput is called.
            gameView.requestFocus();
            // Workaround for some devices: two requests to make visible,
            // first without flag, then - with flag.
            if (!mgr.showSoftInput(gameView, 0, keyboardResultReceiver))
                mgr.showSoftInput(gameView, InputMethodManager.SHOW_FORCED, keyboardResultReceiver);
        }
        else
            mgr.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
    }

    /**
     * Compares Build.BOARD against a fixed list of names. This method only ever sets the flag.
     * Because it runs on every focus gain, it re-arms the workaround after the receiver has
     * cleared it.
     */
    private void checkBoardQuirks()
    {
        String board = Build.BOARD;

        if (board.equals("mecha") || board.equals("marvel") || board.equals("marvelc"))
            needsKeyboardWorkaround = true;
        else if (board.equals("supersonic"))
            needsKeyboardWorkaround = true;
        else if (board.equals("inc"))
            needsKeyboardWorkaround = true;
    }

    /**
     * Returns true once EngineJNILib.create succeeds. The engine data comes from the OBB path
     * given as an intent extra, or from the APK with the "assets/" prefix when no extra is set. An
     * OBB path that does not exist ends the process with status 0. A create failure is reported
     * and shows a launch error dialog whose OK button ends the process with status 1.
     */
    private boolean loadEngine(boolean isReloading)
    {
        String obbPath;
        String mainPack;

        obbPath = getObbPath();
        if (obbPath == null)
        {
            obbPath  = getApkPath();
            mainPack = "assets/";
        }
        else
        {
            if (!(new File(obbPath)).exists())
            {
                Log.e(TAG, "OBB file '" + obbPath + "' doesn't exist, quiting silently");
                Log.d(TAG, "System.exit(0) in init");
                System.exit(0);
            }

            // With an OBB file no main pack prefix is used, so null is passed to create.
            mainPack = null;
        }

        try
        {
            // isReloading is false on the first launch from init and true when reinitEngine
            // reloads after a restart.
            EngineJNILib.create(this, getAssets(), obbPath, mainPack, isReloading);
        }
        catch (Throwable ex)
        {
            exceptionReporter.reportException("createJniApp failed", ex);

            AlertDialog.Builder builder = new AlertDialog.Builder(EngineJNIActivity.this);
            // The title is built from the application's label resource followed by ": Launch
            // Error".
            builder.setTitle(getString(getApplicationInfo().labelRes) + ": Launch Error");
            builder.setMessage(ex.getMessage());
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(1);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            return false;
        }

        return true;
    }

    /**
     * Both locks are created non-reference-counted, so a single release undoes any number of
     * acquires. Only the main lock carries ON_AFTER_RELEASE.
     */
    private void createWakeLocks() {
        PowerManager pm;

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "EngineJNIActivity");

        dimWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "EngineJNIActivity");

        wakeLock   .setReferenceCounted(false);
        dimWakeLock.setReferenceCounted(false);
    }

    /**
     * Sets both fields to null after releasing whichever lock is held. After this call,
     * setWakeLock and acquireDimWakeLock have no lock object to work with.
     */
    private void releaseWakeLocks()
    {
        if (wakeLock != null && wakeLock.isHeld())
           wakeLock.release();
        wakeLock = null;

        if (dimWakeLock != null && dimWakeLock.isHeld())
            dimWakeLock.release();
        dimWakeLock = null;
    }

    /**
     * Blocking call, which is why getADID runs it on a background thread. Play services exceptions
     * give null at once. A null info from the primary client falls back to
     * AdIdHelper.fetchFallbackInfo, and any exception there also gives null.
     */
    private AdIdHelper.AdIdInfo fetchAdIdInfo()
    {
        AdIdHelper.AdIdInfo result = null;

        try
        {
            AdvertisingIdClient.Info gsfInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());

            if (gsfInfo != null)
                result = new AdIdHelper.AdIdInfo(gsfInfo.getId(), gsfInfo.isLimitAdTrackingEnabled());
        }
        catch (GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException | IOException e)
        {
            e.printStackTrace();

            return null;
        }

        if (result == null)
        {
            Log.i(TAG, "ADID info is empty, trying GooglePlayAdvertisingIdClient fallback");

            try
            {
                result = AdIdHelper.fetchFallbackInfo(getApplicationContext());
            }
            catch (Exception e)
            {
                e.printStackTrace();

                return null;
            }
        }

        return result;
    }

    /**
     * Runs on the UI thread during the engine-thread restart handshake. `next`, which wakes the
     * waiting engine thread, is passed on only through initSdk after a successful load. If the
     * load fails, engineStarted is cleared and the method returns. If the activity is currently
     * resumed, the reloaded engine is made active again.
     */
    private void reinitEngine(final Runnable next)
    {
        if (!loadEngine(true))
        {
            engineStarted = false;
            return;
        }

        if (!paused)
            EngineJNILib.setActive(true, false);

        EngineJNIFBConnect.initSdk(this, next);
    }

    /**
     * Runs on the engine thread just before the process is killed. It sends onPause and onStop
     * only for the states currently entered, matching what onPause and onStop would have sent.
     */
    private void pauseListeners()
    {
        if (!paused)
            for (LifecycleListener l : lifecycleListeners)
                l.onPause();

        if (started)
            for (LifecycleListener l : lifecycleListeners)
                l.onStop();
    }

    /**
     * The first listener that returns true consumes the message, and later listeners are not
     * called. Returns false when the list is empty or no listener accepts the message.
     */
    static boolean dispatchPushMessage(RemoteMessage message)
    {
        for (PushMessageListener l : messageListeners)
            if (l.onMessage(message))
                return true;

        return false;
    }

    public static void addMessageListener(PushMessageListener l)
    {
        messageListeners.add(l);
    }

    public static void removeMessageListener(PushMessageListener l)
    {
        messageListeners.remove(l);
    }

    // Passes the notification to the running engine, or shows it when the app is not in front.
    public static void handleNotification(Context context, Bundle bundle)
    {
        // A missing notificationType extra reads as 0.
        final int type = bundle.getInt("notificationType", 0);

        WeakReference<EngineJNIActivity> ref = activityRef;
        // No activity link, or a referent already collected, means no engine is running. The
        // notification is then posted to the system with the caller's context.
        if (ref == null)
        {
            EngineLocalNotifications.showNotificationFromBundle(context, bundle, type);
            return;
        }

        EngineJNIActivity activity = ref.get();
        if (activity == null)
        {
            EngineLocalNotifications.showNotificationFromBundle(context, bundle, type);
            return;
        }

        // With the activity in the background the engine is not told. The notification is shown to
        // the user instead.
        if (activity.isPaused())
        {
            EngineLocalNotifications.showNotificationFromBundle(activity, bundle, type);
        }
        else
        {
            // In the foreground the type and user data go straight to the engine on its thread,
            // and no system notification is shown.
            final String userData = bundle.getString("notificationUserData");

            activity.runOnEngineThread(new Runnable()
            {
                public void run() {
                    EngineJNILib.onNotificationReceived(type, userData);
                }
            });
        }
    }

    public AlarmManager getAlarmManager()
    {
        return alarmManager;
    }

    public String getApkPath()
    {
        return getApplicationInfo().sourceDir;
    }

    public EngineGLJNIView getGameView()
    {
        return gameView;
    }

    public FrameLayout getRootLayout()
    {
        return rootLayout;
    }

    /**
     * Safe to call repeatedly: the null check makes every call after the first do nothing. Must
     * run on the UI thread because it removes a view.
     */
    private void removeSplashView()
    {
        Log.d(TAG, "removeSplashView");

        if (splashScreen == null)
            return;

        splashScreen.remove();
        splashScreen = null;
    }

    /**
     * The order matters. Wake locks are created first, then the engine thread is built but not
     * started, then the engine is loaded on this thread, and the thread is started only from the
     * initSdk callback. If loadEngine fails the thread never starts and engineStarted stays false,
     * so the lifecycle callbacks skip all engine calls.
     */
    private void init()
    {
        createWakeLocks();

        engineThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean retry;
                // A new lock object for each run of the thread. The UI-thread runnables below
                // capture it for the restart handshake.
                final Object EXIT_LOCK = new Object();

                do
                {
                    // Wi-Fi and internet state are published before each native init so the engine
                    // sees the current network from its first frame.
                    setWifiConnectionActive(EngineUtils.isWifiConnected(getApplicationContext()));
                    EngineJNILib.onInternetConnectionChanged(EngineUtils.isInternetConnected(getApplicationContext()));

                    if (!EngineJNILib.init())
                    {
                        Log.e(TAG, "Application init failed, closing");

                        EngineJNILib.destroy();

                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    // Blocks for the whole life of the engine. A return of true asks for a full
                    // restart, and false means the app should end.
                    retry = EngineJNILib.run();

                    if (!retry)
                    {
                        // On a final exit, lifecycle listeners get their pause and stop calls
                        // first. After a 200 ms sleep the process kills itself.
                        pauseListeners();

                        try { Thread.sleep(200); }
                        catch (InterruptedException e) { }

                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    if (retry)
                    {
                        Log.i(TAG, "restarting app...");

                        // Restart path on the UI thread. A splash is brought back if it was
                        // removed, and firstFrameRendered is cleared so the reloaded engine's
                        // first frame removes that splash. Then doneUiThread is signalled.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "UI thread done");

                                if (splashScreen == null)
                                    createSplashes();

                                firstFrameRendered = false;

                                EngineJNILib.doneUiThread();

                                Log.i(TAG, "UI thread done end");
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "UI thread done");

                                EngineJNILib.doneUiThread();

                                Log.i(TAG, "UI thread done end");
                            }
                        });
                    }

                    // Pairs with the doneUiThread call posted just above. This thread does not
                    // tear the engine down until that runnable has run on the UI thread.
                    EngineJNILib.waitUiThreadDone();

                    EngineJNILib.done();
                    EngineJNILib.destroy();

                    if (!retry)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exitApp();
                            }
                        });
                    }

                    if (retry)
                    {
                        // signal from UI thread
                        Log.i(TAG, "Waiting for UI thread signal #2");

                        // The lock is taken before the reload is posted. The UI-side notify has to
                        // take the same monitor, which it can only get once wait() releases it, so
                        // the notify cannot arrive before this thread is waiting.
                        synchronized (EXIT_LOCK)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    reinitEngine(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (EXIT_LOCK) {
                                                EXIT_LOCK.notify();
                                                Log.i(TAG, "Signaled UI thread #2");
                                            }
                                        }
                                    });
                                }
                            });

                            try
                            {
                                // An interrupt while waiting for the reload ends the process with
                                // status 0 instead of looping again.
                                EXIT_LOCK.wait();
                            }
                            catch (InterruptedException e)
                            {
                                Log.d(TAG, "System.exit(0) in init");
                                System.exit(0);
                            }
                        }

                        Log.i(TAG, "Waiting for UI thread signal #2 end");
                    }
                }
                while (retry);
            }
        });

        engineThread.setName("EngineThread");

        // The first load runs on the calling UI thread. On failure the engine thread is left
        // unstarted.
        if (!loadEngine(false))
            return;

        engineStarted = true;

        // The engine thread starts only after initSdk calls back. Native run() therefore never
        // begins before that SDK setup has finished.
        EngineJNIFBConnect.initSdk(this, new Runnable()
        {
            @Override
            public void run()
            {
                engineThread.start();
            }
        });
    }

    /**
     * Null when the launch intent has no KD_OBB_PATH extra, which makes loadEngine fall back to
     * the APK.
     */
    public String getObbPath()
    {
        return getIntent().getStringExtra("KD_OBB_PATH");
    }

    public boolean isPaused()
    {
        return paused;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void disableInput()
    {
        EngineJNILib.setInputEnabled(false);
    }

    public void enableInput()
    {
        EngineJNILib.setInputEnabled(true);
    }

    public void logMessage(String msg)
    {
        exceptionReporter.log(LOG_LEVEL_DEBUG, msg);

        Log.d(TAG, msg);
    }
    
    /**
     * Marks the exit as user-initiated so that onDestroy takes the full cleanup path before ending
     * the process.
     */
    public void exitApp()
    {
    	exitedByUser = true;
        finish();
    }

    /**
     * Every billing listener is called, with no early stop. The list is only changed on the UI
     * thread, through addBillingListener and removeBillingListener.
     */
    public void dispatchActivityResult(int requestCode, Intent data)
    {
        for (BillingListener bl : billingListeners)
            bl.onActivityResult(requestCode, data);
    }

    @InternalSDK
    public boolean areNotificationsEnabled()
    {
        return notificationsEnabled;
    }

    public void dispatchPurchasesUpdated(@NonNull BillingResult billingResult,
                                         @Nullable List<Purchase> purchases)
    {
        for (BillingListener bl : billingListeners)
            bl.onPurchasesUpdated(billingResult, purchases);
    }

    @InternalSDK
    public void cancelAllLocalNotifications()
    {
        localNotifications.cancelAllNotifications();
    }

    @InternalSDK
    public void cancelLocalNotification(int id)
    {
        localNotifications.cancelNotification(id);
    }

    /**
     * May be called from any thread. The local Runnable carries the requested state to the UI
     * thread, where setKeyboardVisible must run.
     */
    @InternalSDK
    public void changeScreenKeyboardState(boolean visible)
    {
        class KeyboardVisibilityRunnable implements Runnable
        {
            public boolean visible;

            public void run()
            {
                setKeyboardVisible(visible);
            }
        }

        KeyboardVisibilityRunnable r = new KeyboardVisibilityRunnable();
        r.visible = visible;
        runOnUiThread(r);
    }

    @InternalSDK
    public EngineJNIFBConnect createFBConnect()
    {
        return new EngineJNIFBConnect(this);
    }

    /**
     * The choice rests on the manifest meta-data: with no Play Games APP_ID entry a
     * GameCircleReportService is built, and otherwise a GooglePlayGamesReportService.
     */
    @InternalSDK
    public EngineIGameReportService createGameReportService(long handler) throws Exception
    {
        if (EngineUtils.getManifestString(this, "com.google.android.gms.games.APP_ID") == null)
            return new GameCircleReportService(this, handler);
        else
            return new GooglePlayGamesReportService(this, handler);
    }

    @InternalSDK
    public EngineJNIHTTP createHTTP(long handler)
    {
        return new EngineJNIHTTP(this, handler);
    }

    /**
     * Returns whatever id scheduleNotification assigns. That id is the one cancelLocalNotification
     * later accepts.
     */
    @InternalSDK
    public int createLocalNotification(String at, int in, String text, String userData)
    {
        return localNotifications.scheduleNotification(at, in, text, userData);
    }

    /**
     * Instantiates the store class registered for `type` by reflection. getConstructor needs exact
     * parameter types: the runtime class of this activity, long, and the runtime class of
     * `products`. A subclass of the activity therefore needs a store constructor declared for that
     * subclass. An unregistered type throws, and the new instance must implement ResultListener.
     */
    @InternalSDK
    public EngineJNIPurchaseService createPurchaseService(long handler,
                                                          int type,
                                                          HashMap<String, String> products)
            throws Exception
    {
        Class storeClass = purchaseStoreClasses.get(type);
        if (storeClass == null)
            throw new Exception("Can't create Android store by type = " + String.valueOf(type));

        ResultListener resultListener = (ResultListener)
                storeClass.getConstructor(getClass(), long.class, products.getClass()).
                        newInstance(this, handler, products);
        return new EngineJNIPurchaseService(this, resultListener, type);
    }

    /**
     * Draws the text in opaque white, anti-aliased, onto a width by height ARGB_8888 bitmap. It
     * returns the pixels in a direct buffer in native byte order holding width*height*4 bytes, so
     * a 128x32 label gives 16384 bytes. Pixels outside the text keep the bitmap's initial
     * transparent value.
     */
    @InternalSDK
    public ByteBuffer createTextLabel(String text, String fontName, float fontSize,
                                      boolean isBold, boolean isItalic,
                                      int width, int height, int flags)
    {
        // Bold and italic together map to BOLD_ITALIC, and either one alone to its own style.
        // Neither leaves NORMAL.
        int fontStyle = Typeface.NORMAL;

        if (isBold)
        {
            if (isItalic)
                fontStyle = Typeface.BOLD_ITALIC;
            else
                fontStyle = Typeface.BOLD;
        }
        else if (isItalic)
            fontStyle = Typeface.ITALIC;

        TextPaint textPaint = new TextPaint();

        textPaint.setTextSize(fontSize);

        textPaint.setAntiAlias(true);

        Typeface tf = Typeface.create(fontName, fontStyle);

        textPaint.setTypeface(tf);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);

        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setARGB(255, 255, 255, 255);

        android.text.Layout.Alignment align = android.text.Layout.Alignment.ALIGN_NORMAL;

        // Horizontal flags are checked in order: when both are set, centering wins over right
        // alignment.
        if ((flags & 1) != 0) // horizontal center
            align = android.text.Layout.Alignment.ALIGN_CENTER;
        else
        if ((flags & 2) != 0) // right
            align = android.text.Layout.Alignment.ALIGN_OPPOSITE;

        @SuppressWarnings("deprecation")
        StaticLayout staticLayout = new StaticLayout(text, textPaint, width,
                align, 1.0f, 0, false);

        int ofsY = 0;
        // getLineTop(lineCount) is the bottom of the last line, which is the total text height.
        // Example: with height 64 and text height 20, bottom alignment shifts by 44 and vertical
        // centering by 22. Text taller than the bitmap gives a negative shift, which clips its
        // top.
        if ((flags & (0x10 | 0x20)) != 0) // bottom or vertical center
        {
            int lastLineBottom = staticLayout.getLineTop(staticLayout.getLineCount());
            if ((flags & 0x10) != 0) // bottom
                ofsY = height - lastLineBottom;
            else
                ofsY = (height - lastLineBottom) / 2;
        }

        canvas.translate(0, ofsY);

        staticLayout.draw(canvas);

        // Allocated from the bitmap's own size, which equals the requested width and height.
        ByteBuffer pixels = ByteBuffer.allocateDirect(bmp.getWidth() * bmp.getHeight() * 4);

        pixels.order(ByteOrder.nativeOrder());

        bmp.copyPixelsToBuffer(pixels);

        return pixels;
    }

    /**
     * The new video is stored in the videos list, so it gets pause, resume and focus events until
     * removeVideo is called.
     */
    @InternalSDK
    public EngineJNIVideo createVideo()
    {
        EngineJNIVideo video = new EngineJNIVideo(this);
        videos.add(video);

        return video;
    }

    /**
     * Posted to the UI thread. It removes the placeholder surface and any earlier game view, and
     * detaches this activity as that view's surface callback so the old surface stops reporting to
     * the engine. It then creates a new view whose pixel format keeps or drops alpha.
     */
    @InternalSDK
    public void createView(final boolean has_alpha)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (surfaceView != null) {
                    getRootLayout().removeView(surfaceView);
                    surfaceView = null;
                }
                
                if (gameView != null) {
                    getRootLayout().removeView(gameView);
                    gameView.getHolder().removeCallback(EngineJNIActivity.this);
                    gameView = null;
                }

                gameView = new EngineGLJNIView(EngineJNIActivity.this, EngineJNIActivity.this);
                gameView.getHolder().setFormat(has_alpha ? PixelFormat.RGBA_8888 : PixelFormat.RGBX_8888);

                EngineJNIActivity.this.getRootLayout().addView(gameView);
                gameView.setFocusableInTouchMode(true);
                gameView.setFocusable(true);

                gameView.requestFocus();

                gameView.getHolder().addCallback(EngineJNIActivity.this);

                // The queue is copied and cleared under the lock, then run without it. A runnable
                // that calls addPendingUiRunnable therefore does not change the list being walked,
                // and anything it adds waits for the next createView.
                ArrayList<Runnable> runnables = new ArrayList<>();
                synchronized (pendingUiRunnables)
                {
                    for (Runnable r : pendingUiRunnables)
                        runnables.add(r);
                    pendingUiRunnables.clear();
                }

                for (Runnable r : runnables)
                    r.run();
            }
        });
    }

    /**
     * Changed only on the UI thread, through posted add and remove calls. It is iterated by the
     * lifecycle overrides on the UI thread and by pauseListeners on the engine thread.
     */
    private List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * For onActivityResult and onBackPressed, returning true stops delivery to the listeners after
     * this one. The other callbacks always reach every listener.
     */
    public interface LifecycleListener
    {
        void onResume();
        void onPause();
        void onStart();
        void onStop();
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
        boolean onBackPressed();
    }

    public void addLifecycleListener(final LifecycleListener listener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lifecycleListeners.add(listener);
            }
        });
    }

    private List<BillingListener> billingListeners = new ArrayList<>();
    public interface BillingListener
    {
        void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                @Nullable List<Purchase> purchases);
        void onActivityResult(int requestCode, Intent data);
    }

    /**
     * Posted to the UI thread. Like createView, it detaches this activity from the view's surface
     * callbacks before dropping the view.
     */
    @InternalSDK
    public void destroyView()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameView != null) {
                    getRootLayout().removeView(gameView);
                    gameView.getHolder().removeCallback(EngineJNIActivity.this);
                    gameView = null;
                }
            }
        });
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event)
    {
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Posted to the UI thread, so the listener is only present once that runnable has run.
     */
    public void addBillingListener(final BillingListener listener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingListeners.add(listener);
            }
        });
    }

    /**
     * Removes one event at a time under the lock and runs it outside the lock, so events can queue
     * further events. The loop ends only when the queue is empty, so events added while it runs
     * are handled in the same call.
     */
    @InternalSDK
    public void executeEvents()
    {
        while (true)
        {
            Runnable event = null;

            synchronized (pendingEvents)
            {
                if (!pendingEvents.isEmpty())
                    event = pendingEvents.remove(0);
            }

            if (event == null)
                break ;

            event.run();
        }
    }

    public void registerPurchaseStore(int type, Class storeClass)
    {
        purchaseStoreClasses.put(type, storeClass);
    }

    /**
     * Called first in onCreate so that createPurchaseService can find every type. Five store
     * classes are registered, under type codes 5, 6, 7, 9 and 10.
     */
    public void registerPurchaseStores()
    {
        registerPurchaseStore(7, AmazonPurchaseStore.class);
        registerPurchaseStore(5, BillingV2PurchaseStore.class);
        registerPurchaseStore(6, BillingV3PurchaseStore.class);
        registerPurchaseStore(9, HuaweiPurchaseStore.class);
        registerPurchaseStore(10, SamsungPurchaseStore.class);
    }

    /**
     * Returns at once. A background thread makes up to three lookups in a row with no delay
     * between them and stops at the first non-null result. The outcome reaches the engine on its
     * thread as a null id with limit tracking false when all three lookups fail.
     */
    @InternalSDK
    public void getADID()
    {
        Thread t = new Thread() {
            public void run()
            {
                AdIdHelper.AdIdInfo finalInfo = null;
                int i = 0;
                final int MAX_COUNT = 3;

                while (i < MAX_COUNT)
                {
                    i++;
                    Log.i(TAG, "Getting ADID, try #" + i + " of " + MAX_COUNT);

                    finalInfo = fetchAdIdInfo();
                    if (finalInfo != null)
                        break ;
                }

                final AdIdHelper.AdIdInfo adIdInfo = finalInfo;

                runOnEngineThread(new Runnable() {
                    @Override
                    public void run() {
                        String id = adIdInfo != null ? adIdInfo.getId() : null;
                        boolean limitTracking = adIdInfo != null ? adIdInfo.isLimitAdTracking() : false;

                        EngineJNILib.onAdInfoReceived(id, limitTracking);
                    }
                });
            }
        };

        t.start();
    }

    @InternalSDK
    public String getAndroidId()
    {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @InternalSDK
    public String getApplicationManifestString(String name)
    {
        return EngineUtils.getManifestString(this, name);
    }

    /**
     * Reports the music stream volume as a truncated percentage. For example, 7 of 15 gives 46. A
     * maximum of 0 makes the division NaN, which the int cast turns into 0. Any exception also
     * gives 0.
     */
    @InternalSDK
    public int getAudioVolumePercent()
    {
        AudioManager audioManager;
        float volume;
        float volumeMax;

        try
        {
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            return 0;
        }

        return (int)(volume / volumeMax * 100.0f);
    }

    @InternalSDK
    public String getBuildFingerprint()
    {
        return android.os.Build.FINGERPRINT;
    }

    /**
     * Bytes available to the app on the data partition: available block count times block size.
     */
    @InternalSDK
    public long getDeviceFreeSpace()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    @InternalSDK
    public String getDeviceManufacturer()
    {
        return Build.MANUFACTURER;
    }

    @InternalSDK
    public String getDeviceModel()
    {
        return Build.MODEL;
    }

    @InternalSDK
    public EngineUtils.EngineDisplayMetrics getDisplayMetrics()
    {
        return EngineUtils.getDisplayMetrics(this);
    }

    @InternalSDK
    EngineExceptionReporter getExceptionReporter()
    {
        return exceptionReporter;
    }

    /**
     * System-wide available memory in bytes. It is read into the shared memoryInfo holder on every
     * call.
     */
    @InternalSDK
    public long getFreeMemory()
    {
        ActivityManager activityManager =
                (ActivityManager)getSystemService(ACTIVITY_SERVICE);

        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }

    /**
     * Keeps only packages that have a launch intent, lack FLAG_SYSTEM and carry FLAG_INSTALLED.
     * What comes back depends on which packages the platform lets this app see.
     */
    @InternalSDK
    public List<String> getInstalledApps()
    {
        List<String> res = new ArrayList<String>();        
	    List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++)
	    {
	        PackageInfo packageInfo = packs.get(i);

            if (this.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) == null)
                continue;

            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;

            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) == 0)
                continue;

            res.add(packageInfo.packageName);
	    }

        return res;
    }

    @InternalSDK
    public String getInstallerPackageName()
    {
        return getApplicationContext().getPackageManager()
                .getInstallerPackageName(getApplicationContext().getPackageName());
    }

    /**
     * Always ends with a slash. If getFilesDir throws, the error is reported and the usual
     * data/data/<package>/files path under the data directory is built by hand.
     */
    @InternalSDK
    public String getInternalDataPath()
    {
        try
        {
            return getFilesDir().getAbsolutePath() + "/";
        }
        catch (Throwable t)
        {
            reportException(t);
        }

        return Environment.getDataDirectory().getAbsolutePath() + "/" +
                "data" + "/" + getPackageName() + "/" + "files" + "/";
    }

    /**
     * Reads the intent the activity was started with. onNewIntent does not replace that intent, so
     * notifications that arrive later are not reflected here. Returns 0 when the extra is absent.
     */
    @InternalSDK
    public int getLaunchedFromNotificationType()
    {
        Intent intent = getIntent();

        return intent.getIntExtra("notificationType", 0);
    }

    @InternalSDK
    public String getLaunchedFromNotificationUserData()
    {
        Intent intent = getIntent();

        return intent.getStringExtra("notificationUserData");
    }

    /**
     * reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
     * lower 16. For example, 0x30002 means 3.2. Returns 0 when the activity service is not
     * available.
     */
    @InternalSDK
    public int getOpenGLESVersion()
    {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        if (am == null)
            return 0;

        ConfigurationInfo info = am.getDeviceConfigurationInfo();

        return info.reqGlEsVersion;
    }

    @Override
    @InternalSDK
    public String getPackageName()
    {
        Context context = getApplicationContext();

        return context.getPackageName();
    }

    /**
     * getTotalPss reports kilobytes, so the value is scaled to bytes. For example, 51200 KB gives
     * 52428800.
     */
    @InternalSDK
    public long getProcessMemoryUsage()
    {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

        pidHolder[0] = android.os.Process.myPid();

        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pidHolder);

        return ((long)infos[0].getTotalPss()) * 1024;
    }

    @InternalSDK
    public int getSdkInt()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Language and country joined by a hyphen, such as "en-US". An empty country gives a trailing
     * hyphen, as in "en-".
     */
    @InternalSDK
    public String getSystemLocaleId()
    {
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    /**
     * Returns -1 when the package lookup fails. getVersionName returns null in the same case.
     */
    @InternalSDK
    public int getVersionCode()
    {
        try
        {
            return getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            nnfe.printStackTrace();

            return -1;
        }
    }

    @InternalSDK
    public String getVersionName()
    {
        try
        {
            return getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            nnfe.printStackTrace();

            return null;
        }
    }

    /**
     * srcColors must hold at least width*height colors, or createBitmap throws. Returns true when
     * WallpaperHelper.insertImage returns a non-null URL.
     */
    @InternalSDK
    public boolean installWallpaper(String name, int[] srcColors, int width, int height)
    {
        Bitmap srcBmp;
        String imageUrl;

        srcBmp = Bitmap.createBitmap(srcColors, width, height, Bitmap.Config.ARGB_8888);

        imageUrl = WallpaperHelper.insertImage(getContentResolver(), srcBmp, name, null);

        if (imageUrl != null)
            return true;
        else
            return false;
    }

    @InternalSDK
    public boolean isWifiConnectionActive()
    {
        return wifiConnected;
    }

    /**
     * Reports the exception before showing a cancelable dialog, and OK finishes the activity. It
     * builds a dialog, so it needs the UI thread; onCreate calls it there.
     */
    public void showJavaException(String prefix, Throwable ex)
    {
        exceptionReporter.reportException(prefix, ex);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Java Exception");
        builder.setMessage(prefix + "\n" + ex.toString());
        builder.setCancelable(true);

        Log.e(TAG, "Java Exception : " + prefix + " : " + ex.getMessage(), ex);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    public void reportException(Throwable exception)
    {
        exceptionReporter.reportException(exception);
    }

    /**
     * Called from the engine thread, the runnable runs inline at once. From any other thread it is
     * queued, and native code is woken with eventQueued only when the engine thread object exists.
     * Before init creates that thread, events wait in the queue until a later executeEvents drains
     * them.
     */
    public void runOnEngineThread(Runnable r)
    {
        if (engineThread == Thread.currentThread())
        {
            r.run();
            return;
        }

        synchronized (pendingEvents)
        {
            pendingEvents.add(r);
        }

        if (engineThread == null)
            return;

        EngineJNILib.eventQueued();
    }

    @InternalSDK
    public void logPrint(int level, String buf)
    {
        exceptionReporter.log(level, buf);
    }

    /**
     * Held for at most two minutes, since the timeout is given in milliseconds.
     */
    public void acquireDimWakeLock()
    {
        dimWakeLock.acquire(2 * 60 * 1000);
    }

    public void removeLifecycleListener(final LifecycleListener listener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lifecycleListeners.remove(listener);
            }
        });
    }

    public void removeVideo(EngineJNIVideo video)
    {
        videos.remove(video);
    }

    /**
     * Both cursor-management overrides do nothing, so the activity never manages any cursor.
     */
    @Override
    public void startManagingCursor(Cursor c) {}

    @Override
    public void stopManagingCursor(Cursor c) {}

    /**
     * Guarded by its own monitor. Runnables added here run on the UI thread at the next
     * createView, once the new game view exists.
     */
    private final ArrayList<Runnable> pendingUiRunnables = new ArrayList<>();

    public void addPendingUiRunnable(Runnable r)
    {
        synchronized (pendingUiRunnables)
        {
            pendingUiRunnables.add(r);
        }
    }

    /**
     * Replaces the splashScreen field. When the splash finishes, the engine is told on its own
     * thread through onSplashFinished.
     */
    public void createSplashes()
    {
        Log.d(TAG, "createSplashes");

        splashScreen = new EngineUtils.SplashScreen(this);
        splashScreen.show();
        splashScreen.setOnFinished(new Runnable()
        {
            @Override
            public void run()
            {
                runOnEngineThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        EngineJNILib.onSplashFinished();
                    }
                });
            }
        });
    }

    /**
     * Listeners are tried in order until one returns true. super is called whether or not a
     * listener handled the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," +
                resultCode + "," + data);

        for (LifecycleListener listener : lifecycleListeners)
        {
            if (listener.onActivityResult(requestCode, resultCode, data))
                break ;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is not called, so the back key never finishes the activity on its own. It only does
     * what a listener does with it.
     */
    @Override
    public void onBackPressed()
    {
        for (LifecycleListener listener : lifecycleListeners)
        {
            if (listener.onBackPressed())
                break ;
        }
    }

    /**
     * Only the orientation-change notice goes to the engine, and it is queued before the framework
     * handles the new configuration.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        Log.w(TAG, "activity onConfigurationChanged");

        runOnEngineThread(new Runnable() {
            public void run() {
                EngineJNILib.onOrientationChanged();
            }
        });

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Registers the purchase stores, initializes Firebase and sets activityRef before anything can
     * report errors or receive notifications. It then builds the root layout with its placeholder
     * surface and attaches the listeners for insets, keyboard results, connectivity and layout.
     * Last come the OBB readability check, the splash and engine startup. Any throwable from
     * preInit or init is shown as a Java exception dialog.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        registerPurchaseStores();

        FirebaseApp.initializeApp(this);

        activityRef = new WeakReference<>(this);

        exceptionReporter = new EngineExceptionReporter(this);

        localNotifications.reloadScheduledIds();
        // Normalizes the notification extras on the launch intent before any
        // getLaunchedFromNotification call reads them.
        EngineLocalNotifications.normalizeNotificationType(getIntent());

        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true, rotationObserver);

        // Applies the current auto-rotate setting once, since the observer only fires on later
        // changes.
        rotationObserver.onChange(true);

        EngineUtils.configureWindow(this);

        alarmManager = (AlarmManager)(getSystemService(ALARM_SERVICE));

        pushRegistrar = new PushNotificationRegistrar(this);

        EngineUtils.initActivity(this);

        rootLayout = new FrameLayout(this);

        setContentView(rootLayout);

        surfaceView = new SurfaceView(this);

        rootLayout.addView(surfaceView);

        // On API 28 and later, display cutout safe insets are sent to the engine each time insets
        // are applied. Nothing is sent when there is no cutout, and the insets are returned
        // unconsumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout cutout = insets.getDisplayCutout();

                    if (cutout != null) {
                        final int left = cutout.getSafeInsetLeft();
                        final int top = cutout.getSafeInsetTop();
                        final int right = cutout.getSafeInsetRight();
                        final int bottom = cutout.getSafeInsetBottom();

                        runOnEngineThread(new Runnable() {
                            public void run() {
                                EngineJNILib.onSafeAreaInsetsChanged(left, top, right, bottom);
                            }
                        });
                    }

                    return insets;
                }
            });

        // Reacts only to RESULT_SHOWN, and ignores every other result code. When the board
        // workaround is armed, the flag is cleared first and then the keyboard is hidden and shown
        // once. Clearing first stops the nested show from repeating the workaround.
        keyboardResultReceiver = new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                super.onReceiveResult(resultCode, resultData);

                switch (resultCode) {
                    case InputMethodManager.RESULT_SHOWN:
                        break;

                    default:
                        return;
                }

                if (needsKeyboardWorkaround)
                {
                    Log.d(TAG, "HTC keyboard workaround");

                    needsKeyboardWorkaround = false;

                    // Workaround for some HTC devices.
                    setKeyboardVisible(false);
                    setKeyboardVisible(true);

                    Log.d(TAG, "HTC keyboard workaround end");
                }
            }
        };

        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Keyboard height is the root view height minus the bottom of the visible frame.
                // For example, 1920 minus 1200 gives 720. The value is sent on every layout pass,
                // but only while a game view exists.
                int curScreenHeight = rootLayout.getRootView().getHeight();

                Rect r = new Rect();
                Window window = getWindow();
                View decorView = window.getDecorView();

                decorView.getWindowVisibleDisplayFrame(r);

                final int softKeyboardHeight = curScreenHeight - r.bottom;

                if (activityRef != null)
                    EngineUtils.updateSystemUi(activityRef.get());

                if (gameView == null)
                    return ;

                runOnEngineThread(new Runnable() {
                    @Override
                    public void run() {
                        EngineJNILib.onSoftKeyboardHeightChanged(softKeyboardHeight);
                    }
                });
            }
        });

        // An OBB path that is given but unreadable finishes the activity before the engine loads.
        // engineStarted stays false and exitedByUser stays false, so onDestroy ends the process.
        String obbPath = getObbPath();
        if ((obbPath != null) && !(new File(obbPath)).canRead())
        {
            finish();
            return ;
        }

        createSplashes();

        try {
            EngineJNILib.preInit();
            init();
        } catch (Throwable ex) {

            showJavaException("Activity init: ", ex);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cleared first so that notifications arriving during teardown are posted to the system
        // instead of the dying engine.
        activityRef = null;

        if (engineStarted)
            EngineJNILib.setCloseMessage();

        // When the exit was not user-initiated, the wake lock release and the finalizer request
        // are skipped. Both paths end with System.exit(0).
        if (!exitedByUser)
        {
            Log.w(TAG, "done onDestroy(), exitedByUser = " + exitedByUser);

            super.onDestroy();

            System.exit(0);
            return ;
        }

        Log.w(TAG, "onDestroy()");

        releaseWakeLocks();

        super.onDestroy();

        System.runFinalizersOnExit(true);

        Log.w(TAG, "done onDestroy()");

        System.exit(0);
    }

    /**
     * May be called for many frames, but the flags limit it to one splash removal per engine run
     * and one fully-drawn report per activity. The UI work is posted, because the caller may be a
     * non-UI thread.
     */
    @InternalSDK
    public void onFirstFrameRendered()
    {
        if (!firstFrameRendered)
        {
            firstFrameRendered = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeSplashView();
                }
            });
        }

        if (!fullyDrawnReported)
        {
            fullyDrawnReported = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        reportFullyDrawn();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * An intent carrying notificationType is consumed: super is not called and getIntent keeps the
     * original launch intent. Its type and user data go to the engine. Any other intent goes to
     * super.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        if ((intent.getExtras() != null) &&
                intent.getExtras().get("notificationType") != null)
        {
            EngineLocalNotifications.normalizeNotificationType(intent);

            final int type = intent.getIntExtra("notificationType", 0);
            final String userData = intent.getStringExtra("notificationUserData");

            this.runOnEngineThread(new Runnable()
            {
                public void run() {
                    EngineJNILib.onNotificationReceived(type, userData);
                }
            });

            return ;
        }

        super.onNewIntent(intent);
    }

    /**
     * paused is set before the engineStarted check so isPaused is correct even before the engine
     * runs. Then come listeners, engine deactivation, video pause and an immediate save of the
     * scheduled notification ids.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        Log.w(TAG, "activity onPause");

        paused = true;
        if (!engineStarted)
            return ;

        for (LifecycleListener listener : lifecycleListeners)
            listener.onPause();

        logMessage("setActive(false) tid = " + Thread.currentThread().getId());

        EngineJNILib.setActive(false, true);

        logMessage("setActive(false) end");

        for (EngineJNIVideo video : videos)
            video.pause();

        localNotifications.saveNow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        for (LifecycleListener listener : lifecycleListeners)
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The second setActive argument is true only when no splash is showing.
     */
    @Override
    protected void onResume()
    {
        Log.w(TAG, "activity onResume");
        super.onResume();

        paused = false;
        if (!engineStarted)
            return ;

        for (LifecycleListener listener : lifecycleListeners)
            listener.onResume();

        logMessage("setActive(true) tid = " + Thread.currentThread().getId());

        EngineJNILib.setActive(true, splashScreen == null);

        logMessage("setActive(true) end");

        for (EngineJNIVideo video : videos)
            video.resume();

        refreshNotificationsEnabled();
    }

    /**
     * Starts as false. On API 26 and later it becomes true only when app notifications are enabled
     * and at least one channel has importance above NONE, so an empty channel list gives false. A
     * NullPointerException from the channel query also leaves it false. Older versions use the
     * compat check.
     */
    private void refreshNotificationsEnabled()
    {
        notificationsEnabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager nm =
                    (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            if (nm == null || !nm.areNotificationsEnabled())
                return ;

            List<NotificationChannel> channels;

            try
            {
                channels = nm.getNotificationChannels();
            }
            catch (NullPointerException e)
            {
                return ;
            }

            for (NotificationChannel channel : channels)
            {
                if (channel.getImportance() > NotificationManager.IMPORTANCE_NONE)
                {
                    notificationsEnabled = true;
                    return ;
                }
            }

            return ;
        }
        else
        {
            NotificationManagerCompat nm =
                    NotificationManagerCompat.from(getApplicationContext());
            if (nm != null)
                notificationsEnabled = nm.areNotificationsEnabled();
        }
    }

    /**
     * Each time the activity becomes visible, the app's posted notifications are cleared and the
     * notification channel is created again before listeners hear onStart. Failures while
     * cancelling are reported but do not stop the start.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        started = true;
        if (!engineStarted)
            return ;

        NotificationManager nm =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (nm != null)
        {
            try
            {
                nm.cancelAll();
            }
            catch (Throwable t)
            {
                reportException(t);
                t.printStackTrace();
            }
        }

        EngineLocalNotifications.createNotificationChannel(this);

        for (LifecycleListener listener : lifecycleListeners)
            listener.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        started = false;
        if (!engineStarted)
            return ;

        for (LifecycleListener listener : lifecycleListeners)
            listener.onStop();
    }

    /**
     * Only logs the level by name. Nothing is released and the engine is not told.
     */
    @Override
    public void onTrimMemory(int level)
    {
        String levelStr;

        switch (level)
        {
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                levelStr = "TRIM_MEMORY_COMPLETE";
                break;

            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                levelStr = "TRIM_MEMORY_MODERATE";
                break;

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                levelStr = "TRIM_MEMORY_BACKGROUND";
                break;

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                levelStr = "TRIM_MEMORY_UI_HIDDEN";
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                levelStr = "TRIM_MEMORY_RUNNING_CRITICAL";
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                levelStr = "TRIM_MEMORY_RUNNING_LOW";
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                levelStr = "TRIM_MEMORY_RUNNING_MODERATE";
                break;

            default:
                levelStr = "<unknown>";
                break;
        }

        Log.w(TAG, "onTrimMemory(" + levelStr + ")");
    }

    /**
     * Each focus gain re-runs the board quirk check and hides the system UI. Every focus change,
     * gained or lost, is forwarded to all videos.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d(TAG, "hasFocus = " + hasFocus);

        if (hasFocus)
            checkBoardQuirks();

        super.onWindowFocusChanged(hasFocus);

        for (EngineJNIVideo video : videos)
            video.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            EngineUtils.hideSystemUi(getWindow().getDecorView());
        }
    }

    /**
     * Posted to the UI thread. Null or empty URLs do nothing. A string without a scheme makes
     * getScheme return null, and the exception that follows is caught and reported like any start
     * failure.
     */
    @InternalSDK
    public void openUrl(final String url)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (url == null || url.length() == 0)
                    return;

                try
                {
                    Log.i(TAG, "Opening URL '" + url + "'");

                    Uri uri = Uri.parse(url);
                    Intent intent = null;

                    // For nookapps URLs, the action is built from the host and the ean query
                    // parameter is passed as an extra. Without ean, the URL falls through to a
                    // plain VIEW intent.
                    if (uri.getScheme().equals("nookapps"))
                    {
                        String ean = uri.getQueryParameter("ean");

                        if (ean != null)
                        {
                            intent = new Intent();
                            intent.setAction("com.bn.sdk.shop." + uri.getHost());
                            intent.setData(null);
                            intent.putExtra("product_details_ean", ean);
                        }
                    }
                    else
                        if (uri.getScheme().equals("bazaar"))
                        {
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setPackage("com.farsitel.bazaar");
                        }

                    if (intent == null)
                        intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                }
                catch (Exception e)
                {
                    reportException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    public void removeBillingListener(final BillingListener listener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                billingListeners.remove(listener);
            }
        });
    }

    public void restoreContentView()
    {
        setContentView(rootLayout);
    }

    @InternalSDK
    public void registerForPushNotifications()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                pushRegistrar.registerForPush();
            }
        });
    }

    @InternalSDK
    public void reportNativeException(String text)
    {
        exceptionReporter.reportNativeException(text);
    }

    @InternalSDK
    public void reportNativeNonFatalException(String text)
    {
        exceptionReporter.reportNativeNonFatalException(text);
    }

    /**
     * Native entry point that receives the button index chosen in an async message box, or -1 when
     * no button was chosen.
     */
    static native void onMessageBoxButtonClicked(long handle, int buttonIndex);

    /**
     * Two steps on the UI thread: request review info, then launch the review flow only if that
     * request succeeded. The flow's outcome is ignored, and a failed request is only logged.
     */
    @InternalSDK
    public void requestInAppReview()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final ReviewManager manager = ReviewManagerFactory.create(EngineJNIActivity.this);

                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> handleReviewInfo(manager, task));
            }

            private void handleReviewInfo(@NonNull ReviewManager manager,
                                          @NonNull Task<ReviewInfo> task)
            {
                if (task.isSuccessful())
                {
                    Log.d(TAG, "inAppReview request success");

                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    @SuppressWarnings("Convert2Lambda")
                    Task<Void> flow = manager.launchReviewFlow(EngineJNIActivity.this, reviewInfo);
                    flow.addOnCompleteListener(flowTask -> ignore(flowTask));
                }
                else
                {
                    // There was some problem, log or handle the error code.
                    Log.d(TAG, "inAppReview request error");
                }
            }

            private void ignore(@NonNull Task task) {
                // Nothing to do once the review flow has finished.
            }
        });
    }

    /**
     * Does nothing below API 33. When the permission is not yet granted it asks with request code
     * 1, and the answer reaches the lifecycle listeners through onRequestPermissionsResult.
     */
    @InternalSDK
    public void requestPostNotificationsPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    int permissionCheck = ContextCompat.checkSelfPermission(
                            getApplicationContext(), "android.permission.POST_NOTIFICATIONS");

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(activityRef.get(),
                                new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                    }
                }
            });
        }
    }

    @InternalSDK
    public void sendEmailUsingSystemUI(String subject, String recipients,
                                       String body, boolean isHTML,
                                       ArrayList<String> attachments) throws IOException
    {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822");

        String[] reci = {recipients};
        // This setType replaces the message/rfc822 type set above, so the intent carries either
        // text/html or plain/text.
        emailIntent.setType(isHTML ? "text/html" : "plain/text" );
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reci);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        // Each attachment path becomes a content URI through the e-mail file provider's authority.
        // getUriForFile throws for paths outside what that provider exposes.
        if (!attachments.isEmpty())
        {
            ArrayList<Uri> uris = new ArrayList<Uri>();

            //convert from paths to Android friendly Parcelable Uri's
            for (String file : attachments)
            {
                File fileIn = new File(file);
                String authority = EngineEmailFileProvider.getAuthority(this);

                Uri u = FileProvider.getUriForFile(this, authority, fileIn);

                uris.add(u);
            }

            emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
        }

        // Called on the caller's thread. When no activity handles the chooser, the error is
        // reported and a toast is posted to the UI thread.
        try {
                startActivity(Intent.createChooser(emailIntent, "Choose an email client from..."));
        } catch (android.content.ActivityNotFoundException ex) {

            reportException(ex);

            runOnUiThread(() -> Toast.makeText(EngineJNIActivity.this,
                        "No email client installed.",
                        Toast.LENGTH_LONG).show());
         }
    }

    @InternalSDK
    public void setExceptionReportParam(String key, String value)
    {
        exceptionReporter.setParam(key, value);
    }

    /**
     * The lock is non-reference-counted, so one release undoes any number of acquires.
     */
    @InternalSDK
    public void setWakeLock(boolean on)
    {
        if (on)
            wakeLock.acquire();
        else
            wakeLock.release();
    }

    @InternalSDK
    public void setWifiConnectionActive(boolean flag)
    {
        wifiConnected = flag;
    }

    /**
     * The Wi-Fi lock is created lazily the first time it is needed, non-reference-counted. Turning
     * it on reconnects Wi-Fi and acquires the lock only when it is not already held. Turning it
     * off releases it only when held.
     */
    @InternalSDK
    public void setWifiLock(boolean on)
    {
        Log.i(TAG, "setWifiLock : " + on);

        WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null)
            return ;

        if (wifiLock == null)
        {
            wifiLock = wifi.createWifiLock(getPackageName());
            wifiLock.setReferenceCounted(false);
        }

        if (on)
        {
            if (!wifiLock.isHeld())
            {
                wifi.reconnect();
                wifiLock.acquire();
            }
        }
        else
        {
            if (wifiLock.isHeld())
                wifiLock.release();
        }
    }

    @InternalSDK
    public void share(String text, String subject, String localFilePath,
                      String mime_type, String chooserTitle,
                      ArrayList<String> attachments) throws IOException
    {
        final Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);

        // For text/html, the text is converted to styled text with Html.fromHtml before it is
        // placed in EXTRA_TEXT.
        if ("text/html".equals(mime_type))
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        else
            intent.putExtra(Intent.EXTRA_TEXT, text);

        if (subject != null && subject.length() > 0)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        intent.setType(mime_type);

        if (localFilePath != null && localFilePath.length() > 0)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(localFilePath));

        // These URIs use the same EXTRA_STREAM key, replacing any localFilePath URI set above;
        // they are shared through the e-mail file provider. attachments must be non-null.
        if (attachments.size() > 0)
        {
            ArrayList<Uri> uris = new ArrayList<Uri>();

            for (String file : attachments)
                uris.add(FileProvider.getUriForFile(this, EngineEmailFileProvider.getAuthority(this), new File(file)));

            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // Only startActivity is posted to the UI thread, with a chooser when a non-empty title is
        // given. The intent itself is built on the caller's thread.
        runOnUiThread(new Runnable() {
            public void run()
            {
                if (chooserTitle != null && chooserTitle.length() > 0)
                    startActivity(Intent.createChooser(intent, chooserTitle));
                else
                    startActivity(intent);
            }
        });
    }

    /**
     * Always throws, whatever its arguments.
     */
    @InternalSDK
    public int showModalMessageBox(String caption, String text,
                                   String a, String b, String c)
            throws Exception
    {
        throw new Exception("showModalMessageBox must not be used");
    }

    /**
     * Returns the state object at once, while the dialog is built later on the UI thread. Up to
     * three captions become positive, negative and neutral buttons that report 0, 1 and 2. More
     * than three become a list whose tap reports the item index; for example, the third of four
     * items reports 2. A dismissal without a choice reports -1.
     */
    @InternalSDK
    public Object showModalMessageBoxAsync(long handle, String caption, String text,
                                           final ArrayList<String> captions) throws Exception
    {
        class MessageBoxRunnable implements Runnable
        {
            public String caption;
            public String text;
            public ArrayList<String> captions;
            MessageBoxState state;
            int result = -1;

            @Override
            public void run()
            {
                int count = captions.size();

                DialogInterface.OnClickListener clickListener =
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (count > 3)
                                    result = which;
                                else
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            result = 0;
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            result = 1;
                                            break;
                                        case DialogInterface.BUTTON_NEUTRAL:
                                            result = 2;
                                            break;
                                    }
                            }
                        };

                AlertDialog.Builder builder = new AlertDialog.Builder(EngineJNIActivity.this);

                if (count <= 3) {
                    builder.setTitle(caption);
                    builder.setMessage(text);
                } else {
                    builder.setTitle(caption + ": " + text);

                    String[] captionArray = new String[captions.size()];
                    captionArray = captions.toArray(captionArray);

                    builder.setItems(captionArray, clickListener);
                }

                AlertDialog dialog = builder.create();

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        // The dialog reference is cleared on any dismissal, so a later stop call
                        // finds nothing left to dismiss.
                        state.dialog = null;
                        // The handle is checked once here and again on the engine thread. A stop
                        // call between the two zeroes it, and then no result is sent.
                        if (state.handle != 0)
                            runOnEngineThread(new Runnable() {
                                public void run() {
                                    if (state.handle == 0)
                                        return;

                                    onMessageBoxButtonClicked(state.handle, result);
                                }
                            });
                    }
                });

                if (count <= 3) {
                    // captions must hold at least one entry; get(0) throws on an empty list.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, captions.get(0),
                            clickListener);

                    if (count > 1)
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, captions.get(1),
                                clickListener);

                    if (count > 2)
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, captions.get(2),
                                clickListener);
                }

                dialog.show();

                state.dialog = dialog;
            }
        }

        MessageBoxRunnable messageBox = new MessageBoxRunnable();
        messageBox.state        = new MessageBoxState();
        messageBox.state.handle = handle;
        messageBox.caption      = caption;
        messageBox.text         = text;
        messageBox.captions     = captions;

        runOnUiThread(messageBox);

        return messageBox.state;
    }

    /**
     * The handle is zeroed at once on the caller's thread, so the onDismiss caused by the
     * dismissal below sends no button result. The dismissal itself is posted to the UI thread.
     */
    @InternalSDK
    public void showModalMessageBoxAsyncStop(Object obj) throws Exception
    {
        final MessageBoxState state = (MessageBoxState)obj;

        state.handle = 0;

        runOnUiThread(new Runnable() {
            public void run()
            {
                if (state.dialog != null) {
                    state.dialog.dismiss();
                    state.dialog = null;
                }
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        logMessage("surfaceChanged called" + 
            " format = " + format +
            " width = " + width +
            " height = " + height +
            " tid = " + Thread.currentThread().getId());

        // The surface is handed to native code on the callback thread. Each of these surface
        // callbacks returns only after the native call does.
        EngineJNILib.surfaceChanged(holder.getSurface(), format, width, height);

        logMessage("surfaceChanged end");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        logMessage("surfaceCreated(SurfaceHolder holder) tid = " + Thread.currentThread().getId());

        EngineJNILib.surfaceCreated(holder.getSurface());

        logMessage("surfaceCreated end");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        logMessage("surfaceDestroyed(SurfaceHolder holder)" +
                " isSurfaceValid = " + holder.getSurface().isValid() +
                " tid = " + Thread.currentThread().getId());

        EngineJNILib.surfaceDestroyed(holder.getSurface());

        logMessage("surfaceDestroyed end");
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        Log.d(TAG, "surfaceRedrawNeeded");

        EngineJNILib.surfaceRedrawNeeded(holder.getSurface());

        Log.d(TAG, "surfaceRedrawNeeded end");
    }

    /**
     * The native side must eventually run convertedFinished. That logs and then runs the
     * framework's `finished` callback, which ends the redraw.
     */
    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, final Runnable finished) {
        Log.d(TAG, "surfaceRedrawNeededAsync");

        Runnable convertedFinished = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "surfaceRedrawNeededAsync calling callback");

                finished.run();
            }
        };

        EngineJNILib.surfaceRedrawNeededAsync(holder.getSurface(), convertedFinished);
    }

    @InternalSDK
    public void vibrate(int duration)
    {
        // The vibrator field is set at construction, so this check only matters if it is later set
        // to null.
        if (vibrator == null)
            return ;

        vibrator.vibrate(getApplicationContext(), duration);
    }

    /**
     * Returning true marks the push message as consumed and ends dispatchPushMessage's search.
     */
    public interface PushMessageListener
    {
        boolean onMessage(RemoteMessage message);
    }
}
