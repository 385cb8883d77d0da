package model;

/**
 * The ETS project is password protected: its data lies in an encrypted inner ZIP that cannot be read.
 */
public class ProtectedProjectException extends Exception {

    public ProtectedProjectException(String entryName) {
        // The entry name goes into the message, so the log shows which entry could not be read.
        super("Password protected project: " + entryName);
    }
}
