package androidx.work;

public final class SystemClock implements Clock {
    
    public static volatile SystemClock sLogger;
    
    public static final Object sLock = new Object();

    public SystemClock(int ignored) {
    }

    /**
     * Creation and reads both happen under sLock, so concurrent first calls share one instance.
     */
    public static SystemClock get() {
        Object object = SystemClock.sLock;
        synchronized (object) {
            if (sLogger == null) {
                sLogger = new SystemClock(3);
            }
            return sLogger;
        }
    }

    /**
     * The result is "WM-" plus at most 20 characters, so at most 23 total, matching the builder
     * capacity; a 25-character tag keeps its first 20. A null str throws.
     */
    public static String tagWithPrefix(String str) {
        String prefix = "WM-";
        int length = str.length();
        StringBuilder builder = new StringBuilder(23);
        builder.append(prefix);
        // Keep at most 20 characters of the tag after the prefix.
        int maxLength = 20;
        if (length >= maxLength) {
            builder.append(str.substring(0, maxLength));
        } else {
            builder.append(str);
        }
        return builder.toString();
    }

    public SystemClock() {
    }

    /**
     * WorkManager's own clock: this class stands in for the library's SystemClock on the classpath.
     */
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
}
}
