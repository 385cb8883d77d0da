package stream;

import java.io.OutputStream;

public final class XorTransformStream
    extends TransformOutputStream
{
    private byte[] key;
    private int keyIndex;
    private boolean cipherFeedback;
    private int previous = 0;

    public XorTransformStream(OutputStream out, byte[] key, boolean cipherFeedback)
    {
	super(out);
	this.key = key;
	this.keyIndex = 0;
	this.previous = 0;
	this.cipherFeedback = cipherFeedback;
    }

    /**
     * Output is input XOR previous XOR the next key byte, keeping the low 8 bits. Example: op
     * 0x31, previous 0, key byte 0x0F gives 0x3E. The key repeats cyclically, and an empty key
     * throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public final synchronized int transform(int op)
    {
	int v;

	v = key[keyIndex++]; // XOR with key
	if (keyIndex >= key.length)
	    keyIndex = 0; // next round

	// The mask keeps the result in 0..255 even when op or the key byte is negative after sign
	// extension.
	v = ((op ^ previous) ^ v) & 0xff;
	if (cipherFeedback)
	    previous = v; // feed back the output byte
	else
	    previous = op; // feed back the input byte

	return v;
    }
}
