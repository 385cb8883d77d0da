package app;

/**
 * Data the device keeps when a project is uploaded (chosen in ProjectKeepOptionsDialog).
 */
public enum KeepOption {
    /**
     * The options the user picks reach UploadPlanner#upload as an EnumSet.
     */
    KEEP_GENERAL,
    KEEP_TIMERS,
    KEEP_SCENES
}
