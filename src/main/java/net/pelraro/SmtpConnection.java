package net.pelraro;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import net.Base64;
import net.SocketFactory;
import util.log.Log;

/**
 * The <code>SmtpConnection</code> class implements a partial SMTP protocol
 * needed for sending e-mails.
 */
final class SmtpConnection
{


   private Socket socket = null;

   private BufferedReader reader = null;

   private BufferedOutputStream writer = null;

   private SocketFactory socketFactory;

   private DotStuffingOutputStream dataStream;

   private String localHostname;

   private boolean debug;

   public SmtpConnection()
   {

   }

   public void setSocketFactory(SocketFactory socketFactory)
   {
      this.socketFactory = socketFactory;
   }

   public void setDebug(boolean debug)
   {
      this.debug = debug;
   }

   public void setLocalHostname(String localHostname)
   {
      this.localHostname = localHostname;
   }

   /**
    * Connects to the server.
    *
    * @param security is 0 for none, 1 for SSL/TLS and 2 for STARTTLS.
    */
   public void connect(String host, int port, int security) throws IOException {

      // Mode 1 uses the factory from the start. Modes 0 and 2 start on a plain socket.
      if (security == 1)
      {
         socket = socketFactory.createSocket(host, port);
      }
      else
      {
         socket = new Socket(host, port);
      }
      // Only the first session reads the 220 greeting. After STARTTLS the server sends none.
      startSession(true);

      if (security == 2)
      {
         sendCommand("STARTTLS", 220);
         // Reader and writer must be rebuilt on the layered socket, and EHLO is sent again, which
         // startSession(false) does.
         socket = socketFactory.layerSocket(socket, host, port);
         startSession(false);
      }
   }

   private void startSession(boolean first) throws IOException
   {
      reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      writer = new BufferedOutputStream(socket.getOutputStream());

      // Read timeout of 30000 ms: a silent server makes readLine throw instead of blocking
      // forever.
      socket.setSoTimeout(30000);

      if (first)
         readReply(220);

      String hostname = localHostname;

      // Without a configured name, the machine's own name is used, or "box" if it cannot be
      // resolved.
      if (hostname == null)
      {
         try
         {
            hostname = InetAddress.getLocalHost().getHostName();
         }
         catch (UnknownHostException e)
         {
            Log.info("Failed to get hostname for localhost; missing entry in "+
                             "/etc/hosts?");
            hostname = "box";
         }
      }

      sendCommand("EHLO " + hostname, 250);
   }

   public void login(String username, String password) throws IOException {

      try
      {
         // The string passed to Base64.encode is NUL, username, NUL, password. Only a wrong reply
         // code (SmtpReplyException) falls back to AUTH LOGIN. Other I/O errors propagate.
         String encoded = Base64.encode("\0" + username + '\0' + password);
         sendCommand("AUTH PLAIN " + encoded, 235);
      }
      catch (SmtpReplyException e)
      {
         sendCommand("AUTH LOGIN", 334);
         sendCommand(Base64.encode(username), 334);
         sendCommand(Base64.encode(password), 235);
      }
   }



  public void mailFrom(String sender) throws IOException {
   sendCommand("MAIL FROM: " + wrapAddress(sender), 250);
  }

   public void rcptTo(String recipient) throws IOException {
      sendCommand("RCPT TO: " + wrapAddress(recipient), 250);
   }

   public OutputStream openData() throws IOException {

      sendCommand("DATA", 354);
      // The stream writes into the buffered writer, so nothing reaches the server until
      // sendCommand flushes.
      return dataStream = new DotStuffingOutputStream(writer);
   }

   public void closeData() throws IOException {

      // A null dataStream means no transfer is open, so a second call does nothing. disconnect
      // relies on this.
      if (dataStream != null)
      {
         dataStream.close();

         // sendCommand appends CR LF, so the bytes sent are CR LF . CR LF.
         sendCommand("\r\n.", 250);

         dataStream = null;
      }
   }

   public void disconnect() {

      /* If there is an active data transfer, close it first. */
      try {
         closeData();
      }
      catch (IOException e) {
         /* swallow */
      }

      // A null writer means no session was ever started, so QUIT is skipped.
      if (writer != null) {
         /* Terminate the SMTP session; ignore errors. */
         try {
            sendCommand("QUIT", 221);
         }
         catch (IOException e) {
            /* swallow */
         }

         /* Flush and close the output. */
         try {
            writer.close();
         }
         catch (IOException e) {
            /* swallow */
         }
      }

      /* Close the reader. */
      try {
         if (reader != null) reader.close();
      }
      catch (IOException e) {
         /* swallow */
      }

      /* Close the Socket. */
      try {
         if (socket != null) socket.close();
      }
      catch (IOException e) {
         /* swallow */
      }
   }

   /**
    * Send an SMTP command.
    *
    * @param command which should be written to the {@link #writer}
    * @param expect  The reply code expected.
    * @throws IOException if an I/O error occurs
    */
   private void sendCommand(String command, int expect) throws IOException
   {
      // getBytes uses the platform default charset.
      writer.write((command + "\r\n").getBytes());
      writer.flush();

      readReply(expect);
   }

   /**
    * Read an SMTP reply from the server.
    *
    * @param expect The reply code expected.
    *
    * @throws IOException if an I/O error occurs
    */
   private void readReply(int expect) throws IOException
   {
      StringBuilder buffer = null;
      String line;

      if (debug)
      {
         buffer = new StringBuilder();
      }

      // Lines of the form "ddd-" continue a reply and "ddd " ends it. Only the code on the last
      // line is checked.
      while ((line = reader.readLine()) != null)
      {
         if (debug)
         {
            buffer.append(line).append('\n');
         }

         if (line.length() < 4)
         {
            throw new SmtpException("Malformed reply");
         }

         /* Check for the additional lines indicator. */
         if (line.charAt(3) == '-')
         {
            continue;
         }

         /* Check for the last line indicator. */
         if (line.charAt(3) != ' ')
         {
            throw new SmtpException("Malformed reply");
         }

         /* Try to parse the status code. */
         int code;

         try
         {
            code = Integer.parseInt(line.substring(0, 3));
         }
         catch (NumberFormatException e)
         {
            throw new SmtpException("Malformed reply");
         }

         /* Check the status code. */
         if (code != expect)
         {
            // The message carries the reply text only in debug mode, otherwise it is null.
            throw new SmtpReplyException(debug ? buffer.toString() : null);
         }

         /* The command was accepted by the SMTP server. */
         return;
      }

      // The stream ended before a final reply line.
      throw new SmtpException("Empty response");
   }

   /**
    * Wraps an e-mail address in brackets ('<' and '>').
    *
    * @param address Address to be wrapped.
    * @return The wrapped e-mail address.
    */
   private static String wrapAddress(String address)
   {
      // Examples: "Name <a@b>" -> "<a@b>", "a@b" -> "<a@b>", "<a@b" -> "<a@b>", "a@b>" -> "<a@b>".
      int start = address.indexOf('<');
      int end = address.indexOf('>');

      if (start >= 0 && end >= 0 && end > start)
      {
         return address.substring(start, end + 1);
      }

      if (start >= 0)
      {
         return address.substring(start) + '>';
      }

      if (end >= 0)
      {
         return '<' + address.substring(0, end + 1);
      }

      return '<' + address + '>';
   }
}
