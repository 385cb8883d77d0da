/*
 * Groups static helpers together with one instance role. The static methods convert expression
 * results to booleans and numbers and compare them loosely, and they encrypt and decrypt files
 * through XorTransformStream with a trailing checksum from CrcOutputStream. Other static methods
 * scale 0–255 levels and read elements and attributes from parsed XML. An instance ties an
 * activation key to a fingerprint hashed from the system ids, and verifyKey checks a candidate
 * against a second hash of that fingerprint.
 */
package expr;

import app.CrcOutputStream;
import com.jalrerio.sys.SystemId;
import stream.XorTransformStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Values
{
    /**
     * Null is false and a Boolean keeps its value; anything else is true only when its text equals
     * true ignoring case, so the string yes and the number 1 both give false.
     */
    public static boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        return value instanceof Boolean ? ((Boolean) value).booleanValue() :
            Boolean.valueOf(value.toString()).booleanValue();
    }

    /**
     * Strings are parsed as doubles. Null, a parse failure or any other type becomes NaN, or 0.0
     * when nullToZero is set.
     */
    private static Number toNumber(Object value, boolean nullToZero) {
        try {
            if (value instanceof Number) {
                return (Number) value;
            }
            if (value instanceof String) {
                return Double.valueOf((String) value);
            }
            return new Double(nullToZero ? 0.0 : Double.NaN);
        } catch (Exception e) {
            return new Double(nullToZero ? 0.0 : Double.NaN);
        }
    }

    public static boolean compareNumbers(Object value1, Object value2,
            int op) {
        // A null operand fails every relation, including ge and le.
        if (value1 == null || value2 == null) {
            return false;
        }
        // Unparseable text becomes NaN, and since NaN fails every comparison, both "abc" lt 5 and
        // "abc" ge 5 are false.
        double d1 = toNumber(value1, false).doubleValue();
        double d2 = toNumber(value2, false).doubleValue();
        switch (op) {
        case Relation.GE:
            return d1 >= d2;
        case Relation.GT:
            return d1 > d2;
        case Relation.LE:
            return d1 <= d2;
        case Relation.LT:
            return d1 < d2;
        default:
            return false;
        }
    }

    /**
     * Checks run in a fixed order: nulls, then numbers, then booleans, then strings. A number on
     * either side forces a numeric comparison, with failed parses counted as 0. For example,
     * Integer 1 equals the string 1.0, and Integer 0 equals the string abc.
     */
    public static boolean looseEquals(Object value1, Object value2) {
        if (value1 == null) {
            return value2 == null;
        }
        if (value2 == null) {
            return false;
        }
        if (value1 instanceof Number) {
            return ((Number) value1).doubleValue() ==
                toNumber(value2, true).doubleValue();
        }
        if (value2 instanceof Number) {
            return ((Number) value2).doubleValue() ==
                toNumber(value1, true).doubleValue();
        }
        // Against a Boolean, the other side goes through toBoolean, so TRUE equals the string
        // True.
        if (value1 instanceof Boolean) {
            return ((Boolean) value1).booleanValue() ==
                toBoolean(value2);
        }
        if (value2 instanceof Boolean) {
            return ((Boolean) value2).booleanValue() ==
                toBoolean(value1);
        }
        // A string compares exactly against the other side's text, and two non-null values that
        // are none of Number, Boolean or String compare unequal.
        if (value1 instanceof String) {
            return value1.equals(value2.toString());
        }
        if (value2 instanceof String) {
            return value2.equals(value1.toString());
        }
        return false;
    }

    /**
     * activationKey is the key given at construction, and fingerprint is the hex digest of the
     * system ids followed by that key.
     */
    private String activationKey, fingerprint;

    /**
     * Fails when both system ids are empty. The digest covers the primary id, the secondary id and
     * the activation key as UTF-8, in that order, so changing any of them or their order changes
     * the fingerprint.
     */
    public Values(String activationKey) {
        SystemId id = SystemId.getInstance();
        String primary = id.getPrimaryId();
        String secondary = id.getSecondaryId();
        if (primary.isEmpty() && secondary.isEmpty()) {
            throw new IllegalStateException("Cannot get system id");
        }
        try {
            this.activationKey = activationKey;

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(primary.getBytes("UTF8"));
            md.update(secondary.getBytes("UTF8"));
            md.update(activationKey.getBytes("UTF8"));
            fingerprint = toHex(md.digest());
        } catch (Exception e) {
            throw new RuntimeException("Error getting system id: ", e);
        }
    }

    public String getFingerprint() {
        return fingerprint;
    }

    /**
     * The argument is only compared and never hashed. The expected value is the digest of the
     * stored fingerprint followed by the stored key, and the match ignores the case of the hex
     * letters.
     */
    public boolean verifyKey(String activationKey) {
        String projectFingerprint = computeFingerprint();
        return projectFingerprint.equalsIgnoreCase(activationKey);
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first; masking with 15 after the
     * shift handles negative bytes, so byte -1 gives FF.
     */
    private static String toHex(byte[] data) {
        final String hexChars = "0123456789ABCDEF";
        StringBuilder bld = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            int b = data[i];
            bld.append(hexChars.charAt((b >> 4) & 15));
            bld.append(hexChars.charAt(b & 15));
        }
        return bld.toString();
    }

    private String computeFingerprint() {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(fingerprint.getBytes("UTF8"));
            if (activationKey != null) {
                md.update(activationKey.getBytes("UTF8"));
            }
            return toHex(md.digest());
        } catch (Exception e) {
            throw new RuntimeException("Error checking activation key: ", e);
        }
    }

    /**
     * Output is buffered beneath the transform, which is why copyEncrypted flushes it at the end.
     */
    public static XorTransformStream encryptingStream(OutputStream out,
            byte[] key) {
        return new XorTransformStream(new BufferedOutputStream(out),
            key, true);
    }

    /**
     * Returns false on any I/O error, which can leave a partly written target; both streams are
     * closed in finally, and errors from closing are ignored.
     */
    public static boolean encryptFile(File source, File target,
            byte[] key) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copyEncrypted(in, out, key);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * The CRC stream sits above the transform, so it sees the plain bytes; decryptFile expects the
     * last four bytes of the file to decode to that checksum, little-endian.
     */
    private static void copyEncrypted(InputStream in, OutputStream out,
            byte[] key) throws IOException {
        XorTransformStream xor = encryptingStream(out, key);
        CrcOutputStream crc = new CrcOutputStream(xor);
        // Reads in 8 KiB chunks until read returns -1.
        byte[] buffer = new byte[0x2000];
        int count;
        while ((count = in.read(buffer)) >= 0) {
            crc.write(buffer, 0, count);
        }
        crc.finish();
        crc.flush();
    }

    public static boolean decryptFile(File source, File target,
            byte[] key) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            // The file length is taken as an int, and everything except the last four bytes is
            // payload.
            int len = (int) source.length();
            // A file shorter than four bytes cannot hold the checksum, so it is rejected.
            if (len < 4) {
                throw new IOException("Invalid data format");
            }
            // Here the CRC stream sits below the transform, so it checksums the decoded bytes on
            // their way to the target.
            CrcOutputStream crc = new CrcOutputStream(out);
            XorTransformStream xor = new XorTransformStream(
                new BufferedOutputStream(crc), key, false);
            copyBytes(in, xor, len - 4);
            // Flushing before reading the trailer ensures the CRC stream has received every
            // payload byte.
            xor.flush();
            byte[] data = new byte[4];
            // The trailer bytes are decoded with transform instead of being written to xor, so
            // they are kept out of the target.
            data[0] = (byte) xor.transform(in.read());
            data[1] = (byte) xor.transform(in.read());
            data[2] = (byte) xor.transform(in.read());
            data[3] = (byte) xor.transform(in.read());
            // The trailer is read little-endian, so bytes 01 02 03 04 give 0x04030201.
            int val = (data[0] & 0xff) | (data[1] & 0xff) << 8 |
                (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
            // On a mismatch the method returns false, but the decoded payload has already been
            // written to the target.
            if (val != crc.getCrc()) {
                throw new IOException("Invalid CRC");
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private static void copyBytes(InputStream in, OutputStream out, int len)
            throws IOException {
        final int BUFSIZE = 0x2000;
        byte[] buffer = new byte[BUFSIZE];
        int count;
        // Stops after len bytes or at end of input, whichever comes first, so the read never runs
        // into the trailer.
        while (len > 0 && (count = in.read(buffer, 0, Math.min(len,
                BUFSIZE))) >= 0) {
            out.write(buffer, 0, count);
            len -= count;
        }
    }

    /**
     * Scales a 0–255 level to 0–100 with rounding: 128 gives round(50.196) = 50, and 255 gives
     * 100.
     */
    public static int toPercent(float level) {
        return Math.round(level * 100 / 255);
    }

    /**
     * Scales a 0–255 level to 0–360 degrees: 64 gives round(90.35) = 90.
     */
    public static int toDegrees(float level) {
        return Math.round(level * 360 / 255);
    }

    /**
     * Collects descendants with the tag at any depth, in document order.
     */
    public static List<Element> getElementsByTag(Element parent,
            String name) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodeList = parent.getElementsByTagName(name);
        int count = nodeList.getLength();
        for (int i = 0; i < count; i++) {
            list.add((Element) nodeList.item(i));
        }
        return list;
    }

    /**
     * Searches all descendants, not just direct children; no match gives null, and more than one
     * match throws.
     */
    public static Element getSingleElement(Element parent, String name) {
        NodeList nodeList = parent.getElementsByTagName(name);
        int count = nodeList.getLength();
        if (count == 0) {
            return null;
        } else if (count > 1) {
            throw new RuntimeException("Multiple nodes found");
        }
        return (Element) nodeList.item(0);
    }

    /**
     * Returns null when the attribute is absent, so an absent attribute can be told apart from one
     * that is present with no text.
     */
    public static String getAttribute(Element node, String name) {
        Attr attr = node.getAttributeNode(name);
        return attr == null ? null : attr.getValue();
    }

    public static Document parseXml(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities where the parser allows it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
            }
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            return documentBuilder.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Error parsing XML", e);
        }
    }
}
