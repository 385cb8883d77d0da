package net.pelraro;

import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.NotYetConnectedException;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

import app.i18n.Messages;
import image.TextEncoder;
import net.TlsSocketFactory;
import net.SocketFactory;
import net.SslSupport;
import util.log.Log;

/**
 * The <code>StringUtil</code> class supports sending e-mails through an SMTP
 * server, and offers static helpers for files and user interface texts.
 *
 */
public class StringUtil
{


   private String username = null;

   private String password = null;

   private String localHostname = null;

   private String host;

   /**
    * -1 means no port is set. effectivePort then picks the default for the security mode.
    */
   private int port = -1;

   /** Security mode: 0 none, 1 SSL/TLS, 2 STARTTLS. */
   private int security = 0;

   private SocketFactory socketFactory;

   private boolean connected = false;

   private boolean debug;

   private String charset = "utf-8";

   private SmtpConnection connection;

   /**
    * Set by host, port and security only. A change of credentials does not mark the settings
    * changed.
    */
   private boolean settingsChanged;

   public StringUtil()
   {
      if (SslSupport.isTunnelEnabled())
      {
         Log.info("SSL tunnel enabled");
      }
      else
      {
         Log.info("SSL tunnel disabled");
      }
   }

   public final void setSocketFactory(SocketFactory socketFactory)
   {
      this.socketFactory = socketFactory;
   }

   public final void setDebug(boolean debug)
   {
      this.debug = debug;
   }

   public final void setLocalHostname(String localHostname)
   {
      this.localHostname = localHostname;
   }

   public final void setHost(String host)
   {
      this.host = host;
      settingsChanged = true;
   }

   public final void setPort(int port)
   {
      this.port = port;
      settingsChanged = true;
   }

   public final void setSecurity(int security)
   {
      this.security = security;
      settingsChanged = true;
   }

   public final void setCredentials(String username, String password)
   {
      this.username = username;
      this.password = password;
   }


   public final void send(String fromAddress,String toAddress,String subject,String body) throws IOException {


      /*
       * Open the SSL tunnel needed for the SMTP connection when the settings changed.
       */
      if (security != 0 && SslSupport.isTunnelEnabled() && settingsChanged)
      {
         if (connected)
         {
            connection.disconnect();
         }

         SslSupport.openTunnel(host, effectivePort(), 25, security == 2,
                                 null);
         settingsChanged = false;
      }

      try
      {
         if (!connected)
         {
            /*
             * Create a new SMTP connection.
             */
            if (connection == null)
            {
               // The connection object is reused. Hostname, debug and socket factory are applied
               // only here, so later changes do not reach an existing connection.
               connection = new SmtpConnection();
               connection.setLocalHostname(localHostname);
               connection.setDebug(debug);
               connection.setSocketFactory(socketFactory != null
                                           ? socketFactory
                                           : new TlsSocketFactory());
            }

            /*
             * Setup the SMTP connection.
             */
            if (security != 0 && SslSupport.isTunnelEnabled())
            {
               /* Connect to localhost if the SSL tunnel is used. */
               connection.connect("localhost", 25, 0);
            }
            else
            {
               /* Connect to the server otherwise. */
               connection.connect(host, effectivePort(), security);
            }

            // Login runs when either credential is set. A null one is passed on as it is.
            if (username != null || password != null)
            {
               connection.login(username, password);
            }
         }

         /*
          * Send an e-mail.
          */
         OutputStream output;
         StringBuilder data;

         connection.mailFrom(fromAddress);
         connection.rcptTo(toAddress);

         /*
          * Create an e-mail header.
          */
         data = new StringBuilder();

         // Header lines end in a bare '\n'. The dot-stuffing stream turns each one into CR LF.
         data.append("From: ").append(fromAddress).append('\n');
         data.append("To: ").append(toAddress).append('\n');
         data.append("Subject: ").append(TextEncoder.encode(subject)).append('\n');
         data.append("Content-Type: text/plain; charset=\"").
            append(charset).append("\"\n");
         data.append("Content-Transfer-Encoding: 8bit\n");
         data.append('\n');

         /*
          * Send the e-mail itself.
          */
         output = connection.openData();
         // Characters outside US-ASCII in the addresses are encoded as '?'.
         output.write(data.toString().getBytes("US-ASCII")); /* header in US ASCII */
         output.write(body.getBytes(charset));               /* body in the configured charset */
         // Sends the end marker and waits for 250 before the session is closed.
         connection.closeData();

         /*
          * Close the SMTP connection.
          */
         connection.disconnect();
      }
      catch (NotYetConnectedException e)
      {
         /*
          * Try to disconnect properly, but ignore errors.
          */
         try
         {
            connection.disconnect();
         }
         catch (NotYetConnectedException x)
         {
         }

         // Reset so the next send builds a new session.
         connected = false;

         // The unchecked exception is wrapped, so callers only see IOException.
         throw new IOException(e);
      }
      catch (IOException e)
      {
         /*
          * Try to disconnect properly, but ignore errors.
          */
         try
         {
            // disconnect swallows its own I/O errors, so only the unchecked exception can reach
            // here.
            connection.disconnect();
         }
         catch (NotYetConnectedException x)
         {
         }

         connected = false;

         throw e;
      }
   }

   /**
    * Returns the configured port, or the default port of the security mode
    * when no port is configured.
    */
   private int effectivePort()
   {
      if (port != -1)
      {
         return port;
      }

      switch (security)
      {
         case 0:
            return 25;
         case 1:
            return 465;
         case 2:
            return 587;
         default:
            // An unknown mode with no port set gives -1.
            return port;
      }
   }

   /**
    * Write to a clean version of a file.
    *
    * @param data       to write to the file.
    * @param offset     is not used; the data is always written from its start.
    * @param dataSize   to write from the data buffer.
    * @param outputFile which should be affected.
    *
    * @return true if the file could be written, otherwise false.
    */
   public static boolean writeBytes(byte[] data, int offset, int dataSize, File outputFile) {
      // The file is created or truncated. Writing always starts at data[0], whatever the offset.
      FileOutputStream stream = null;

      try {
         stream = new FileOutputStream(outputFile);
         stream.write(data, 0, dataSize);
      }
      catch (IOException e) {
         Log.error("Error writing to file: " + outputFile);
         return false;
      }
      finally {
         if (stream != null) {
            try {
               // A failure while closing is ignored, and the method still returns true.
               stream.close();
            }
            catch (Exception e) {
               /* swallow */
            }
         }
      }

      return true;
   }

   public static boolean loadProperties(Properties props,File f){
      FileInputStream fis = null;
      try {
         fis = new FileInputStream(f);
         // Any exception, including a malformed file, gives false, and props may then be partly
         // filled. Properties.load reads an InputStream as ISO 8859-1.
         props.load(fis);
      }
      catch (Exception e) {
         Log.error("Error loading properties: " + e);
         return false;
      }
      finally {
         if (fis != null) {
            try {
               fis.close();
            }
            catch (Exception e) {
               /* swallow */
            }
         }
      }

      return true;
   }


   /**
    * Returns a flavor corresponding to a local copy of an object in the current Java Virtual Machine.
    *
    * <p>For more details about the string representation of the MIME type, see
    * <i>{@link DataFlavor#DataFlavor(String)}</i>.
    *
    * @param clazz for the flavor's class
    * @return the flavor or <i>null</i> if the corresponding flavor cannot be created
    */
   public static DataFlavor localObjectFlavor(Class clazz)
   {
      try
      {
         return new DataFlavor("application/x-java-jvm-local-objectref;class=" + clazz.getName());
      }
      catch (ClassNotFoundException e)
      {
         // null when DataFlavor cannot load the named class.
         return null;
      }
   }

   /**
    * Gets the index of the mnemonic marker '&amp;' within the given title.
    * Markers at the end of the title or followed by a space are skipped.
    *
    * @param title for which the mnemonic is requested
    * @return the index of the marker, the mnemonic being the next character, or <i>-1</i> when none
    */
   private static int findMnemonicIndex(final String title)
   {
      final int length = title.length();
      int index = -1;

      // Example: "Save & &Close" skips the '&' at 5 because a space follows it, and returns 7.
      // "Fish&" and "A & B" give -1. In "&&" the first '&' counts, with '&' as the mnemonic.
      for (int i = index + 1; (index = title.indexOf('&', i)) != -1; i = index + 1)
      {
         if (index >= 0 && (index + 1) < length && title.charAt(index + 1) != ' ')
         {
            break;
         }
      }

      return index;
   }

   /**
    * Sets the title specified in the language pack, with mnemonic index support, for the action.
    *
    * @param action to attach the title to (optionally together with an accelerator)
    * @param key for the name in the language pack (with optional accelerator)
    * @see StringUtil#findMnemonicIndex(String)
    */
   public static void configureAction(final Action action, final String key)
   {
      final String title = Messages.translateOrDefault(key);
      // The accelerator is looked up under key + ".accel". null means none.
      final String accelerator = Messages.translate(key + ".accel");

      final int i;

      if ((i = findMnemonicIndex(title)) == -1)
      {
         action.putValue("Name", title);
      }
      else
      {
         // The marker is removed: "&File" becomes "File" with index 0, which now points at the
         // mnemonic character.
         action.putValue("Name", title.substring(0/*inclusive*/, i/*exclusive*/) + title.substring(i + 1));
         // Uppercased because virtual key codes for letters equal the uppercase characters.
         action.putValue("MnemonicKey", new Integer(Character.toUpperCase(title.charAt(i + 1))));
         action.putValue("SwingDisplayedMnemonicIndexKey", i);
      }

      if (accelerator != null)
      {
         action.putValue("AcceleratorKey", KeyStroke.getKeyStroke(accelerator));
      }
   }

   /**
    * Sets the title specified in the language pack, with mnemonic index support, for the button.
    *
    * <p>For buttons other than menus, the accelerator, if it exists, is also set; such buttons
    * are expected to be menu items.
    *
    * @param button to attach the title to (optionally together with an accelerator)
    * @param key for the name in the language pack (with optional accelerator)
    * @see StringUtil#findMnemonicIndex(String)
    */
   public static void configureButton(final AbstractButton button, final String key)
   {
      final String title;
      final int i;

      if ((i = findMnemonicIndex(title = Messages.translateOrDefault(key))) == -1)
      {
         button.setText(title);
      }
      else
      {
         button.setText(title.substring(0/*inclusive*/, i/*exclusive*/) + title.substring(i + 1));
         button.setMnemonic(title.charAt(i + 1));
         button.setDisplayedMnemonicIndex(i);
      }

      // Accelerators apply to menu items only, not to (submenu) menus
      final String accel;

      // When an accelerator entry exists, every non-menu button must be a JMenuItem, or this cast
      // throws ClassCastException.
      if (!(button instanceof JMenu) && (accel = Messages.translate(key + ".accel")) != null)
      {
         ((JMenuItem) button).setAccelerator(KeyStroke.getKeyStroke(accel));
      }
   }

   /**
    * Creates a non-editable and transparent text pane for HTML content,
    * using the font of labels.
    *
    * @param html content of the pane
    * @return the configured pane
    */
   public static JEditorPane createHtmlPane(final String html)
   {
      final JEditorPane pane;
      final Font font;

      pane = new JEditorPane("text/html", html);
      pane.setEditable(false);
      // Transparent, so the parent's background shows through.
      pane.setOpaque(false);
      pane.setHighlighter(null);

      // Requires the look and feel to define Label.font. A null font fails on the next line.
      font = UIManager.getFont("Label.font");

      ((HTMLDocument) pane.getDocument()).getStyleSheet().addRule("body { font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt; }");

      return pane;
   }

   /**
    * Returns whether the string is null or empty.
    *
    * @param s for which to check
    * @return whether the string is null or empty
    */
   public static boolean isEmpty(final String s)
   {
      // Whitespace-only strings are not empty.
      return s == null || "".equals(s);
   }

   /**
    * Constructs a string repeating a character a number of times.
    *
    * @param c to use for filling the repeated string
    * @param count indicating the length of the string to return
    * @return the repeated string
    */
   public static String repeat(final char c, final int count)
   {
      // count 0 gives "". A negative count throws NegativeArraySizeException.
      final char[] chars = new char[count];

      for (int i = 0; i < count; i++)
      {
         chars[i] = c;
      }

      return new String(chars);
   }

}
