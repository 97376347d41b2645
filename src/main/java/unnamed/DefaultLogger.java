/*
 * Sends messages to android.util.Log, filtered by a minimum level that defaults to INFO and can be
 * set in the constructor. The platform's per-tag setting can widen that filter. Every
 * level-specific overload checks isLoggable before printing, and only log with forceLog set
 * bypasses the check.
 */
package unnamed;

import android.util.Log;

public class DefaultLogger implements Logger {
  private int level = Log.INFO;

  public DefaultLogger() {
  }

  public DefaultLogger(int logLevel) {
    this.level = logLevel;
  }


  @Override public void log(int level, String tag, String msg) {
    // Goes through the four-argument form with forceLog false, so the level filter always applies
    // here.
    log(level, tag, msg, false);
  }

  public void log(int level, String tag, String msg, boolean forceLog) {
    if (forceLog || isLoggable(tag, level)) {
      // Log.println takes the numeric level directly, so one path serves every priority.
      Log.println(level, tag, msg);
    }
  }

  @Override public void verbose(String tag, String msg) {
    // A null Throwable makes Log.v print just the message, with no stack trace.
    verbose(tag, msg, null);
  }

  public void verbose(String tag, String msg, Throwable tr) {
    if (isLoggable(tag, Log.VERBOSE)) {
      Log.v(tag, msg, tr);
    }
  }

  @Override public void debug(String tag, String msg) {
    debug(tag, msg, null);
  }

  @Override public void debug(String tag, String msg, Throwable tr) {
    if (isLoggable(tag, Log.DEBUG)) {
      Log.d(tag, msg, tr);
    }
  }

  @Override public void info(String tag, String msg) {
    info(tag, msg, null);
  }

  public void info(String tag, String msg, Throwable tr) {
    if (isLoggable(tag, Log.INFO)) {
      Log.i(tag, msg, tr);
    }
  }

  @Override public void warn(String tag, String msg) {
    warn(tag, msg, null);
  }

  @Override public void warn(String tag, String msg, Throwable tr) {
    if (isLoggable(tag, Log.WARN)) {
      Log.w(tag, msg, tr);
    }
  }

  @Override public void error(String tag, String msg) {
    error(tag, msg, null);
  }

  @Override public void error(String tag, String msg, Throwable tr) {
    if (isLoggable(tag, Log.ERROR)) {
      Log.e(tag, msg, tr);
    }
  }

  @Override public boolean isLoggable(String tag, int level) {
    // A message passes if its level is at or above the configured one, or if Log.isLoggable
    // enables it for the tag. For example, with the default INFO, a debug call prints only when
    // the tag is enabled for DEBUG.
    return (this.level <= level || Log.isLoggable(tag, level));
  }
}
