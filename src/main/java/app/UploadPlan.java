package app;

/**
 * What {@link UploadPlanner#plan(boolean)} found out before a project upload: whether it may go on,
 * and if not, why.
 */
public final class UploadPlan {

    /**
     * Only true when none of the three mismatch flags is set. It stays false when the device
     * information request failed.
     */
    public boolean allowed;
    /** The device is another platform than the project's. */
    public boolean platformMismatch;
    /** The device firmware is older than the project needs. */
    public boolean versionMismatch;
    /** Keep options were asked for, and the device firmware cannot keep data. */
    public boolean optionsUnsupported;
    /** The firmware version of the device ({0} of the messages). */
    public String version;
    /** HTTP status of the device information request when it failed, -1 when there was no answer. */
    public int errorCode;
}
