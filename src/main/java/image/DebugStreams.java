package image;

import java.io.InputStream;
import java.io.Writer;

/**
 * Wraps the project configuration streams in development mode
 * (ConfigFormat.debug). The configuration passes through unchanged, so files
 * stay interchangeable with normal runs (the whole archive is already
 * encrypted).
 */
public final class DebugStreams {

	private DebugStreams() {
	}

	/**
	 * Wraps a configuration input: the stream itself
	 */
	public static InputStream wrap(InputStream in) {
		// The same stream is returned, so debug runs read the same bytes as normal runs.
		return in;
	}

	/**
	 * Wraps a configuration output: the writer itself
	 */
	public static Writer wrap(Writer out) {
		// The same writer is returned; output is identical to a normal run.
		return out;
	}
}
