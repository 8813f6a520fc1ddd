/*
 * Static entry points that forward each log call unchanged to one shared Logger, which starts as a
 * DefaultLogger.
 */
package app.core;

import java.util.Map;

public abstract class LogFacade {
   /**
    * The field is public and mutable, so replacing it redirects every later call from all six
    * methods.
    */
   public static Logger logger = new DefaultLogger();

   public static void debug(String tag, String description) {
      logger.debug(tag, description);
   }

   public static void error(String tag, Throwable throwable) {
      logger.error(tag, throwable);
   }

   public static void event(String tag, String eventName, Map eventParameters) {
      logger.event(tag, eventName, eventParameters);
   }

   public static void info(String tag, String description) {
      logger.info(tag, description);
   }

   public static void logThrowable(String tag, String description, Throwable throwable) {
      logger.logThrowable(tag, description, throwable);
   }

   public static void warn(String tag, String description, Throwable throwable) {
      logger.warn(tag, description, throwable);
   }
}
