/**
 * Simple logging utility with three levels:
 * logError (level 1), logInfo (level 2), logDebug (level 3).
 * Log output is sent to System.out.
 */
public final class Logger {
  /**
   * 0 by default, so nothing is printed until it is raised; 3 enables all levels.
   */
  public static byte logLevel;

  /** Logs an error message with stack trace if error level and above. */
  public static void logError(Exception e) {
    // Levels are cumulative: each level also prints every lower-numbered level.
    if (logLevel >= 1) {
      System.out.println(new StringBuffer("Log.error: ").append(e.toString()).toString());
      e.printStackTrace();
    }

  }

  /** Logs an informational message if info level and above. */
  public static void logInfo(String message) {
    if (logLevel >= 2) {
      System.out.println(new StringBuffer("Log.info: ").append(message).toString());
    }

  }

  /** Logs a debug message if debug level. */
  public static void logDebug(String message) {
    if (logLevel >= 3) {
      System.out.println(new StringBuffer("Log.debug: ").append(message).toString());
    }

  }

}
