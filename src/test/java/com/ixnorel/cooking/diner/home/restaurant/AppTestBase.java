package com.ixnorel.cooking.diner.home.restaurant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Runs each test as the app runs: Robolectric creates MyApplication from the manifest, then the
 * launcher activity is started. Adjust's activity handler is replaced by a recorder so a test can
 * read what reached Adjust. Process-wide singletons survive between tests in one JVM, so they are
 * dropped after each test, before the next MyApplication is created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.InstalledApp.class)
public abstract class AppTestBase {
    /**
     * MyApplication as installed: Android grants INTERNET at install, which Adjust checks, while
     * Robolectric grants nothing by itself. Adjust's handler is the recorder from the first line.
     */
    public static class InstalledApp extends MyApplication {
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions(android.Manifest.permission.INTERNET);
            try {
                setStatic(Adjust.class, "defaultInstance", null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            AdjustFactory.setActivityHandler(RECORDER);
            super.onCreate();
        }
    }

    private static final String[] SINGLETON_HOLDERS = {
            "com.common.android.social_network.SocialNetworkCenter",
            "com.garlavel.config.IFAdsConfigManager", "com.garlavel.config.IFForceUpdateManager",
            "com.garlavel.config.IFIapConfigManager", "com.garlavel.config.IFConfigManager",
            "com.garlavel.config.IFUserDefault", "com.garlavel.notification.IFLocalNotificationManager",
            "com.garlavel.libmediation.IFAchievementManager", "com.garlavel.libmediation.AdsManager",
            "com.garlavel.libmediation.SDKLauncher", "com.garlavel.libmediation.album.IFAlbumManager",
            "com.garlavel.libmediation.InAppBillingManager", "com.garlavel.libmediation.AISupportManager",
            "com.garlavel.libmediation.GarlaVelSDK", "com.garlavel.libmediation.analytics.IFAnalytics",
            "com.garlavel.device.IFNotchInfoManager", "com.garlavel.lifecycle.ActivityLifecycleManager",
            "com.garlavel.IFUtil", "com.garlavel.ifpad.IFPlayAssetDeliveryManager",
            "net.aihelp.init.AIHelpSupport", "com.applovin.sdk.AppLovinSdk", "com.applovin.mediation.ads.MaxRewardedAd",
            "com.fineboost.core.plugin.BaseAgent", "com.yifants.sdk.purchase.VerifyPurchaseUtil",
            "com.yifants.sdk.purchase.GoogleBillingUtil", "com.facebook.Profile", "com.facebook.AccessToken",
            "com.facebook.login.LoginManager", "com.google.firebase.analytics.FirebaseAnalytics",
            "com.google.android.gms.games.GamesSignInClient", "com.google.android.gms.games.AchievementsClient",
    };

    /** Every call that reached Adjust, in order: the method name and its arguments. */
    protected static final List<Object[]> adjustCalls = new ArrayList<>();
    protected static AdjustConfig adjustConfig;

    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    @Before
    public void launchApp() throws Exception {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void dropSingletons() throws Exception {
        for (String name : SINGLETON_HOLDERS) {
            reset(Class.forName(name));
        }
        Field holder = Class.forName("com.garlavel.libmediation.bridge.Android2Unity$Singleton").getDeclaredField("instance");
        holder.setAccessible(true);
        java.lang.reflect.Constructor<?> fresh = Class.forName("com.garlavel.libmediation.bridge.Android2Unity").getDeclaredConstructor();
        fresh.setAccessible(true);
        holder.set(null, fresh.newInstance());
        adjustCalls.clear();
        adjustConfig = null;
    }

    /** Nulls the class's static references (and false its static flags); empties its static collections. */
    private static void reset(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() == String.class) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof java.util.Timer) {
                ((java.util.Timer) value).cancel();
            }
            if (Modifier.isFinal(field.getModifiers())) {
                clear(value);
                if (value != null && value.getClass() == type) {
                    for (Field member : type.getDeclaredFields()) {
                        if (!Modifier.isStatic(member.getModifiers())) {
                            member.setAccessible(true);
                            clear(member.get(value));
                        }
                    }
                }
            } else if (field.getType() == boolean.class) {
                field.set(null, false);
            } else if (field.getType() == int.class && field.getName().equals("mResumeFLag")) {
                field.set(null, 0);
            } else if (!field.getType().isPrimitive()) {
                field.set(null, null);
            }
        }
    }

    private static void clear(Object value) {
        try {
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            }
        } catch (UnsupportedOperationException fixed) {
            // a constant list
        }
    }

    /** Stands in for Adjust's activity handler: keeps the configuration and records every call. */
    private static final IActivityHandler RECORDER = (IActivityHandler) Proxy.newProxyInstance(
            IActivityHandler.class.getClassLoader(), new Class<?>[]{IActivityHandler.class}, (proxy, method, args) -> {
                if (method.getName().equals("init")) {
                    adjustConfig = (AdjustConfig) args[0];
                } else if (method.getName().equals("getAdjustConfig")) {
                    return adjustConfig;
                }
                adjustCalls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            });

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The arguments of the calls of that name that reached Adjust. */
    protected static List<Object> adjust(String method) {
        List<Object> found = new ArrayList<>();
        for (Object[] call : adjustCalls) {
            if (call[0].equals(method)) {
                found.add(call[1]);
            }
        }
        return found;
    }

    /** Installs an app whose activity handles the action for URIs of the scheme. */
    protected void installHandler(String pkg, String action, String scheme) throws Exception {
        android.content.ComponentName handler = new android.content.ComponentName(pkg, "Handler");
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** Runs everything the main looper holds now, including what those tasks post. */
    protected static void idle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }

    /** The lines logged under the tag, in order. */
    protected static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** What the Unity stand-in received: "gameObject method message" per message, in order. */
    protected static List<String> unity() {
        return logs("Unity");
    }

    /** The messages Unity received under the method name: their payloads, in order. */
    protected static List<String> unity(String method) {
        List<String> payloads = new ArrayList<>();
        for (String line : unity()) {
            String[] parts = line.split(" ", 3);
            if (parts.length == 3 && parts[1].equals(method)) {
                payloads.add(parts[2]);
            }
        }
        return payloads;
    }
}
