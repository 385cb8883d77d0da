package util.log;

/**
 * Helper class that resolves the class calling the logger, using the call
 * stack exposed by the <i>SecurityManager</i> class.
 */
final class CallerResolver extends SecurityManager {

   /** Constructor. */
   CallerResolver() {}

   /**
    * Returns the simple class name of the class that called a public Log
    * method. The stack index is tied to the call depth inside Log.
    *
    * @return the simple name of the calling class, or "Unknown" when the
    *         call stack is too short.
    */
   final String callerClassName() {
      Class<?>[] stack;
      String     result;

      // Index 0 is this class, 1 is Log.log, 2 is the public Log method and 3 is its caller. Any
      // extra call level inside Log shifts this index.
      if ((stack = getClassContext()).length <= 3) {
         return "Unknown";
      }

      result = stack[3].getName();

      int i;
      // A nested class keeps its outer name, as in "Outer$Inner".
      if ((i = result.lastIndexOf(".")) != -1) {
         result = result.substring(i + 1);
      }

      return result;
   }

}
