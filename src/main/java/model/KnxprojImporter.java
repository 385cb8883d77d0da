package model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.model.AddressQuery;
import expr.Values;

/**
 * Reads the group addresses of an ETS project file (.knxproj, ETS4 to ETS6).
 * <p>
 * The file is a ZIP. The project lies in the folder "P-XXXX/": "project.xml" gives the group address style
 * (ProjectInformation@GroupAddressStyle = ThreeLevel, TwoLevel or Free), "0.xml" the installation with
 * GroupAddresses/GroupRanges/GroupRange[/GroupRange]/GroupAddress(@Name, @Address = the 16-bit number).
 * A password protected project lies in an inner "P-XXXX.zip" instead. The XML namespace changes with the
 * ETS version; the parser is not namespace aware, so the element names match as they are.
 */
public final class KnxprojImporter {

    private KnxprojImporter() {
    }

    public static List<AddressQuery> readAddresses(File file) throws ProtectedProjectException, IOException {
        // try-with-resources closes the ZIP on both success and failure.
        try (ZipFile zip = new ZipFile(file)) {
            String projectFile = null;
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                String name = en.nextElement().getName();
                // Every entry is scanned before anything is parsed, so an inner project ZIP aborts
                // the import even if a plain project is also present.
                if (name.matches("P-[^/]+\\.zip")) throw new ProtectedProjectException(name);
                // If several project folders match, the last one listed wins.
                if (name.matches("P-[^/]+/[Pp]roject\\.xml")) projectFile = name;
            }
            if (projectFile == null) throw new FileNotFoundException("No ETS project in " + file);
            // The folder keeps its trailing slash: "P-0123/project.xml" gives "P-0123/".
            String folder = projectFile.substring(0, projectFile.indexOf('/') + 1);

            Element info = Values.getSingleElement(parse(zip, projectFile).getDocumentElement(), "ProjectInformation");
            // A missing ProjectInformation element or style falls through to the three-level
            // layout below.
            String style = info != null ? Values.getAttribute(info, "GroupAddressStyle") : null;

            List<AddressQuery> queries = new ArrayList<>();
            Element root = parse(zip, folder + "0.xml").getDocumentElement();
            for (Element ga : Values.getElementsByTag(root, "GroupAddress")) {
                // Address holds the raw 16-bit number. Non-numeric text throws
                // NumberFormatException.
                int a = Integer.parseInt(Values.getAttribute(ga, "Address"));
                String label = Values.getAttribute(ga, "Name");
                List<String> ranges = rangeNames(ga);

                if ("Free".equals(style)) {
                    // Free style shows the plain number, for example "4097". The last argument is
                    // true only in this branch.
                    queries.add(new AddressQuery(new String[] { label }, new int[] { a }, Integer.toString(a), true));
                } else if ("TwoLevel".equals(style)) {
                    // Two-level layout uses 5 bits of main and 11 bits of sub: 4097 gives main 2,
                    // sub 1, shown as "2/1".
                    int main = a >> 11 & 0x1F, sub = a & 0x7FF;
                    // A range name is null when the address sits in fewer ranges than levels.
                    queries.add(new AddressQuery(new String[] { rangeName(ranges, 0), label },
                            new int[] { main, sub }, main + "/" + sub, false));
                } else {
                    // Three-level layout uses 5/3/8 bits: 2305 gives 1/1/1.
                    int main = a >> 11 & 0x1F, mid = a >> 8 & 0x7, sub = a & 0xFF;
                    queries.add(new AddressQuery(new String[] { rangeName(ranges, 0), rangeName(ranges, 1), label },
                            new int[] { main, mid, sub }, main + "/" + mid + "/" + sub, false));
                }
            }
            return queries;
        }
    }

    private static Document parse(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) throw new FileNotFoundException(name);
        try (InputStream in = zip.getInputStream(entry)) {
            return Values.parseXml(in);
        }
    }

    /** Names of the group ranges around a group address, the outermost first. */
    private static List<String> rangeNames(Element ga) {
        List<String> names = new ArrayList<>();
        // The walk climbs only while the parent is a GroupRange, so it stops at the enclosing
        // GroupRanges element.
        for (Node n = ga.getParentNode(); n instanceof Element && "GroupRange".equals(((Element) n).getTagName());
                n = n.getParentNode()) {
            // Inserting at the front puts the outermost range first.
            names.add(0, Values.getAttribute((Element) n, "Name"));
        }
        return names;
    }

    private static String rangeName(List<String> ranges, int index) {
        return index < ranges.size() ? ranges.get(index) : null;
    }
}
