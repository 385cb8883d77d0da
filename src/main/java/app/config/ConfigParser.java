/*
 * Reads an XML configuration file as UTF-8 with SAX and turns each groupobject element into an
 * address entry. The parser is its own handler: startElement copies attributes of enclosing
 * elements into one shared template entry, and endElement clears them again. At each groupobject
 * the template therefore carries the context of its ancestors, and a clone of it is stored. After
 * parsing, the entries are sorted and the distinct centrals counted. parse consumes the reader, so
 * each instance can parse once, and results are read afterwards through getEntries and
 * getCentralCount.
 */
package app.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import util.log.Log;

public final class ConfigParser extends DefaultHandler {

    /**
     * Collected entries; null until parse runs, and left unsorted if parsing failed partway.
     */
    private ArrayList entries;
    /**
     * Mutable template whose fields mirror the elements currently open; it is never stored itself,
     * only cloned.
     */
    private AddressEntry current;
    private Reader reader;
    private boolean closeReader;
    private int centralCount;
    private static boolean initialized = false;

    /**
     * Marks the reader to be closed once parse finishes.
     */
    private ConfigParser(Reader reader, boolean bool) {
        this.reader = reader;
        closeReader = true;
    }

    public ConfigParser(File file) throws FileNotFoundException,
            UnsupportedEncodingException {

        this(new BufferedReader(new InputStreamReader(new FileInputStream(file),
                "UTF8"
        )
        ), true);

    }

    /**
     * Returns true after a complete parse and sort. Any parser, I/O or address error is logged and
     * gives false, leaving entries with whatever was added before the error and a central count of
     * zero. The reader is closed and dropped in every case, so a second call throws
     * IllegalStateException.
     */
    public final boolean parse() {
        if (reader == null) {
            throw new IllegalStateException("No source to read from");
        }
        entries = new ArrayList(30);
        current = new AddressEntry();
        centralCount = 0;

        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // never resolve external entities or DTDs
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final SAXParser saxParser = saxParserFactory.newSAXParser();

            saxParser.parse(new InputSource(reader), this);

            sortAndCount();

            return true;
        } catch (Exception e) {
            Log.logException(e);
            return false;
        } finally {
            if (closeReader) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            reader = null;
        }
    }

    private void sortAndCount() {
        // Orders entries by central, then index, then numeric address, as the entry's compareTo
        // defines.
        Collections.sort(entries);

        // Counts distinct central strings, so two configurators with the same type and address
        // count once.
        final HashSet centrals = new HashSet();
        for (final AddressEntry address : (List<AddressEntry>) entries) {
            centrals.add((address).central);
        }
        centralCount = centrals.size();
    }

    public final List getEntries() {
        return entries;
    }

    public final int getCentralCount() {
        return centralCount;
    }

    public final void startElement(String string, String localName, String name,
            Attributes atts) throws SAXException {
        if (name.equals("configurator")) {
            // KNX centrals are named by type alone; others combine the hex-prefixed address and
            // the type, so address "12" with type "IP" gives "0x12 IP".
            if ("KNX".equals(atts.getValue("type"))) {
                current.central = "KNX";
            } else {
                current.central = "0x" + atts.getValue("address") + " "
                        + atts.getValue("type");
            }
            return;
        }
        if (name.equals("application")) {
            current.application = atts.getValue("name");
            return;
        }
        if (name.equals("index")) {
            current.index = atts.getValue("index");
            current.indexLabel = atts.getValue("label");
            current.type = atts.getValue("type");
            current.number = atts.getValue("number");
            current.room = atts.getValue("room");
            current.zone = atts.getValue("zone");
            return;
        }
        if (name.equals("datapointtypes")) {
            current.channel = atts.getValue("channel");
            return;
        }
        if (name.equals("device")) {
            current.device = atts.getValue("name");
            return;
        }
        if (name.equals("functionalblock")) {
            current.functionalBlock = atts.getValue("name");
            return;
        }
        if (name.equals("datapointtype")) {
            current.datapointType = atts.getValue("name");
            return;
        }
        // Only this element produces an entry: the context gathered from enclosing elements is
        // snapshotted by cloning the template with this address. A non-hex address becomes a
        // SAXException, which aborts the parse.
        if (name.equals("groupobject")) {
            final String groupAddress = atts.getValue("address");
            try {
                addEntry(current.withAddress(groupAddress));
                return;
            } catch (NumberFormatException ex) {
                throw new SAXException(ex);
            }
        }
    }

    /**
     * Keeps one entry per numeric address. An existing equal entry without a channel is replaced
     * by a new entry that has one; in every other case the new entry is dropped, so the earlier
     * entry wins. The loop checks again after each removal until no equal entry remains.
     */
    private void addEntry(AddressEntry newEntry) {
        int existingIndex;
        for (existingIndex = entries.indexOf(newEntry); existingIndex != -1;
                existingIndex = entries.indexOf(newEntry)) {
            final AddressEntry oldEntry = ((AddressEntry) entries.get(existingIndex));
            if (newEntry.channel != null && oldEntry.channel == null) {
                Log.info("Discard previous address: " + oldEntry);
                entries.remove(existingIndex);
            } else {
                Log.info("Discard duplicate address: " + newEntry);
                return;
            }
        }
        entries.add(newEntry);
    }

    /**
     * Clears exactly the fields that the matching startElement set, so a later sibling does not
     * inherit stale context. groupobject needs no cleanup because it leaves the template
     * unchanged.
     */
    public final void endElement(String uri, String localName, String qName) {
        if (qName.equals("configurator")) {
            current.central = null;
            return;
        }
        if (qName.equals("application")) {
            current.application = null;
            return;
        }
        if (qName.equals("index")) {
            current.index = null;
            current.indexLabel = null;
            current.type = null;
            current.number = null;
            current.room = null;
            current.zone = null;
            return;
        }
        if (qName.equals("datapointtypes")) {
            current.channel = null;
            return;
        }
        if (qName.equals("device")) {
            current.device = null;
            return;
        }
        if (qName.equals("functionalblock")) {
            current.functionalBlock = null;
            return;
        }
        if (qName.equals("datapointtype")) {
            current.datapointType = null;
            return;
        }
    }

}
