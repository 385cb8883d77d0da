package net.pelraro;

import java.io.IOException;

/**
 * The <code>SmtpException</code> class indicates a general error while
 * sending an e-mail through SMTP.
 */
public class SmtpException extends IOException
{


   /**
    * Constructor.
    * Create a new SmtpException.
    *
    * @param message Message of the error.
    */
   public SmtpException(String message)
   {
      // Extends IOException, so callers that handle I/O failures also catch SMTP errors.
      super(message);
   }

}
