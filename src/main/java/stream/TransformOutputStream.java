/*
 * Output stream filter that passes each byte through the subclass's transform before writing it
 * on. Array writes go through an 8192-byte buffer in chunks, so a 20000-byte write reaches the
 * underlying stream as 8192, 8192 and 3616 bytes.
 */
package stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

abstract class TransformOutputStream
    extends FilterOutputStream
{
    private byte[] buffer = new byte[8192];

    protected TransformOutputStream(OutputStream out)
    {
	super(out);
    }

    protected abstract int transform(int op);
    
    @Override
    public synchronized void write(int v)
	throws java.io.IOException
    {
	v = transform(v);
	out.write(v);
    }

    @Override
    public synchronized void write(byte[] buf, int off, int cnt)
	throws java.io.IOException
    {
	int	n;

	while(cnt > 0)
	{
	    n = Math.min(cnt, buffer.length);
	    for(int k = 0; k < n; k++, off++)
		buffer[k] = (byte)transform(buf[off]);
	    out.write(buffer, 0, n);
	    cnt -= n;
	}
    }
}
