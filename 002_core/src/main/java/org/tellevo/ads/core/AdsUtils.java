package org.tellevo.ads.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.utils.StringUtils;

/**
 * Utility class containing a set of global functions.
 */
public final class AdsUtils {
    /**
     * Get a value from app's AndroidManifest.xml
     *
     * @param key name_key
     * @return Returns a specific value from the given key, or null if an error occurs or the
     * value could not be found.
     */
    @Nullable
    public static String getMetaDataInApp(@Nullable Context context, @NonNull String key) {
        String value = null;
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // A missing metaData bundle gives null. Non-string values are turned into text with
            // String.valueOf.
            Bundle metaData = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA).metaData;
            Object obj = metaData == null ? null : metaData.get(key);
            if (obj != null) {
                value = String.valueOf(obj);
            }
        } catch (PackageManager.NameNotFoundException e) {
            AdsLog.e(String.format("Load App Id Has Error: %s", e.getMessage()));
        }
        return value;
    }

    /**
     * Checks whether the Log mode of the SDK Debug is enabled/disabled
     */
    public static boolean readInfoLoggingEnabled(String packageName) {
        // True only when the property value equals this package name, ignoring case.
        return readSystemProp("debug.wgt.sdk.info").equalsIgnoreCase(packageName);
    }

    /**
     * Checks whether the Verbose mode of the SDK Debug is
     * enabled/disabled
     */
    public static boolean readVerboseLoggingEnabled() {
        return readSystemProp("debug.wgt.sdk").equalsIgnoreCase("DEBUG");
    }

    private static String readSystemProp(String property) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command. Any IOException, or no output at all, yields "", so
            // the callers' equalsIgnoreCase never sees null.
            Process p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            return (line != null) ? line : "";
        } catch (IOException ignored) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
        return "";
    }

    /**
     * Starts a new activity
     *
     * @param context context
     * @param intent  An Intent describing the activity to start.
     */
    public static void startActivity(@Nullable final Context context, @Nullable final Intent intent) {
        if (context == null || intent == null) {
            AdsLog.w("Can't start activity!");
            return;
        }
        // Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. Note that the
        // caller's Intent is changed in place.
        if (!(context instanceof Activity)) {
            AdsLog.w("Context is not Activity type. Intent flag FLAG_ACTIVITY_NEW_TASK added.");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Checks whether a loaded ad is expired
     *
     * @param adsFormat        ads format
     * @param loadedTimeMillis use {@link SystemClock#elapsedRealtime()}
     * @return true if the ad is expired
     */
    public static boolean isAdExpired(@NonNull AdsFormat adsFormat, long loadedTimeMillis) {
        int expirationHour = getAdExpirationHour(adsFormat);
        // A non-positive lifetime makes every ad count as expired at once.
        if (expirationHour <= 0) return true;
        long currentTimeMillis = SystemClock.elapsedRealtime();
        // The 1000L literal makes the product a long, so hours above 596 cannot overflow int.
        // Example: 4 h is 14,400,000 ms. Only elapsedRealtime values are comparable here, because
        // both sides come from the same clock.
        return currentTimeMillis - loadedTimeMillis >= expirationHour * 60 * 60 * 1000L;
    }

    /**
     * Generates a secure random id based on the specified digits
     *
     * @param digits The number of digits to generate
     * @return The generated secure random id
     */
    public static String generateSecureRandomId(int digits) {
        String charset = "0123456789";
        Random secureRandom = new SecureRandom();
        StringBuilder randomId = new StringBuilder();
        // Zero or negative digits give "". Leading zeros are kept, so this value is a string, not
        // a number.
        for (int i = 0; i < digits; i++) {
            int index = secureRandom.nextInt(charset.length());
            randomId.append(charset.charAt(index));
        }
        return randomId.toString();
    }

    /**
     * Get app signatures hash
     *
     * @param context   context
     * @param algorithm digest algorithm, e.g. MD5, SHA-1, SHA-256
     * @return hex digest of the signature, or an empty string on failure
     */
    @NonNull
    public static String getAppSignaturesHash(@Nullable Context context, String algorithm) {
        Signature[] signatures = getPackageSignatures(context);
        if (signatures == null) {
            return "";
        }
        // Return the first non-empty signature hash
        for (Signature signature : signatures) {
            String hash = digestToHex(signature.toByteArray(), algorithm);
            if (!TextUtils.isEmpty(hash)) {
                return hash;
            }
        }
        return "";
    }

    private static Signature[] getPackageSignatures(Context context) {
        if (context == null) {
            return null;
        }
        final String packageName = context.getPackageName();
        try {
            final PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final PackageInfo packageInfo = pm.getPackageInfo(packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo == null) {
                    return null;
                }
                final SigningInfo signingInfo = packageInfo.signingInfo;
                // With several signers, only the current APK signers are returned. With one
                // signer, its rotation history is returned instead.
                if (signingInfo.hasMultipleSigners()) {
                    return signingInfo.getApkContentsSigners();
                } else {
                    return signingInfo.getSigningCertificateHistory();
                }
            } else {
                final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (packageInfo == null) {
                    return null;
                }
                return packageInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String digestToHex(byte[] input, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] digestBytes = messageDigest.digest(input);
            StringBuilder digestHex = new StringBuilder();
            for (byte digestByte : digestBytes) {
                // The mask turns the signed byte into 0..255. A single hex digit is padded, so
                // 0x0A becomes "0a" and every byte takes exactly two chars.
                String hexString = Integer.toHexString(digestByte & 0xFF);
                if (hexString.length() == 1) {
                    digestHex.append('0');
                }
                digestHex.append(hexString);
            }
            return digestHex.toString();
        } catch (NoSuchAlgorithmException ignore) {
        }
        return null;
    }

    /**
     * Validate given instance is not null, throwing exception if assertion fails.
     *
     * @param reference to validate
     * @param <T>       type of reference
     * @return given reference
     */
    @NonNull
    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /**
     * Validate given instance is not null, throwing exception with given error message if
     * assertion fails.
     *
     * @param reference to validate
     * @param <T>       type of reference
     * @return given reference
     */
    @NonNull
    public static <T> T checkNotNull(@Nullable T reference, @NonNull Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Validate given string is not null or blank, throwing exception if assertion fails.
     *
     * @param string to validate
     * @return given string
     */
    @NonNull
    public static String checkNotEmpty(@Nullable String string) {
        return checkNotEmpty(string, "Given String is empty or null");
    }

    /**
     * Validate given string is not null or blank, throwing exception with given error message if
     * assertion fails.
     *
     * @param string to validate
     * @return given string
     */
    @NonNull
    public static String checkNotEmpty(@Nullable String string, @NonNull Object errorMessage) {
        // Blank strings fail too, not only null and empty ones. The exception is
        // IllegalArgumentException, not NullPointerException.
        if (StringUtils.isBlank(string)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }

    /**
     * Checks that the current thread is the thread associated with the given
     * {@link Handler}
     *
     * @param handler a non-null {@link Handler}
     * @throws IllegalStateException if the current thread is not the thread
     *                               associated with the given
     *                               {@link Handler}
     */
    public static void checkHandlerThread(@NonNull final Handler handler) {
        Looper looper = Looper.myLooper();
        // Fails when the current thread has no Looper as well, and the message then names it "null
        // current looper".
        if (looper != handler.getLooper()) {
            String currentThreadName = looper != null
                    ? looper.getThread().getName()
                    : "null current looper";
            throw new IllegalStateException("Must be called on "
                    + handler.getLooper().getThread().getName()
                    + " thread, but got "
                    + currentThreadName
                    + ".");
        }
    }

    /**
     * Checks that the current thread is the thread associated with the given
     * {@link Handler}, throwing the given error message if assertion fails.
     *
     * @param handler      a non-null {@link Handler}
     * @param errorMessage error message to include with any exception that is thrown
     * @throws IllegalStateException if the current thread is not the thread
     *                               associated with the given
     *                               {@link Handler}
     */
    @KeepForSdk
    public static void checkHandlerThread(@NonNull final Handler handler,
                                          @NonNull String errorMessage) {
        Looper looper = Looper.myLooper();
        if (looper != handler.getLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Checks that the current thread is the main application thread
     *
     * @throws IllegalStateException if the current thread is not the main thread
     */
    @KeepForSdk
    public static void checkMainThread() {
        checkMainThread("Must be called on the main application thread");
    }

    /**
     * Checks that the current thread is the main application thread
     *
     * @param errorMessage error message to include with any exception that is thrown
     * @throws IllegalStateException if the current thread is not the main thread
     */
    @KeepForSdk
    public static void checkMainThread(@NonNull String errorMessage) {
        Looper mainLooper = Looper.getMainLooper();
        // Same check against the main Looper. A background thread without a Looper fails too.
        if (mainLooper != Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Ad expiration time
     *
     * @param adsFormat ads format
     * @return hour
     */
    public static int getAdExpirationHour(@NonNull AdsFormat adsFormat) {
        // Lifetimes in hours: APP_OPEN 4, INTERSTITIAL_H5 and REWARDED_H5 2, every other format 1.
        if (adsFormat == AdsFormat.APP_OPEN) {
            return 4;
        } else if (adsFormat == AdsFormat.INTERSTITIAL_H5
                || adsFormat == AdsFormat.REWARDED_H5) {
            return 2;
        }
        return 1;
    }

    @NonNull
    public static String getCrashInfo(@NonNull Throwable cause) {
        // obtain throwable target stack information
        try {
            // Falls back from the stack trace to the localized message and then to the class name.
            // Any exception thrown while doing so gives back the literal "null".
            String crashInfo = getStackTraceString(cause);
            if (StringUtils.isBlank(crashInfo)) {
                crashInfo = cause.getLocalizedMessage();
                if (StringUtils.isBlank(crashInfo)) {
                    crashInfo = cause.getClass().getName();
                }
            }

            if (StringUtils.isNotBlank(crashInfo)) {
                // truncate the information that is too long
                if (crashInfo.getBytes(StandardCharsets.UTF_8).length > 16384) {
                    crashInfo = new String(truncateToUtf8Bytes(crashInfo), StandardCharsets.UTF_8);
                }
                return crashInfo;
            }
        } catch (Exception ignore) {
        }
        return "null";
    }

    private static String getStackTraceString(Throwable tr) {
        try {
            String exceptionDetail = "";
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            // Prints every cause in the chain separately after the top-level trace.
            Throwable cause = tr.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            exceptionDetail = sw.toString();
            if (exceptionDetail != null) {
                // Each line break style becomes "<br>", so the whole trace fits on one line.
                exceptionDetail = exceptionDetail.replaceAll("(\r\n|\n\r|\n|\r)", "<br>");
            }
            return exceptionDetail;
        } catch (Exception ignore) {
        }
        return null;
    }

    // Cuts the UTF-8 bytes to at most 16384 without splitting a multi-byte character
    private static byte[] truncateToUtf8Bytes(String str) {
        byte[] byteArray = str.getBytes(StandardCharsets.UTF_8);
        if (byteArray.length <= 16384) {
            return byteArray;
        }
        // If the first dropped byte is ASCII or not a continuation byte, no character spans the
        // cut, and exactly 16384 bytes are kept.
        if ((byteArray[16384] & 0x80) == 0) {
            return Arrays.copyOf(byteArray, 16384);
        }

        int idx = 0;
        int end;
        // Walks back from the last kept byte over UTF-8 continuation bytes (10xxxxxx) until it
        // reaches an ASCII byte or a lead byte (11xxxxxx).
        while ((byteArray[end = 16384 - 1 - idx] & 0x80) > 0 && (byteArray[end] & 0x40) == 0) {
            idx++;
        }
        // Stopped on a lead byte: the character it starts may be cut short, so the lead byte is
        // dropped as well. With 16383 = 0xE4 and 16384 = 0xB8, the copy ends at 16383 bytes.
        if ((byteArray[end] & 0x80) > 0) {
            return Arrays.copyOf(byteArray, end);
        }
        // Stopped on an ASCII byte: everything up to the first continuation byte is kept, so the
        // result is at most 16384 bytes.
        return Arrays.copyOf(byteArray, 16384 - idx);
    }

    @NonNull
    public static String getCurrentProcessName(@NonNull Context context) {
        String processName = getProcessNameFromCmdline();
        // Asks ActivityManager only when the cmdline read is blank. The result may still be "".
        if (!StringUtils.isNotBlank(processName)) {
            processName = getProcessNameFromActivityManager(context);
        }
        return processName;
    }

    private static String getProcessNameFromCmdline() {
        String name = "";
        try {
            int pid = android.os.Process.myPid();
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/proc/" + pid + "/cmdline")));
            // readLine returning null throws here, and the catch turns that into "". The reader is
            // not closed on that path.
            name = bufferedReader.readLine().trim();
            bufferedReader.close();
        } catch (Throwable e) {
        }
        return name;
    }

    private static String getProcessNameFromActivityManager(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return "";
            }

            List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
            if (processInfoList == null || processInfoList.isEmpty()) {
                return "";
            }

            for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
                // Returns the first entry matching our pid that has a non-null name.
                if (process.pid == pid && process.processName != null) {
                    return process.processName;
                }
            }
            return "";
        } catch (Throwable e) {
        }
        return "";
    }
}
