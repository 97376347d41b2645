package unnamed;

/**
 * A log sink with android.util.Log priorities; DefaultLogger writes to the platform log.
 */
public interface Logger {
    void log(int level, String tag, String msg);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void debug(String tag, String msg, Throwable tr);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void warn(String tag, String msg, Throwable tr);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);

    boolean isLoggable(String tag, int level);
}
