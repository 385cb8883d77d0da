package app;

import java.util.EnumSet;

import app.model.SectionTree;
import app.swing.ProgressListener;
import client.ApiResponse;
import client.HttpStatusException;

/**
 * Checks the device before a project upload (platform, firmware, keep options), then uploads.
 */
public final class UploadPlanner {

    private final MainController controller;
    private final String url;
    private final String user;
    private final String password;

    public UploadPlanner(MainController controller, String url, String user, String password) {
        this.controller = controller;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Reads the device information and compares it with the project.
     *
     * @param showOptions whether the user wants to choose what the device keeps
     */
    public UploadPlan plan(boolean showOptions) {
        UploadPlan plan = new UploadPlan();
        ApiResponse info;
        // On failure only errorCode is set: allowed stays false and version stays null.
        try {
            info = MainController.fetchResponse(url, user, password);
        } catch (Exception e) {
            // fetchResponse throws HttpStatusException, undeclared
            plan.errorCode = e instanceof HttpStatusException ? ((HttpStatusException) e).getStatus() : -1;
            return plan;
        }

        SectionTree project = controller.getProject();
        plan.version = info.getFirmware();
        // The platform is compared as exact, case-sensitive text with what the device reports.
        plan.platformMismatch = !project.getPlatform().toString().equals(info.getPlatform());
        // The device firmware must be at least the minimum of the project's format version.
        plan.versionMismatch = compareVersions(info.getFirmware(), project.getFormatVersion().getMinFirmware()) < 0;
        // The keep options only matter when the user asked to choose them.
        plan.optionsUnsupported = showOptions && !info.hasKeepOptions();
        plan.allowed = !plan.platformMismatch && !plan.versionMismatch && !plan.optionsUnsupported;
        return plan;
    }

    /**
     * @param keepOptions the data the device keeps, or null to overwrite everything
     * @return the HTTP status of the upload, -1 on failure
     */
    public int upload(EnumSet keepOptions, ProgressListener listener) {
        return MainController.uploadProject(url, user, password, keepOptions, listener);
    }

    /** Compares dotted versions ("4.2.1" with "4.2") part by part, by their leading digits. */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing part counts as 0, so "4.2" equals "4.2.0" and "4.2.1" is newer than "4.2".
            int c = Integer.compare(i < pa.length ? number(pa[i]) : 0, i < pb.length ? number(pb[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int number(String part) {
        int n = 0;
        // Only the leading digits count: "3rc1" reads as 3, and a part with no leading digit reads
        // as 0.
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            n = n * 10 + Character.digit(part.charAt(i), 10);
        }
        return n;
    }
}
