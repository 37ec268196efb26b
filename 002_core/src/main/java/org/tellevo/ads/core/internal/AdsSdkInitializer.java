/*
 * Brings the SDK up on a worker thread once initialize() claims the run under INIT_LOCK. The
 * registered services are initialized in dependency order, the WebView data directory is split for
 * secondary processes, Google Mobile Ads gets its request configuration and starts, a main-thread
 * module is posted, and the remote config request decides the outcome. The handled failures and
 * the config success go through notifyInitFailed or notifyInitSuccess. Each of those posts to the
 * main thread, ends the run through endRun and drains the queued listeners. The public getters and
 * setters at the end only act once the state has reached 2.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.ICacheService;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsSdkSettings;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.listener.OnInitializationListener;

/**
 * Drives one-time SDK start-up: services, WebView, Google Mobile Ads, main-thread modules, then
 * remote config. State moves 0 to 1 in initialize() and 1 to 2 only when the remote config
 * succeeds; a failure clears the listeners and moves the state back to 0, so start can be retried.
 */
public class AdsSdkInitializer {
    /**
     * Guards initState and initListeners; being static, the one lock is shared by every instance
     * of this class.
     */
    private static final Object INIT_LOCK = new Object();

    /**
     * Application context from the constructor; every start step is handed this one rather than
     * the caller's context.
     */
    private final Context appContext;

    /**
     * Listeners waiting on the current run, added only by initialize() while holding INIT_LOCK and
     * emptied by endRun(), so each queued entry is called at most once; entries may be null.
     */
    private final List<OnInitializationListener> initListeners = new ArrayList<>();

    // 0: not initialized, 1: initializing, 2: initialized
    private int initState = 0;
    /**
     * Settings from the latest initialize() call that started a run; calls that find state 1 or 2
     * do not replace it. Null until the first run, which the notify methods and getSettings()
     * allow for.
     */
    private AdsSdkSettings settings;

    public AdsSdkInitializer(Context context) {
        this.appContext = context.getApplicationContext();
        // The module registry gets the application context here, so it is in place before
        // initServices() asks the registry for services.
        ModuleManager.getInstance().setAppContext(context.getApplicationContext());
    }

    /**
     * init sdk services (config, cache, device info, request, privacy, prebid and event) in a fixed order,
     * throws if one of them is missing.
     *
     * @param context current context
     * @param appId   current application id
     */
    private void initServices(@NonNull Context context, @NonNull String appId) {
        AdsLog.i("Start Initializing Service...");

        /*
         * services depend on each other, so keep the following initialization order.
         */
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        ICacheService cacheService = ModuleManager.getInstance().getService(ICacheService.class);
        IDeviceInfoService deviceService = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        IRequestService requestService = ModuleManager.getInstance().getService(IRequestService.class);
        IPrivacyService privacyService = ModuleManager.getInstance().getService(IPrivacyService.class);
        IPrebidService prebidService = ModuleManager.getInstance().getService(IPrebidService.class);
        IEventService eventService = ModuleManager.getInstance().getService(IEventService.class);

        // Config is initialized first because the device and event services take it as an
        // argument. A missing service throws a NullPointerException whose message becomes the
        // failure text in initialize(); for example a missing cache service is reported as
        // "CacheService is not find!" after the config service has already been initialized.
        if (configService != null) {
            configService.initialize(context, appId);

            if (cacheService != null) {
                cacheService.initialize(context);
            } else {
                throw new NullPointerException("CacheService is not find!");
            }

            if (deviceService != null) {
                // The privacy service is handed over here before its own null check and
                // initialize() call below, so the device service receives it before it has been
                // initialized.
                deviceService.initialize(context, configService, privacyService);
            } else {
                throw new NullPointerException("DeviceService is not find!");
            }

            if (requestService != null) {
                requestService.initialize(context);
            } else {
                throw new NullPointerException("RequestService is not find!");
            }

            if (privacyService != null) {
                privacyService.initialize(context);
            } else {
                throw new NullPointerException("PrivacyService is not find!");
            }

            if (prebidService != null) {
                prebidService.initialize(context);
            } else {
                throw new NullPointerException("PrebidService is not find!");
            }

            if (eventService != null) {
                // The event service goes last because it is wired to the cache, device, request
                // and config services initialized above.
                eventService.initialize(cacheService, deviceService, requestService, configService);
            } else {
                throw new NullPointerException("EventService is not find!");
            }
        } else {
            throw new NullPointerException("ConfigService is not find!");
        }
    }

    private void initWebView(@NonNull Context context) {
        // init webview
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // WebView.setDataDirectorySuffix exists only from API 28, so older devices skip this
            // step.
            return;
        }

        AdsLog.i("start initializing web view multiple process...");

        String processName = AdsUtils.getCurrentProcessName(context);

        String packageName = context.getPackageName();

        // Only a secondary process gets a suffix: for package "com.example.app" running as process
        // "com.example.app:remote", the process name becomes the suffix and gives that process its
        // own WebView data directory, while the main process keeps the default one. The suffix
        // must be set before the process first uses WebView.
        if (!packageName.equals(processName)) {
            //include WebView android 9
            WebView.setDataDirectorySuffix(processName);
        }
    }

    /**
     * init google ads sdk modules
     *
     * @param context context
     * @return false when the Google Mobile Ads classes are missing and start has failed
     */
    private boolean initGoogleAds(@NonNull Context context) {
        AdsLog.i("start initializing google ads...");
        try {
            //set request configuration
            applyRequestConfiguration(context);

            // Mediation adapter start-up is turned off before MobileAds.initialize(), since the
            // library only honours it when called first.
            MobileAds.disableMediationAdapterInitialization(context);
            MobileAds.initialize(context);

            //mute ad
            IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
            if (configService != null) {
                // Muting follows the caller's settings; with no settings stored the ad sound stays
                // on.
                configService.setAdMuted(settings != null && settings.isMuted());
            }
        } catch (NoClassDefFoundError e) {
            AdsError error = AdsError.createNoAdsError();
            String message = error.getErrorMessage();
            AdsLog.e(message);
            notifyInitFailed(error);
            return false;
        }
        return true;
    }

    private void applyRequestConfiguration(Context context) {
        // Starts from the configuration already set on MobileAds, so fields this method does not
        // touch are kept.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();

        //privacy configuration from the saved user choices
        int coppaTag = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        int consentTag = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
        // The saved COPPA choice drives both tags together: true sets child-directed and
        // under-age-of-consent to TRUE, false sets both to FALSE, and no saved choice leaves both
        // UNSPECIFIED.
        if (SpManager.getInstance(context).isPrivacyCOPPASet()) {
            if (SpManager.getInstance(context).getPrivacyCOPPA()) {
                coppaTag = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
                consentTag = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE;
                AdsLog.iTag("privacy", "ChildDirectedTreatment: True");
                AdsLog.iTag("privacy", "UnderAgeOfConsent: True");
            } else {
                coppaTag = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
                consentTag = RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE;
                AdsLog.iTag("privacy", "ChildDirectedTreatment: False");
                AdsLog.iTag("privacy", "UnderAgeOfConsent: False");
            }
        } else {
            AdsLog.iTag("privacy", "ChildDirectedTreatment: UNSPECIFIED");
            AdsLog.iTag("privacy", "UnderAgeOfConsent: UNSPECIFIED");
        }
        builder.setTagForChildDirectedTreatment(coppaTag);
        builder.setTagForUnderAgeOfConsent(consentTag);
        try {
            // The personalization state is only set when the Google Mobile Ads major version is 23
            // or higher. The catch below covers a library without that enum, so the rest of the
            // configuration is still applied.
            if (MobileAds.getVersion().getMajorVersion() >= 23) {
                RequestConfiguration.PublisherPrivacyPersonalizationState mode = RequestConfiguration.PublisherPrivacyPersonalizationState.DEFAULT;
                if (SpManager.getInstance(context).isPersonalizedAdSet()) {
                    if (SpManager.getInstance(context).getPersonalizedAd()) {
                        mode = RequestConfiguration.PublisherPrivacyPersonalizationState.ENABLED;
                        AdsLog.iTag("privacy", "PublisherPrivacyPersonalizationState: ENABLED");
                    } else {
                        mode = RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED;
                        AdsLog.iTag("privacy", "PublisherPrivacyPersonalizationState: DISABLED");
                    }
                } else {
                    AdsLog.iTag("privacy", "PublisherPrivacyPersonalizationState: DEFAULT");
                }
                builder.setPublisherPrivacyPersonalizationState(mode);
            }
        } catch (NoClassDefFoundError e) {
            AdsLog.e("not support set publisher privacy personalization state!");
        }

        // The rating from preferences is passed on unchanged; an empty or null value only changes
        // the log text to UNSPECIFIED.
        String maxAdRating = SpManager.getInstance(context).getMaxAdContentRating();
        AdsLog.iTag("privacy", "MaxAdContentRating: " + (TextUtils.isEmpty(maxAdRating) ? "UNSPECIFIED" : maxAdRating));
        builder.setMaxAdContentRating(maxAdRating);

        // Nothing reaches MobileAds until this call, after the child-directed, personalization and
        // content-rating parts are all set on the builder.
        MobileAds.setRequestConfiguration(builder.build());
    }

    private void initConfiguration(AdsSdkSettings settings) {
        AdsLog.i("Start Initializing Configuration...");

        IConfigService service = ModuleManager.getInstance().getService(IConfigService.class);
        // A config service must exist and both the app key and the API name must be non-blank.
        // Otherwise the run fails at once with the generic start error, and no request is sent.
        if (service != null && StringUtils.isNotBlank(settings.getAppKey()) && StringUtils.isNotBlank(settings.getApiName())) {
            service.requestRemoteConfig(settings.getAppKey(), settings.getApiName(), new IConfigService.ConfigCallback() {
                @Override
                public void onSuccess() {
                    AdsLog.i("Initializing Configuration Success...");
                    // This callback is the only path that moves the state to 2.
                    notifyInitSuccess();
                }

                @Override
                public void onFailure(AdsError error) {
                    String errorMessage = error.getErrorMessage();
                    AdsLog.i("Initializing Configuration Failure: %s", errorMessage);
                    notifyInitFailed(error);
                }
            });
        } else {
            notifyInitFailed(AdsError.createSdkInitializeFailError());
        }
    }

    /**
     * init some modules or tasks which runs on ui thread
     *
     * @param context context
     */
    private void initMainThreadModules(Context context) {
        // Only posts the work; the worker goes straight on to the remote config request without
        // waiting for it to run.
        TaskManager.getInstance().runMainThread(() -> SiteAdsManager.getInstance().init(context));
    }

    /**
     * get init state
     *
     * @return current init state: 0 not initialized, 1 initializing, 2 initialized
     */
    private int getInitState() {
        // Also called from inside initialize()'s synchronized block; Java monitors are reentrant,
        // so taking INIT_LOCK again there does not block.
        synchronized (INIT_LOCK) {
            return initState;
        }
    }

    /**
     * Sets the state a run ends in and takes the queued listeners, in one step under INIT_LOCK,
     * so the listeners can be called outside it and may start a new run.
     */
    private List<OnInitializationListener> endRun(int state) {
        synchronized (INIT_LOCK) {
            initState = state;
            // A copy is returned, so callers loop over a list that initialize() can no longer add
            // to.
            List<OnInitializationListener> listeners = new ArrayList<>(initListeners);
            initListeners.clear();
            return listeners;
        }
    }

    /**
     * Runs on the main thread so listeners are called there. The state goes back to 0 before they
     * are called, so a listener can start a new run.
     */
    private void notifyInitFailed(AdsError error) {
        TaskManager.getInstance().runMainThread(() -> {
            // Settings may still be null here, so the log falls back to an empty name.
            String apiName = settings == null ? "" : settings.getApiName();
            String errorMessage = error.getErrorMessage();
            AdsLog.v("Initializing %s SDK Failed! %s", apiName, errorMessage);

            List<OnInitializationListener> listeners = endRun(0);

            if (!listeners.isEmpty()) {
                for (OnInitializationListener listener : listeners) {
                    // initialize() queues the listener without a null check, so null entries are
                    // skipped here.
                    if (listener != null) {
                        listener.onInitializeFailed(error);
                    }
                }
            }
        });
    }

    private void notifyInitSuccess() {
        TaskManager.getInstance().runMainThread(() -> {
            /*
             * 更改状态；
             * 从 INITIALIZING 到 INITIALIZED，拒绝用户再次进行初始化
             */
            // Set on the main thread before listeners run, so isInitialized() is already true
            // inside onInitializeSuccess.
            List<OnInitializationListener> listeners = endRun(2);

            String apiName = settings == null ? "" : settings.getApiName();
            AdsLog.v("Initializing %s SDK Success!", apiName);

            if (!listeners.isEmpty()) {
                for (OnInitializationListener listener : listeners) {
                    if (listener != null) {
                        listener.onInitializeSuccess();
                    }
                }
            }
        });
    }

    /**
     * The state checks, the move to 1 and queuing the caller's listener are one step under
     * INIT_LOCK, so only one caller starts a run.
     */
    public void initialize(final AdsSdkSettings settings, OnInitializationListener listener) {
        synchronized (INIT_LOCK) {
            // An already finished start answers the new listener on the main thread, without
            // touching the queue or the stored settings.
            if (getInitState() == 2) {
                if (listener != null) {
                    TaskManager.getInstance().runMainThread(() -> {
                        listener.onInitializeSuccess();
                    });
                }
                return;
            }

            if (getInitState() == 1) {
                // A run is in progress, so this listener waits for that run's outcome and the new
                // settings are ignored.
                initListeners.add(listener);
                return;
            }

            this.initState = 1;
            //Add the initialize listener to the collection
            initListeners.add(listener);
        }

        // Written after the lock is released; only the caller that moved the state to 1 reaches
        // this line.
        this.settings = settings;

        //set SDK logging enabled
        boolean enable = AdsUtils.readVerboseLoggingEnabled();
        // Verbose logging is on if either the read flag or the caller's settings ask for it.
        AdsLog.setDebug(enable || settings.isLoggingEnabled());
        AdsLog.setEnableLog(AdsUtils.readInfoLoggingEnabled(appContext.getPackageName()));

        //show SDK information on the console
        String apiName = this.settings.getApiName();
        AdsLog.v("Initializing %s SDK...", apiName);
        String version = "SDK Version: " + this.settings.getVersion();
        AdsLog.v(version);

        // The remaining steps run in order on a worker thread; initialize() returns before any of
        // them runs.
        TaskManager.getInstance().runWorkThread(() -> {
            //init sdk services
            try {
                initServices(appContext, settings.getAppId());
            } catch (Exception e) {
                // A service lookup failure surfaces here. Its message, such as "PrebidService is
                // not find!", becomes the error text; a blank message falls back to the generic
                // start error.
                if (StringUtils.isBlank(e.getLocalizedMessage())) {
                    notifyInitFailed(AdsError.createSdkInitializeFailError());
                } else {
                    notifyInitFailed(AdsError.createSdkInitializeFailError(e.getLocalizedMessage()));
                }
                return;
            }

            initWebView(appContext);

            // Start has already failed without Google Mobile Ads, so no later step runs.
            if (!initGoogleAds(appContext)) {
                return;
            }

            initMainThreadModules(appContext);

            //init remote configuration
            initConfiguration(settings);
        });
    }

    public boolean isInitialized() {
        synchronized (INIT_LOCK) {
            return initState == 2;
        }
    }

    public AdsSdkSettings getSettings() {
        // With no stored settings, a fresh default object is returned on each call and not kept,
        // so changes made to it are lost.
        return settings != null ? settings : new AdsSdkSettings();
    }

    public String getAppId() {
        // Before state 2 this returns an empty string, even while a run is in progress. Afterwards
        // the id comes from the config service, not from the settings.
        if (!isInitialized()) {
            return "";
        }

        IConfigService service = ModuleManager.getInstance().getService(IConfigService.class);
        if (service != null) {
            return service.getAppId();
        }
        return "";
    }

    public void setDebuggerEnabled(boolean enabled) {
        // Like the other setters below, a call made before state 2 is dropped, not stored for
        // later.
        if (!isInitialized()) {
            return;
        }

        IConfigService service = ModuleManager.getInstance().getService(IConfigService.class);
        if (service != null) {
            service.setDebuggerEnabled(enabled);
        }
    }

    public void setLoggingEnabled(boolean enabled) {
        if (!isInitialized()) {
            return;
        }

        IConfigService service = ModuleManager.getInstance().getService(IConfigService.class);
        if (service != null) {
            service.setLoggingEnabled(enabled);
        }
    }

    public void setAdMuted(boolean mute) {
        if (!isInitialized()) {
            return;
        }

        IConfigService service = ModuleManager.getInstance().getService(IConfigService.class);
        if (service != null) {
            service.setAdMuted(mute);
        }
    }
}
