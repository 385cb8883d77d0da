package util.log;

import java.io.PrintStream;

/**
 * Log encapsulates all text-based logging output. It supports two basic
 * levels of output: logging to STDOUT and logging to STDERR. Each message
 * is prefixed with the simple name of the calling class.
 */
public final class Log {

   /**
    * Flag indicating whether logging is enabled. Logging is enabled unless
    * the nodebug system property is set.
    */
   private static boolean enabled = System.getProperty("jalrerio.nodebug") == null;

   /** Resolves the caller class from the call stack. */
   private static final CallerResolver callerResolver = new CallerResolver();

   /**
    * Prints log output to the given stream.
    *
    * @param writer  is the stream to print to.
    * @param message which will be printed if not null.
    * @param t       which will be printed if not null.
    */
   private static void log(PrintStream writer, String message, Throwable t) {
      // enabled is set only once, when the class loads, from the jalrerio.nodebug property.
      // Setting the property later has no effect.
      if (enabled) {
         // Must be called directly from log, which is called directly from a public method, to
         // keep the stack depth CallerResolver expects.
         writer.print(callerResolver.callerClassName() + ": ");
         if (message != null) writer.println(message);
         // With a null message the prefix has no line break, so the stack trace starts on the same
         // line.
         if (t != null) t.printStackTrace(writer);
      }
   }

   /**
    * Prints an information message to STDOUT.
    *
    * @param message which will be printed if not null.
    */
   public static void info(String message) {
      log(System.out, message, null);
   }

   /**
    * Prints an error message to STDERR.
    *
    * @param message is the message to be printed.
    */
   public static void error(String message) {
      log(System.err, message, null);
   }

   /**
    * Prints the stack trace of the specified exception to STDERR.
    *
    * @param t which will be printed if not null.
    * @see Throwable#printStackTrace()
    */
   public static void logException(Throwable t) {
      log(System.err, null, t);
   }

   /**
    * Logs an error message followed by the exception stack trace to STDERR.
    *
    * @param message is an arbitrary string for printing to STDERR.
    * @param t       is an exception object for which the stack trace is
    *                also printed to STDERR.
    */
   public static void logError(String message, Throwable t) {
      log(System.err, message, t);
   }

}
