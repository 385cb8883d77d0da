package net.pelraro;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The <code>DotStuffingOutputStream</code> class is a <code>FilterOutputStream</code>
 * extension which implements dot-stuffing for SMTP data transfers and turns
 * bare line feeds into CR LF.
 *
 */
final class DotStuffingOutputStream extends FilterOutputStream
{


   /** Buffer for a chunk of dot-stuffed data. */
   private byte[] buffer = new byte[0x400];

   /** Last byte written. */
   private int previousByte = '\n';

   /**
    * Constructor. Creates a new DotStuffingOutputStream for the output stream it wraps.
    *
    * @param wrappedStream to write the data to.
    */
   public DotStuffingOutputStream(OutputStream wrappedStream)
   {
      super(wrappedStream);
   }

   /**
    * {@inheritDoc}
    * <p>Writes one single byte to the {@link #out},
    *    after performing dot-stuffing.
    *
    * @param b is the input byte.
    * @throws IOException if an I/O error occurs on {@link #out}.
    * @see FilterOutputStream#write(int)
    */
   @Override
   public final void write(int b) throws IOException
   {
      // A dot at the start of a line is doubled so the server does not take it for the end-of-data
      // marker. Since previousByte starts as '\n', a dot as the very first byte is doubled too.
      if (b == '.' && previousByte == '\n')
      {
         out.write('.');
      }
      else if (b == '\n' && previousByte != '\r')
      {
         // Only a bare LF gets a CR in front. A CR LF split across two write calls is still seen
         // as a pair, because previousByte carries over between calls.
         out.write('\r');
      }

      out.write(b);
      previousByte = b;
   }

   /**
    * {@inheritDoc}
    * <p>Dot-stuffs the bytes in chunks into {@link #buffer}
    * and passes them on to the {@link #out}.
    *
    * @param b contains the input bytes.
    * @see FilterOutputStream#write(byte[], int, int)
    */
   @Override
   public final void write(byte[] b, int next, int lenLeft) throws IOException
   {
      int bufPtr = 0;

      while (lenLeft-- > 0)
      {
         byte tmpByte;

         if ((tmpByte = b[next++]) == '.' && previousByte == '\n')
         {
            buffer[bufPtr++] = '.';
         }
         else if (tmpByte == '\n' && previousByte != '\r')
         {
            buffer[bufPtr++] = '\r';
         }

         buffer[bufPtr++] = tmpByte;
         previousByte = tmpByte;

         // Sized for the 1024-byte buffer: one byte before this loop plus at most 511 in it makes
         // 512 input bytes, and each expands to at most two bytes, so 1024 is never exceeded.
         final int avail = lenLeft < 511 ? lenLeft : 511; // each byte may take two bytes in the buffer
         lenLeft -= avail;

         for (int i = 0; i++ < avail;)
         {
            if ((tmpByte = b[next++]) == '.' && previousByte == '\n')
            {
               buffer[bufPtr++] = '.';
            }
            else if (tmpByte == '\n' && previousByte != '\r')
            {
               buffer[bufPtr++] = '\r';
            }

            buffer[bufPtr++] = tmpByte;
            previousByte = tmpByte;
         }

         if (bufPtr > 0)
         {
            out.write(buffer, 0, bufPtr);
            previousByte = tmpByte;
            bufPtr = 0;
         }
      }
   }

   /** Flushes the output stream without closing the wrapped stream. */
   @Override
   public final void close() throws IOException
   {
      // The wrapped stream stays open, because the end-of-data marker and later commands still go
      // through it.
      flush();
   }

}
