package app;

import com.jalrerio.knxview.config.model.params.Parameter;

import util.log.Log;

/**
 * Updates the platform display; the change is vetoed if it is not confirmed.
 **/
final class PlatformDisplayUpdateAction extends BaseSectionAction {

    private MainController owner;

    PlatformDisplayUpdateAction(MainController controller) {
        super(controller);
        owner = controller;
    }

    @Override
    public final void apply(Parameter param) {
        // A confirmation is asked for only when the controller is not busy. While it is busy, the
        // display is always reset.
        if (!owner.isBusy() && !owner.confirmReset(null)) {
            param.veto();
            return;
        }
        Log.info("Updating platform display");
        owner.project.resetDisplay();
    }
}
