/*
 * Formats any log arguments into one string and writes it to the Android log under the fixed tag
 * "[ads-sdk]". Each public level method passes its arguments to logWithLevel, which checks the two
 * static switches before any formatting is done. formatArgs then turns the arguments into text
 * through toLogString, and printChunked adds the thread and tag prefix and splits the text into
 * lines. Verbose output passes no switch check at all. Each switch can only be turned on: once it
 * is true, later calls cannot clear it.
 */
package org.tellevo.ads.common.log;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Central logger facility for ads sdk wrapping {@link Log} api.
 *
 * <ul>
 * <li>Provides 5 levels of optionally tagged logs  {@code Error, Warning, Info, Debug, Verbose}</li>
 * <li>Debug logs are printed only in debug mode; info, warning and error logs only when logging is enabled</li>
 * <li>logs with format string {@code AdsLog.i("Key value test %s=%d", "name", 5)}</li>
 * <li>logs list/dump of objects</li>
 * <li>logs structured print of {@link Bundle}, {@link Intent} and {@link Throwable}</li>
 * <li>splits long messages into chunks of {@value #MAX_BUFFER_SIZE} characters</li>
 * </ul>
 */
public class AdsLog {

  /**
   * Gates info, warning and error output; see setEnableLog for why it can only go from false to
   * true.
   */
  private static boolean logEnabled;
  private static boolean debugEnabled;

  /**
   * Length of each printed line; the first line must share it with the thread/tag prefix.
   */
  private static final int MAX_BUFFER_SIZE = 4000;

  private static final String lineSeparator = System.lineSeparator();
  /**
   * Matches a percent sign followed directly by a letter, so "%s" and "%d" count but "%5d" or a
   * trailing "100%" do not, and such text is dumped instead of formatted.
   */
  private static final Pattern FORMAT_SPECIFIER = Pattern.compile("%[a-zA-Z]");

  /**
   * The untagged variants pass a null tag, so printChunked adds only the thread prefix and no
   * "[tag] " part.
   */
  public static void i(@NonNull Object... args) {
    iTag(null, args);
  }

  public static void iTag(@Nullable String tag, @NonNull Object... args) {
    logWithLevel(Log.INFO, tag, args);
  }

  public static void d(@NonNull Object... args) {
    dTag(null, args);
  }

  public static void dTag(@Nullable String tag, @NonNull Object... args) {
    logWithLevel(Log.DEBUG, tag, args);
  }

  public static void v(@NonNull Object... args) {
    vTag(null, args);
  }

  public static void vTag(@Nullable String tag, @NonNull Object... args) {
    logWithLevel(Log.VERBOSE, tag, args);
  }

  public static void w(@NonNull Object... args) {
    wTag(null, args);
  }

  public static void wTag(@Nullable String tag, @NonNull Object... args) {
    logWithLevel(Log.WARN, tag, args);
  }

  public static void e(@NonNull Object... args) {
    eTag(null, args);
  }

  public static void eTag(@Nullable String tag, @NonNull Object... args) {
    logWithLevel(Log.ERROR, tag, args);
  }

  /**
   * Verbose matches none of these checks and is always printed. Debug needs only debugEnabled, not
   * logEnabled. The checks run before formatArgs, so suppressed calls pay no formatting cost.
   */
  private static void logWithLevel(int level, String tag, Object... args) {
    if (level == Log.DEBUG && !isDebug()) return;
    if (level == Log.INFO && !isLogEnabled()) return;
    if (level == Log.ERROR && !isLogEnabled()) return;
    if (level == Log.WARN && !isLogEnabled()) return;

    final String msg = formatArgs(args);
    printChunked(level, tag, msg);
  }

  /**
   * A single argument is always rendered with toLogString, even if it holds "%s", so it is printed
   * literally. With several arguments, the first is used as a format only when it is a String
   * containing a specifier; for example i("Key %s=%d", "name", 5) gives "Key name=5". The
   * arguments after the format go straight to String.format, so they get no Bundle, Intent,
   * Throwable or array rendering.
   */
  private static String formatArgs(Object... args) {
    String msg = "null";
    if (args == null || args.length <= 0) return msg;

    if (args.length == 1) {
      msg = toLogString(args[0]);
    } else {
      if (args[0] instanceof String && containsFormatSpecifier((String) args[0])) {
        try {
          msg = String.format((String) args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (IllegalFormatException ignore) {
          // A mismatch such as "%d" given a String throws IllegalFormatException; every argument
          // is then dumped instead.
          msg = dumpArgs(args);
        }
      } else {
        msg = dumpArgs(args);
      }
    }

    // An empty result, as from i(""), is replaced so that a line is still visible.
    return msg.isEmpty() ? "log nothing" : msg;
  }

  private static boolean containsFormatSpecifier(String text) {
    return FORMAT_SPECIFIER.matcher(text).find();
  }

  /**
   * Builds one line per argument between brackets. For example, i("a", 5) has no specifier, so it
   * prints "[", then "\t\targs[0] = a", then "\t\targs[1] = 5", then "]".
   */
  private static String dumpArgs(Object... args) {
    final StringBuilder sb = new StringBuilder("[").append(lineSeparator);

    for (int i = 0, size = args.length; i < size; i++) {
      final Object value = args[i];
      sb.append("\t\targs")
        .append("[")
        .append(i)
        .append("]")
        .append(" = ")
        .append(toLogString(value))
        .append(lineSeparator);
    }

    sb.append("]");
    return sb.toString();
  }

  private static void printChunked(int level, String tag, final String msg) {
    // The user tag goes into the message text, because printLine always uses "[ads-sdk]" as the
    // Android tag.
    final String tagPrefix = !TextUtils.isEmpty(tag) ? ("[" + tag + "] ") : "";
    String threadMsg = "";

    // Only levels above VERBOSE get a prefix. Verbose lines therefore show neither the thread nor
    // the tag.
    if (level > Log.VERBOSE) {
      final Thread currentThread = Thread.currentThread();
      threadMsg = TextUtils.isEmpty(tag)
        ? String.format("Thread[%s,%s] ", currentThread.getName(), currentThread.getPriority())
        : String.format("%sThread[%s,%s] ", tagPrefix, currentThread.getName(), currentThread.getPriority());
    }

    final int msgLen = msg.length();
    // The first chunk is shortened by the prefix length so that its whole line fits in
    // MAX_BUFFER_SIZE. For example, with a 30-character prefix and a 9000-character message, the
    // lines are prefix + [0,3970), then [3970,7970), then [7970,9000); only the first carries the
    // prefix.
    int offset = MAX_BUFFER_SIZE - threadMsg.length();
    int newOffset = 0;
    printLine(level, threadMsg + msg.substring(newOffset, Math.min(msgLen, offset)));

    while (offset < msgLen) {
      newOffset = offset;
      offset = Math.min(msgLen, offset + MAX_BUFFER_SIZE);
      printLine(level, msg.substring(newOffset, offset));
    }
  }

  private static void printLine(int level, String msg) {
    Log.println(level, "[ads-sdk]", msg);
  }

  /**
   * Arrays are tested before the other types, so an array of Throwables goes through
   * Arrays.deepToString and uses each element's toString.
   */
  private static String toLogString(final Object value) {
    if (value == null) {
      return "null";
    }
    if (value.getClass().isArray()) {
      return arrayToString(value);
    }

    if (value instanceof Throwable) {
      return throwableToString((Throwable) value);
    } else if (value instanceof Bundle) {
      return bundleToString((Bundle) value);
    } else if (value instanceof Intent) {
      return intentToString((Intent) value);
    } else {
      return value.toString();
    }
  }

  /**
   * Produces "Bundle { k1=v1, k2=v2 }", or "Bundle {}" when there are no keys. A nested Bundle is
   * expanded recursively, and a Bundle that holds itself as a value prints "(this Bundle)" instead
   * of recursing forever.
   */
  private static String bundleToString(Bundle b) {
    if (b == null) {
      return "Bundle {}";
    }

    final Iterator<String> keys = b.keySet().iterator();
    if (!keys.hasNext()) {
      return "Bundle {}";
    }

    final StringBuilder sb = new StringBuilder(128);
    sb.append("Bundle { ");

    // The hasNext check above ensures the first next() succeeds. The loop ends only through the
    // return after the last key, which also keeps a separator from following the last pair.
    do {
      final String key = keys.next();
      final Object value = b.get(key);
      sb.append(key).append('=');
      if (value instanceof Bundle) {
        sb.append(value == b ? "(this Bundle)" : bundleToString((Bundle) value));
      } else {
        sb.append(toLogString(value));
      }
      if (!keys.hasNext()) {
        return sb.append(" }").toString();
      }
      sb.append(',').append(' ');
    } while (true);
  }

  /**
   * Appends only the fields that are set, separated by single spaces tracked through first. An
   * Intent with action "A" and flags 0x10 gives "Intent { act=A flg=0x10 }", and an Intent with
   * nothing set gives "Intent {  }". Extras are wrapped as "extras={Bundle { ... }}". A selector
   * is rendered recursively, or as "(this Intent)" when it is the Intent itself.
   */
  private static String intentToString(Intent intent) {
    if (intent == null) {
      return "Intent {}";
    }

    final StringBuilder sb = new StringBuilder(128);
    boolean first = true;

    sb.append("Intent { ");
    String mAction = intent.getAction();
    if (mAction != null) {
      sb.append("act=").append(mAction);
      first = false;
    }

    final Set<String> mCategories = intent.getCategories();
    if (mCategories != null) {
      if (!first) sb.append(' ');
      first = false;
      sb.append("cat=[");
      boolean firstCategory = true;
      for (String category : mCategories) {
        if (!firstCategory) sb.append(',');
        sb.append(category);
        firstCategory = false;
      }
      sb.append("]");
    }

    Uri mData = intent.getData();
    if (mData != null) {
      if (!first) sb.append(' ');
      first = false;
      sb.append("dat=").append(mData);
    }

    String mType = intent.getType();
    if (mType != null) {
      if (!first) sb.append(' ');
      first = false;
      sb.append("typ=").append(mType);
    }

    int mFlags = intent.getFlags();
    if (mFlags != 0) {
      if (!first) sb.append(' ');
      first = false;
      sb.append("flg=0x").append(Integer.toHexString(mFlags));
    }

    String mPackage = intent.getPackage();
    if (mPackage != null) {
      if (!first) sb.append(' ');
      first = false;
      sb.append("pkg=").append(mPackage);
    }

    ComponentName mComponent = intent.getComponent();
    if (mComponent != null) {
      if (!first) sb.append(' ');
      first = false;
      sb.append("cmp=").append(mComponent.flattenToShortString());
    }

    Rect mSourceBounds = intent.getSourceBounds();
    if (mSourceBounds != null) {
      if (!first) sb.append(' ');
      first = false;
      sb.append("bnds=").append(mSourceBounds.toShortString());
    }

    final Bundle extras = intent.getExtras();
    if (extras != null) {
      if (!first) sb.append(' ');
      first = false;
      sb.append("extras={");
      sb.append(bundleToString(extras));
      sb.append('}');
    }

    Intent mSelector = intent.getSelector();
    if (mSelector != null) {
      // first is not updated here because the selector is the last field appended.
      if (!first) sb.append(' ');
      sb.append("sel={");
      sb.append(mSelector == intent ? "(this Intent)" : intentToString(mSelector));
      sb.append("}");
    }

    sb.append(" }");
    return sb.toString();
  }

  /**
   * Object[] uses deepToString, so nested arrays are expanded as well. The eight primitive array
   * types each have their own overload. The exception is reached only when a non-array is passed.
   */
  private static String arrayToString(final Object array) {
    if (array instanceof Object[]) {
      return Arrays.deepToString((Object[]) array);
    } else if (array instanceof boolean[]) {
      return Arrays.toString((boolean[]) array);
    } else if (array instanceof byte[]) {
      return Arrays.toString((byte[]) array);
    } else if (array instanceof char[]) {
      return Arrays.toString((char[]) array);
    } else if (array instanceof double[]) {
      return Arrays.toString((double[]) array);
    } else if (array instanceof float[]) {
      return Arrays.toString((float[]) array);
    } else if (array instanceof int[]) {
      return Arrays.toString((int[]) array);
    } else if (array instanceof long[]) {
      return Arrays.toString((long[]) array);
    } else if (array instanceof short[]) {
      return Arrays.toString((short[]) array);
    }
    throw new IllegalArgumentException("Array has incompatible type: " + array.getClass());
  }

  /**
   * Collects the cause chain, stopping at null or at a throwable already collected. It then prints
   * the chain from the innermost cause outward: the innermost throwable has a plain header, and
   * each throwable that wraps it is prefixed " Caused by: ". Each throwable except the outermost
   * loses the trailing frames it shares with its wrapper. The outermost keeps all its frames.
   */
  private static String throwableToString(Throwable aThr) {
    // Chain of causes, stopping at a cycle
    List<Throwable> listThrowable = new ArrayList<>();
    Throwable current = aThr;

    while (current != null && !listThrowable.contains(current)) {
      listThrowable.add(current);
      current = current.getCause();
    }
    // List of generated lines, starting from the innermost cause
    List<String> lstLines = new ArrayList<>();
    final int last = listThrowable.size() - 1;
    List<String> related = stackTraceLines(listThrowable.get(last));
    for (int i = last; i >= 0; i--) {
      List<String> wrapping;
      if (i != 0) {
        // drop the frames shared with the throwable that wraps this one
        wrapping = stackTraceLines(listThrowable.get(i - 1));
        removeCommonFrames(related, wrapping);
      } else {
        wrapping = related;
      }

      if (i == last) {
        lstLines.add(listThrowable.get(i).toString());
      } else {
        lstLines.add(" Caused by: " + listThrowable.get(i).toString());
      }
      lstLines.addAll(related);

      // The wrapper's frames are carried forward untrimmed, so the next pass trims them against
      // their own wrapper.
      related = wrapping;
    }
    StringBuilder sb = new StringBuilder();
    for (String line : lstLines) {
      sb.append(line).append(lineSeparator);
    }

    return sb.toString();
  }

  private static List<String> stackTraceLines(Throwable aThr) {
    // printStackTrace also prints the "Caused by" and suppressed sections. Only the throwable's
    // own leading run of frame lines is kept.
    StringWriter writer = new StringWriter();
    PrintWriter pwr = new PrintWriter(writer, true);
    aThr.printStackTrace(pwr);
    String dump = writer.toString();
    // Each character of the separator is a delimiter, so with "\r\n" no empty tokens appear
    // between lines.
    StringTokenizer tokenizer = new StringTokenizer(dump, lineSeparator);
    List<String> lines = new ArrayList<>();
    boolean inFrames = false;
    while (tokenizer.hasMoreTokens()) {
      String line = tokenizer.nextToken();
      int indexAt = line.indexOf("at");
      // A line counts as a frame when only whitespace comes before its first "at", as in "\tat
      // a.B.c(B.java:1)". The header line is skipped, and the first non-frame line after the
      // frames ends the scan.
      if (indexAt != -1 && line.substring(0, indexAt).trim().isEmpty()) {
        inFrames = true;
        lines.add(line);
      } else if (inFrames) {
        break;
      }
    }
    return lines;
  }

  /**
   * Walks both lists from their ends in step and removes each frame of related that equals the
   * frame at the same depth in dejaVu. A mismatch does not stop the walk. For example, related [a,
   * x, m] against dejaVu [b, m] becomes [a, x]. Removing at idx leaves lower indices unshifted, so
   * the descending walk stays aligned.
   */
  private static void removeCommonFrames(List<String> related, List<String> dejaVu) {
    int idx = related.size() - 1;
    int dejaIdx = dejaVu.size() - 1;

    while (idx >= 0 && dejaIdx >= 0) {
      String line = related.get(idx);
      String dejaLine = dejaVu.get(dejaIdx);
      if (line.equals(dejaLine)) {
        related.remove(idx);
      }
      idx--;
      dejaIdx--;
    }
  }

  public static boolean isLogEnabled() {
    return logEnabled;
  }

  /**
   * Only takes effect while logging is off, so setEnableLog(false) after enabling does nothing.
   */
  public static void setEnableLog(boolean enable) {
    if (!logEnabled) {
      logEnabled = enable;
    }
  }

  public static boolean isDebug() {
    return debugEnabled;
  }

  /**
   * Like setEnableLog, debug output can be turned on but never back off.
   */
  public static void setDebug(boolean enable) {
    if (!debugEnabled) {
      debugEnabled = enable;
    }
  }

}
