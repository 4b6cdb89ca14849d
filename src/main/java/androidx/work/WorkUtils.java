/*
 * Static helpers with no shared state: one closes a resource, with separate handling for
 * executors, typed arrays, media retrievers and DRM sessions; one turns small int codes into
 * network-type names; another tests a state code. Several helpers each fold one value into a
 * running hash as (hash + offset) * multiplier, so callers can chain them field by field. The rest
 * join strings and ints in a fixed order or pass values to Compose's Composer and Key.
 */
package androidx.work;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.input.key.Key_androidKt;
import androidx.compose.ui.internal.InlineClassHelperKt;
import androidx.compose.ui.text.TextStyle;
import androidx.startup.StartupException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function2;

public abstract class WorkUtils {

    /**
     * Any AutoCloseable argument is closed by the first branch; a null argument matches no branch
     * and reaches the throw at the end.
     */
    public static void closeQuietly(AutoCloseable closeable) throws Exception {
        if (closeable instanceof AutoCloseable) {
            closeable.close();
        } else if (closeable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) closeable;
            // The common ForkJoinPool is left running, since it is shared across the process.
            if (executorService != ForkJoinPool.commonPool()) {
                boolean terminated = executorService.isTerminated();
                if (!terminated) {
                    executorService.shutdown();
                    // Tracks whether an interruption happened, so the thread's interrupt flag can
                    // be restored once waiting ends.
                    boolean interrupted = false;
                    // Wait until the executor terminates, remembering any interruption for later.
                    while (!terminated) {
                        try {
                            // Waiting loops in one-day steps until termination is confirmed, so
                            // the call can block indefinitely.
                            terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                        } catch (InterruptedException unused) {
                            if (!interrupted) {
                                // The first interruption escalates to shutdownNow; later
                                // interruptions just keep waiting.
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    // Re-asserts the interrupt that the catch block swallowed, so callers can
                    // still see it.
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } else if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
        } else if (closeable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) closeable).release();
        } else if (closeable instanceof MediaDrm) {
            ((MediaDrm) closeable).release();
        } else {
            // Reached for null, since null fails every instanceof test.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Codes 1 to 6 map to names, e.g. 3 gives "UNMETERED"; any other code, including 0 and
     * negatives, gives "null".
     */
    public static String stringValueOf(int value) {
        if (value == 1) {
            return "NOT_REQUIRED";
        } else if (value == 2) {
            return "CONNECTED";
        } else if (value == 3) {
            return "UNMETERED";
        } else if (value == 4) {
            return "NOT_ROAMING";
        } else if (value == 5) {
            return "METERED";
        } else {
            if (value == 6) {
                return "TEMPORARILY_UNMETERED";
            } else {
                // This is the four-letter string, not a null reference.
                return "null";
            }
        }
    }

    /**
     * Only codes 3, 4 and 6 count as finished; every other code, including unknown ones, gives
     * false.
     */
    public static final boolean _isFinished(int state) {
        switch (state) {
            case 3:
            case 4:
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Integer overflow wraps silently. For example, hashInt(5, 0, 31) gives (5 + 0) * 31 = 155.
     */
    public static int hashInt(int value, int offset, int multiplier) {
        int iHashCode = Integer.hashCode(value);
        return (iHashCode + offset) * multiplier;
    }

    public static int hashTextStyle(int offset, int multiplier, TextStyle textStyle) {
        int iHashCode = textStyle.hashCode();
        return (iHashCode + offset) * multiplier;
    }

    /**
     * Boolean.hashCode gives 1231 for true and 1237 for false, so hashBoolean(0, 31, true) is 1231
     * * 31 = 38161.
     */
    public static int hashBoolean(int offset, int multiplier, boolean value) {
        int iHashCode = Boolean.hashCode(value);
        return (iHashCode + offset) * multiplier;
    }

    public static int hashLong(long value, int offset, int multiplier) {
        int iHashCode = Long.hashCode(value);
        return (iHashCode + offset) * multiplier;
    }

    public static int hashString(String str, int offset, int multiplier) {
        int iHashCode = str.hashCode();
        return (iHashCode + offset) * multiplier;
    }

    public static StartupException newStartupException(String str) {
        InlineClassHelperKt.throwIllegalStateExceptionForNullCheck(str);
        return new StartupException(str);
    }

    /**
     * The int goes between the two strings: ("a", "b", 3) gives "a3b".
     */
    public static String concatWithInt(String str, String str2, int value) {
        return str + value + str2;
    }

    /**
     * The output order differs from the parameter order: (1, 2, "x=", ",") gives "x=1,2".
     */
    public static String buildString4(int first, int second, String str, String str2) {
        return str + first + str2 + second;
    }

    public static String buildIntString(int value, String str) {
        return str + value;
    }

    public static String concat3(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    /**
     * These append helpers change the caller's builder and return its whole content, not just the
     * added part.
     */
    public static String appendFloatChar(StringBuilder stringBuilder, float f, char c) {
        stringBuilder.append(f).append(c);
        return stringBuilder.toString();
    }

    public static String appendIntChar(StringBuilder stringBuilder, int value, char c) {
        stringBuilder.append(value).append(c);
        return stringBuilder.toString();
    }

    public static String appendStringChar(StringBuilder stringBuilder, String str, char c) {
        stringBuilder.append(str).append(c);
        return stringBuilder.toString();
    }

    public static String appendStrings(StringBuilder stringBuilder, String str, String str2) {
        stringBuilder.append(str).append(str2);
        return stringBuilder.toString();
    }

    /**
     * The remembered value is updated before apply runs.
     */
    public static void updateAndApply(int value, Composer composerImpl, int applyValue, Function2 setModifier) {
        composerImpl.updateRememberedValue(value);
        composerImpl.apply(applyValue, setModifier);
    }

    public static StringBuilder startBuilderInt(String str, String str2, int value) {
        return new StringBuilder(str).append(value).append(str2);
    }

    public static StringBuilder startBuilder3(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }

    public static StringBuilder buildFive(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder(str).append(str2).append(str3).append(str4).append(str5);
    }

    /**
     * Each code is passed to Key in order, and the results are discarded.
     */
    public static void useKeys5(int key1, int key2, int key3, int key4, int key5) {
        Key_androidKt.Key(key1);
        Key_androidKt.Key(key2);
        Key_androidKt.Key(key3);
        Key_androidKt.Key(key4);
        Key_androidKt.Key(key5);
    }

    /**
     * Returns only for null; any non-null argument throws ClassCastException.
     */
    public static void checkNotNullAndRun(Object obj) {
        if (obj == null) {
            return;
        }
        throw new ClassCastException();
    }

    /**
     * Float.hashCode uses the float's bit pattern, so 0.0f and -0.0f hash differently.
     */
    public static int hashFloat(float f, int offset, int multiplier) {
        int iHashCode = Float.hashCode(f);
        return (iHashCode + offset) * multiplier;
    }
}
