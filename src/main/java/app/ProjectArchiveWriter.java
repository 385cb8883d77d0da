/*
 * Writes the current project as a zip archive and reads and writes the address book as plain text.
 * The archive holds the config entry produced by the format's ConfigWriter, one entry per image
 * that writer registered, the address list in UTF-8, and, if the format defines a legacy path, a
 * second copy of the address list in the platform charset. Export sends the zip through an
 * encrypting stream built from the format header. The size check writes the same archive into a
 * stream that discards it, so it costs as much as an export.
 */
package app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.i18n.Messages;
import app.logic.ConfigFormat;
import app.logic.ConfigWriter;
import app.logic.PathKind;
import app.model.AddressQuery;
import app.model.AddressTree;
import app.model.SectionTree;
import expr.Values;
import image.BackgroundImage;
import image.ImageFileLoader;
import image.ResourceRegistry;
import util.log.Log;
import nullstream.NullOutputStream;

final class ProjectArchiveWriter {

    /**
     * The stream passed in is closed in every case, even when writing fails, and close errors are
     * ignored.
     */
    static void exportProjectArchive(OutputStream os) throws IOException {
        byte[] header;
        header = ConfigFormat.getHeader();
        try {
            // The wrapper replaces os, so the finally block closes the encrypting stream; if
            // wrapping itself throws, the original stream is closed.
            os = Values.encryptingStream(os, header);
            writeZipArchive(os);
        } finally {
            try {
                os.close();
            } catch (IOException ex) {
            }
        }
    }

    // Writes the archive to a discarding stream and returns its size, or -1 on failure.
    static int getArchiveSize() {
        try {
            return writeZipArchive(new NullOutputStream());
        } catch (Exception e) {
            Log.logException(e);
            return -1;
        }
    }

    /**
     * Each query read from the stream is resolved into the shared address book in file order.
     */
    static void loadAddresses(InputStream stream, boolean isUtf8) throws IOException {
        List list;
        AddressQuery query;
        AddressTree tree;
        list = AddressTree.readQueries(stream, isUtf8);
        tree = MainController.getInstance().getAddressBook();
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            query = (AddressQuery) iterator.next();
            tree.resolveQuery(query);
        }
    }

    /**
     * Uses UTF-8 when isUtf8 is set and the platform charset otherwise; returns false if the file
     * cannot be opened.
     */
    static boolean saveAddressesToFile(File file, boolean isUtf8) {
        PrintWriter out;
        List list;
        out = null;
        try {
            if (isUtf8) {
                out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
            } else {
                out = new PrintWriter(new FileWriter(file));
            }
            list = MainController.getInstance().getAddressBook().getLeafNodes();
            writeAddressList(out, list);
            // PrintWriter does not throw write errors, so checkError, which also flushes, is the
            // only sign of a failed write.
            return !out.checkError();
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private static void writeAddressList(PrintWriter writer, List queries) {
        AddressQuery query;
        // A translated header line comes first, then one line per query; the flush is needed
        // because callers writing into the zip never close this writer before closeEntry.
        writer.println(Messages.translateOrDefault("project.addresses.header"));
        for (Iterator iterator = queries.iterator(); iterator.hasNext();) {
            query = (AddressQuery) iterator.next();
            writer.println(query.toLine());
        }
        writer.flush();
    }

    private static int writeZipArchive(OutputStream os) throws IOException {
        CrcOutputStream outputStream;
        ZipOutputStream zipStream;
        PrintWriter writer;
        ResourceRegistry registry;
        PrintWriter addressWriter;
        SectionTree tree;
        Map.Entry entry;
        Iterator entries;
        List queries;
        outputStream = new CrcOutputStream(os);
        zipStream = new ZipOutputStream(outputStream);
        ConfigFormat configFormat = ConfigFormat.getDefault();
        ZipEntry zipEntry;
        // The config must be written first, because writing it fills the registry with the images
        // that the loop below stores.
        zipEntry = new ZipEntry(configFormat.getPath(PathKind.CONFIG));
        zipStream.putNextEntry(zipEntry);
        // The writer is flushed but not closed, since closing it would close the zip stream before
        // the remaining entries are written.
        writer = new PrintWriter(new OutputStreamWriter(zipStream, "UTF8"));
        registry = new ResourceRegistry();
        ConfigWriter configWriter;
        configWriter = configFormat.createWriter(writer, registry);

        MainController controller = MainController.getInstance();
        tree = controller.getProject();
        configWriter.writeEntry(tree.getRoot(), tree.getFormatVersion());
        writer.flush();
        zipStream.closeEntry();
        entries = registry.getEntries().iterator();
        while (entries.hasNext()) {
            entry = (Map.Entry) entries.next();
            // Each image entry is named by its registry key under the format's images path.
            zipEntry = new ZipEntry(configFormat.getPath(PathKind.IMAGES) + ((String) entry.getKey()));
            zipStream.putNextEntry(zipEntry);
            ImageFileLoader.writeImage((BackgroundImage) entry.getValue(), zipStream);
            zipStream.closeEntry();
        }
        queries = controller.getAddressBook().getLeafNodes();
        zipEntry = new ZipEntry(configFormat.getPath(PathKind.ADDRESSES));
        zipStream.putNextEntry(zipEntry);
        addressWriter = new PrintWriter(new OutputStreamWriter(zipStream, "UTF8"));
        writeAddressList(addressWriter, queries);
        zipStream.closeEntry();
        String legacyPath = configFormat.getPath(PathKind.LEGACY);
        if (legacyPath != null) {
            legacyPath = configFormat.getPath(PathKind.LEGACY);
            zipEntry = new ZipEntry(legacyPath);
            zipStream.putNextEntry(zipEntry);
            // Unlike the UTF-8 address entry, this legacy copy uses the platform charset.
            addressWriter = new PrintWriter(new OutputStreamWriter(zipStream));
            writeAddressList(addressWriter, queries);
            zipStream.closeEntry();
        }
        // Both the zip and the counting stream are finished before the size is read, so the count
        // includes the zip trailer.
        zipStream.finish();
        outputStream.finish();
        addressWriter.close();
        zipStream.close();
        return outputStream.size();
    }
}
