package ui;

import java.io.File;

import javax.swing.JFrame;

import app.MainController;
import app.swing.BackgroundTask;

final class UploadFileTask extends BackgroundTask {
    private MainWindow owner;
    private File file;
    private String firmwarePath;
    private String versionName;
    private String platformName;
    private int uploadResult;
    
    UploadFileTask(MainWindow owner, JFrame frame, String title, String message, String firmwarePath, String versionName, String platformName, File file) {
    	super(frame, title, message);
        this.owner = owner;
        this.firmwarePath = firmwarePath;
        this.versionName = versionName;
        this.platformName = platformName;
        this.file = file;
    }

	@Override
	protected final void doWork() {
		MainController controller = owner.controller;
		uploadResult = controller.uploadFile(firmwarePath, versionName, platformName, file, this);
	}
	
	@Override
	protected final void onFinished() {
        owner.showResult("upload", uploadResult);
	}

}
