package net.pelraro;

/**
 * The <code>SmtpReplyException</code> class indicates that the server replied
 * with an unexpected status code.
 *
 */
public final class SmtpReplyException extends SmtpException
{



   /**
    * Constructor.
    * Create a new SmtpReplyException.
    *
    * @param message Message of the error.
    */
   public SmtpReplyException(String message)
   {
      // SmtpConnection passes the server reply text only in debug mode, otherwise null.
      super(message);
   }

}
