/*
 * Background task that plans a project upload with the default URL, user and password. It can also
 * ask the user, on the event thread, which parts to keep, and then runs the upload. doWork fills
 * plan, resultCode and aborted, and onFinished reads them: an aborted run shows nothing, an
 * allowed plan shows the upload result, and a refused plan shows one error chosen from its flags.
 */
package ui;

import java.util.EnumSet;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import app.UploadPlan;
import app.UploadPlanner;
import app.dialog.ProjectKeepOptionsDialog;
import app.dialog.ShowOptionsDialog;
import app.errors.ErrorMessages;
import app.i18n.Messages;
import app.swing.BackgroundTask;
import util.log.Log;

final class UploadTask extends BackgroundTask {
    private MainWindow owner;
    private ShowOptionsDialog options;
	private UploadPlan plan;
    private int resultCode;
    private boolean aborted;

    UploadTask(MainWindow owner, JFrame frame, String title, String message, ShowOptionsDialog options) {
    	super(frame, title, message);
        this.owner = owner;
    	this.options = options;
    }

	@Override
	protected final void doWork() {
		boolean opts = options.isShowOptionsSelected();
		
		UploadPlanner planner = new UploadPlanner(owner.controller, ShowOptionsDialog.getDefaultUrl(), ShowOptionsDialog.getDefaultUser(), ShowOptionsDialog.getDefaultPassword());
		
		plan = planner.plan(opts);
		// A refused plan ends the work here, leaving onFinished to explain why from the plan's
		// flags.
		if (!plan.allowed) {
			//Won't be allowed to upload
			return;
		}

    	EnumSet keepDialogOpts = null;
    	if (opts) {
        	//User wants to choose keep opts, so we need a dialog
        	ProjectKeepOptionsDialog[] dlg = new ProjectKeepOptionsDialog[1];
        	try {
        		SwingUtilities.invokeAndWait(() -> {
        			dlg[0] = new ProjectKeepOptionsDialog(owner, owner.controller.getProject());
        			dlg[0].showDialog();
        		});
        	} catch (Exception e) {
        		// An interruption or an exception inside the dialog code aborts the upload, and
        		// only a log entry records it.
        		Log.logException(e);
        		aborted = true;
        		return;
        	}
        	ProjectKeepOptionsDialog keepDialog = dlg[0];
        	// Cancelling also marks the run aborted, so onFinished shows nothing.
        	if (keepDialog.isCancelled()) {
        		aborted = true;
        		return;
        	}
        	
        	keepDialogOpts = keepDialog.getKeepOptions();
        }

		// keepDialogOpts stays null when the user did not ask to choose keep options.
		resultCode = planner.upload(keepDialogOpts, this);
	}

	@Override
	protected final void onFinished() {
		if (aborted) {
			return;
		}
		
		if (plan.allowed) {
			owner.showResult("upload", resultCode);
		}
		else {
			// Flags are checked in this order, so a platform mismatch wins over a version
			// mismatch. With no flag set, the plan's error code is described as a getFwInfo error.
			if (plan.platformMismatch) {
			    Dialogs.showError(owner, Messages.translateOrDefault("upload.project.platform"));
			}
			else if (plan.versionMismatch) {
			    Dialogs.showError(owner, Messages.format("upload.project.version", plan.version));
			}
			else if (plan.optionsUnsupported) {
			    Dialogs.showError(owner, Messages.format("upload.project.options_not_supported", plan.version));
			}
			else {
			    Dialogs.showError(owner, ErrorMessages.describe("getFwInfo", plan.errorCode));
			}
		}
	}

}
