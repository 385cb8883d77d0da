/*
 * Output stream that discards every byte written, in all three write forms.
 */
package nullstream;

import java.io.OutputStream;

public final class NullOutputStream
	extends OutputStream
{
	@Override
	public final void write(int v) {}
	@Override
	public final void write(byte[] v) {}
	@Override
	public final void write(byte[] v, int off, int len) {}
}
