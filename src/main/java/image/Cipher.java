package image;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import util.log.Log;

/**
 * Wraps the project configuration streams in development mode
 * (ConfigFormat.debug). The configuration text passes through unchanged, so
 * files stay interchangeable with normal runs (the whole archive is already
 * encrypted); it is echoed to the log, read text at its end and written text
 * as it is written.
 */
public final class Cipher {

	private Cipher() {
	}

	/**
	 * Wraps a configuration input; the text is logged once the end is read
	 */
	public static InputStream wrap(InputStream in) {
		return new FilterInputStream(in) {
			private final ByteArrayOutputStream copy = new ByteArrayOutputStream();
			private boolean logged;

			@Override
			public int read() throws IOException {
				int b = super.read();
				if (b >= 0) {
					copy.write(b);
				} else {
					logText();
				}
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n > 0) {
					copy.write(b, off, n);
				} else if (n < 0) {
					logText();
				}
				return n;
			}

			private void logText() {
				if (!logged) {
					logged = true;
					Log.info("Configuration read:\n" + new String(copy.toByteArray(), StandardCharsets.UTF_8));
				}
			}
		};
	}

	/**
	 * Wraps a configuration output; each piece of text written is logged
	 */
	public static Writer wrap(Writer out) {
		return new FilterWriter(out) {
			@Override
			public void write(char[] cbuf, int off, int len) throws IOException {
				super.write(cbuf, off, len);
				Log.info("Configuration written:\n" + new String(cbuf, off, len));
			}

			@Override
			public void write(String str, int off, int len) throws IOException {
				super.write(str, off, len);
				Log.info("Configuration written:\n" + str.substring(off, off + len));
			}
		};
	}
}
