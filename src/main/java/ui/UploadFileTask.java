/*
 * Background task that uploads one file to a host with the given user and password through the
 * main controller. It then shows the integer result through the owning window under the upload
 * key.
 */
package ui;

import java.io.File;

import javax.swing.JFrame;

import app.MainController;
import app.swing.BackgroundTask;

final class UploadFileTask extends BackgroundTask {
    private MainWindow owner;
    private File file;
    private String host;
    private String user;
    private String password;
    private int uploadResult;
    
    UploadFileTask(MainWindow owner, JFrame frame, String title, String message, String host, String user, String password, File file) {
    	super(frame, title, message);
        this.owner = owner;
        this.host = host;
        this.user = user;
        this.password = password;
        this.file = file;
    }

	@Override
	protected final void doWork() {
		MainController controller = owner.controller;
		// The task passes itself to the controller and keeps the result in a field so onFinished
		// can report it.
		uploadResult = controller.uploadFile(host, user, password, file, this);
	}
	
	@Override
	protected final void onFinished() {
        owner.showResult("upload", uploadResult);
	}

}
