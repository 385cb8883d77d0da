/*
 * Single controller that owns the configuration model, the section tree, the address tree and the
 * area editors, built once in a static initializer. The constructor registers one callback object
 * per named model hook, so parameter changes call back into the handlers in this package. startup
 * runs the language and activation checks, creates the window and calls refresh; refresh and every
 * method that calls into window need that window to exist first. busyDepth marks bulk reloads so
 * handlers skip their prompts. Project files are read here from decrypted zips and written through
 * ProjectArchiveWriter, and the network methods wrap the device clients and report their status
 * codes.
 */
package app;

import util.log.Log;
import app.dialog.CountdownDialog;
import app.dialog.LicenseDialog;
import app.i18n.Messages;
import app.logic.ConfigDataException;
import app.logic.ConfigFormat;
import app.logic.ConfigReader;
import app.logic.PathKind;
import app.model.AddressNode;
import app.model.AddressQuery;
import app.model.AddressTree;
import app.model.CommObject;
import app.model.SectionNode;
import app.model.DataSize;
import app.model.SectionTree;
import app.model.AreaEditors;
import app.config.AddressEntry;
import app.swing.ProgressListener;
import com.jalrerio.knxview.config.model.params.Parameter;
import expr.Values;
import image.BackgroundImage;
import image.ImageFileLoader;
import java.awt.KeyboardFocusManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import client.ApiResponse;
import client.DeviceInfoClient;
import client.HttpStatusException;
import client.InstallLoginClient;
import client.PhysicalAddressClient;
import client.UploadClient;
import language.Language;
import lombok.SneakyThrows;
import app.platform.Platform;
import ui.Dialogs;
import ui.MainFrame;
import ui.MainWindow;
import xmlmodel.ConfigModel;
import xmlmodel.ParameterProvider;
import xmlmodel.ParameterUpdater;

public final class MainController
{
	/**
	 * Built in the static block below; getInstance returns this same object every time.
	 */
	private static final MainController instance;
	private static final Platform defaultPlatform = Platform.DEFAULT;
	private final ParameterUpdater platformListener;
	private final ParameterUpdater inputsListener;
	private final ParameterUpdater thermostatListener;
	private final ParameterUpdater componentEnabledListener;
	private final ParameterUpdater layoutModeListener;
	private final ParameterUpdater typeListener;
	private final ParameterUpdater nameListener;
	private final ParameterUpdater editorsListener;
	private final ParameterUpdater sceneEditorsListener;
	private final ParameterUpdater scenesModelListener;
	private final ParameterUpdater mapImageListener;
	private final ParameterUpdater displayListener;
	private final ParameterUpdater doorPhoneListener;
	private final ParameterUpdater emailTestListener;
	private final ParameterProvider removeMapsListener;
	private final ParameterProvider removeCurrentMapListener;
	final ConfigModel model;
	final SectionTree project;
	private final AddressTree addressBook;
	final AreaEditors areaEditors;
	int suppressCount;
	MainWindow window;
	/**
	 * Nesting depth of bulk reloads: refresh and openProject raise it on entry and lower it on
	 * exit, and isBusy is true while it is above zero, which PlatformChangeHandler uses to skip
	 * its confirmation.
	 */
	private int busyDepth;

	static
	{
		instance = new MainController();
	}

	public static MainController getInstance()
	{
		return instance;
	}

	private MainController()
	{
		platformListener = new PlatformChangeHandler(this);
		suppressCount = 0;
		inputsListener = new InputChannelAction(this);
		thermostatListener = new ThermostatCountAction(this);
		componentEnabledListener = new ComponentEnabledAction(this);
		layoutModeListener = new LayoutAlignmentAction(this);
		typeListener = new ComponentTypeAction(this);
		nameListener = new NameAction(this);
		editorsListener = new TelegramDptAction(this);
		sceneEditorsListener = new EditorTypeAction(this);
		scenesModelListener = new ScenesEditableHandler(this);
		mapImageListener = new ImagePreviewAction(this);
		displayListener = new PlatformDisplayUpdateAction(this);
		emailTestListener = new EmailTestAction(this);
		doorPhoneListener = new DoorPhoneTypeAction(this);
		removeMapsListener = new ExistingItemsFilter(this);
		removeCurrentMapListener = new ParentItemFilter(this);
		// The model reads this resource name, and the section tree starts on the default platform;
		// each hook below is then registered under the string the model stores it by.
		model = new ConfigModel("model-hc3.xml");
		project = new SectionTree(this, model, defaultPlatform);
		addressBook = new AddressTree(model);
		areaEditors = new AreaEditors();
		model.addUpdater("updatePlatform", platformListener);
		model.addUpdater("updateDisplay", displayListener);
		model.addUpdater("updateRoomThermostats", thermostatListener);
		model.addUpdater("updateInputs", inputsListener);
		model.addUpdater("updateLayoutMode", layoutModeListener);
		model.addUpdater("updateComponentEnabled", componentEnabledListener);
		model.addUpdater("updateType", typeListener);
		model.addUpdater("updateName", nameListener);
		model.addUpdater("changeEditors", editorsListener);
		model.addUpdater("changeScenesModel", scenesModelListener);
		model.addUpdater("changeSceneEditors", sceneEditorsListener);
		model.addUpdater("updateMapImage", mapImageListener);
		model.addUpdater("testEmail", emailTestListener);
		model.addUpdater("changeDoorPhoneType", doorPhoneListener);
		model.addProvider("removeCurrentMap", removeCurrentMapListener);
		model.addProvider("removeMaps", removeMapsListener);
	}

	/**
	 * Asks for a language only when no config file exists, then checks the stored activation key.
	 * If that key fails, a LicenseDialog repeats until a typed key verifies, which is then stored,
	 * or the user cancels; each wrong key shows a CountdownDialog given 5. Without activation the
	 * process exits with status 0; otherwise the window is created on the first call only and
	 * refresh fills it.
	 */
	public final void startup()
	{
		boolean cont, activated;
		Values vk;
		String key;
		LicenseDialog dialog;

		if (!AppConfig.configFileExists())
			MainWindow.chooseLanguage(new MainFrame());

		Language.initialize();

		vk = new Values("knxview-config-0");
		key = AppConfig.getActivationKey();
		activated = false;
		if (!vk.verifyKey(key))
			for(cont = true; cont; )
			{
				// On the first pass key is still the stored key that just failed, so the dialog
				// opens; later passes test the key typed in.
				if (vk.verifyKey(key))
				{
					cont = false;
					activated = true;
					AppConfig.setActivationKey(key);
				}
				else
				{
					CountdownDialog dialog2;

					// Ask for activation key
					dialog = new LicenseDialog(new MainFrame(), vk.
						getFingerprint());
					dialog.showDialog();
					if (dialog.isCancelled())
						cont = false;
					else
					{
						key = dialog.getActivationKey();
						if (!vk.verifyKey(key))
						{
							dialog2 = new CountdownDialog(null,
								Messages.translateOrDefault(
								"dialog.error"), Messages.
								translateOrDefault(
								"license.errorMsg"), 5);
							dialog2.showDialog();
						}
					}
				}
			}
		else
			activated = true;

		if (!activated)
			System.exit(0);

		if (window == null)
			window = new MainWindow(this);
		refresh();
	}

	public final void showWindow()
	{
		if (window != null)
		{
			window.setVisible(true);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().
				clearGlobalFocusOwner();
		}
	}

	/**
	 * Rebuilds state in order: editors cleared, address tree built, section tree initialized, then
	 * the window reloads from them, so window must already exist. busyDepth is raised throughout,
	 * so a PlatformChangeHandler call made meanwhile applies without asking.
	 */
	public final void refresh()
	{
		busyDepth++;
		areaEditors.clear();
		addressBook.build();
		project.initialize();
		window.reloadModels();
		busyDepth--;
	}

	public final boolean isBusy()
	{
		if (busyDepth > 0)
			return true;
		else
			return false;
	}

	public final MainWindow getWindow()
	{
		return window;
	}

	public static int getProjectSize()
	{
		return ProjectArchiveWriter.getArchiveSize();
	}

	/**
	 * Estimates the archive as 100000 bytes plus the default and home backgrounds, each page
	 * background and each map image, and compares that with the platform memory limit, shifted
	 * left by 10 from kilobytes to bytes (512 gives 524288). Only an estimate over the limit
	 * fetches the archive size from ProjectArchiveWriter, and the error shows only if that is over
	 * as well.
	 */
	public final void checkProjectSize()
	{
		Map sections;
		SectionNode ui, backgrounds;
		BackgroundImage defaultBg;
		long totalSize;
		BackgroundImage image;

		// The root must hold the ui, pages and maps sections, and ui must hold backgrounds; a
		// missing one ends in a NullPointerException.
		sections = project.getRoot().getChildMap();
		ui = (SectionNode)sections.get("sectionId.ui");
		backgrounds = (SectionNode)ui.getChildMap().get("sectionId.backgrounds");
		defaultBg = (BackgroundImage)backgrounds.getParamValue("defaultPageBg");
		totalSize = 100000; // ~98KB
		if (defaultBg != null)
			totalSize += defaultBg.getSize();
		image = (BackgroundImage)backgrounds.getParamValue("homePageBg");
		if (image != null)
			totalSize += image.getSize();
		for(Iterator iter = ((SectionNode)sections.get("sectionId.pages")).iterateChildren().iterator(); iter.hasNext(); )
		{
			SectionNode zone;
			zone = (SectionNode)iter.next();
			image = (BackgroundImage)zone.getParamValue("zoneBg");
			if (image != null)
				totalSize += image.getSize();
		}
		for(Iterator iter = ((SectionNode)sections.get("sectionId.maps")).iterateChildren().iterator(); iter.hasNext(); )
		{
			SectionNode map;
			map = (SectionNode)iter.next();
			image = (BackgroundImage)map.getParamValue("image");
			if (image != null)
				totalSize += image.getSize();
		}
		int size = (int)totalSize;
		int limit = project.getPlatform().getMemoryLimit() << 10; // Limit in bytes
		if (size > limit)
			if (ProjectArchiveWriter.getArchiveSize() > limit)
			{
				String msg = Messages.
					translateOrDefault(
						"mainWindow.projectTooLarge");

				Dialogs.showError(window, msg);
			}
	}

	/**
	 * Asks before a change that resets parts of the project: the items lost on
	 * a change to the given platform, or (null) the current display's images and maps.
	 */
	public final boolean confirmReset(Platform p)
	{
		List warnings;
		StringBuilder sb;

		warnings = (p == null)? project.getCurrentWarnings(): project.getWarningsFor(p);
		// With no warnings the change goes ahead without a dialog; otherwise each warning becomes
		// a line starting with a dash under the translated question, and the dialog's answer is
		// returned.
		if (warnings.isEmpty())
			return true;
		sb = new StringBuilder();
		for(Iterator iter = warnings.iterator(); iter.hasNext(); )
			sb.append("\n- ").append((String)iter.next());
		return Dialogs.confirmWithCancel(window, Messages.translateOrDefault("general.display.confirmation") +
			sb);
	}

	/**
	 * Clears the project with refresh, decrypts the file into a temp file checked against the
	 * format header, and loads it as a zip in the legacy or current layout according to
	 * oldVersion. Returns true only if loading finishes; a ConfigDataException without detail
	 * reports a bad version and one with detail a later version, while any other exception is
	 * logged and reported as invalid. busyDepth stays raised throughout.
	 */
	public final boolean openProject(File inputFile, boolean oldVersion)
	{
		boolean r;
		ConfigFormat layout;
		File tmpFile, decrypted;

		r = false;
		tmpFile = null;
		try
		{
			busyDepth++;
			refresh();
			decrypted = File.createTempFile("~tmp", ".tmp");
			decrypted.deleteOnExit();
			if (!Values.decryptFile(inputFile, decrypted, ConfigFormat.getHeader()))
				throw (new IOException("Invalid project file"));
			// tmpFile is set only once decryption succeeds, so the finally block deletes only a
			// decrypted file.
			tmpFile = decrypted;
			layout = oldVersion? ConfigFormat.getLegacy(): ConfigFormat.getDefault();
			loadAssets(tmpFile, layout);
			r = true;
		}
		catch(ConfigDataException e)
		{
			String msg;

			if (e.getDetail() == null)
				msg = "project.open.badVersion";
			else
				msg = "project.open.laterVersion";
			Dialogs.showError(window, Messages.translateOrDefault(msg));
		}
		catch(Exception e)
		{
			String msg;

			Log.logException(e);
			msg = "project.open.invalid";
			Dialogs.showError(window, Messages.translateOrDefault(msg));
		}
		finally
		{
			if (tmpFile != null)
				tmpFile.delete();
			busyDepth--;
		}
		return r;
	}

	/**
	 * Loads the addresses first, trying the current path and then the legacy one, with v2 telling
	 * the loader which was found; then, if present, the config entry is read into the section
	 * tree. The reader's map ties image names to the parameters that use them; each image under
	 * the images path is loaded once and set on all of them, a failed load is only logged and a
	 * missing entry is skipped. The zip is closed in finally, ignoring close errors.
	 */
	private void loadAssets(File tmpFile, ConfigFormat layout)
		throws Exception
	{
		ZipFile z;
		ZipEntry e;
		ConfigReader cr;
		boolean v2;

		z = null;
		try
		{
			z = new ZipFile(tmpFile);
			e = z.getEntry(layout.getPath(PathKind.ADDRESSES));
			v2 = true;
			if (e == null)
			{
				// Try v1 addresses
				e = z.getEntry(layout.getPath(PathKind.LEGACY));
				v2 = false;
			}
			ProjectArchiveWriter.loadAddresses(z.getInputStream(e), v2);
			e = z.getEntry(layout.getPath(PathKind.CONFIG));
			if (e != null)
			{
				cr = layout.createReader(z.getInputStream(e), this);
				cr.readFrom(project.getRoot());
				for(Iterator iter = cr.asMap().entrySet().iterator(); iter.hasNext(); )
				{
					Map.Entry ent;
					String key;
					BackgroundImage bg;
					ZipEntry e2;

					ent = (Map.Entry)iter.next();
					key = (String)ent.getKey();
					e2 = z.getEntry(layout.getPath(PathKind.IMAGES) + key);
					if (e2 != null)
					{
						bg = ImageFileLoader.loadImage(window, key, z.getInputStream(e2));
						if (bg != null)
							for(Iterator iter2 = ((List)ent.getValue()).iterator(); iter2.hasNext(); )
							{
								Parameter param;
								param = (Parameter)iter2.next();
								param.setValue(bg);
							}
						else
							Log.error("Error loading project image: " + key);
					}
				}
			}
		}
		finally
		{
			if (z != null)
				try
				{
					z.close();
				}
				catch(IOException ex) {}
		}
	}

	/**
	 * Exports into a temp file and only then moves it over outputFile, so an export that throws
	 * leaves the target untouched; the temp file is removed in finally.
	 */
	public final boolean saveProject(File outputFile)
	{
		File tmpFile;

		tmpFile = null;
		try
		{
			tmpFile = File.createTempFile("tmp", ".prj");
			tmpFile.deleteOnExit();
			ProjectArchiveWriter.exportProjectArchive(new FileOutputStream(tmpFile));
			Files.move(tmpFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Dialogs.showInfo(window, Messages.translateOrDefault("project.save.success"));
		}
		catch(Exception e)
		{
			Log.logException(e);
			Dialogs.showError(window, Messages.translateOrDefault("project.save.failure"));
			return false;
		}
		finally
		{
			if (tmpFile != null && tmpFile.exists())
				tmpFile.delete();
		}
		return true;
	}

	/**
	 * A false result from the writer becomes an IOException so it takes the same logged failure
	 * path; true is returned after the success message.
	 */
	public final boolean saveAddresses(File outputFile, boolean oldVersion)
	{
		try
		{
			if (ProjectArchiveWriter.saveAddressesToFile(outputFile, false))
				Dialogs.showInfo(window, Messages.translateOrDefault("address.save.success"));
			else
				throw (new IOException("Write error"));
		}
		catch(Exception e)
		{
			Log.logException(e);
			Dialogs.showError(window, Messages.translateOrDefault("address.save.failure"));
			return false;
		}
		return true;
	}

	/**
	 * With deleteAllLinks set, the tree's groups are cleared first; each query is then resolved in
	 * list order.
	 */
	public final void addItems(List items, boolean deleteAllLinks)
	{
		if (deleteAllLinks)
			addressBook.clearGroups();
		for(Iterator iter = items.iterator(); iter.hasNext(); )
			addressBook.resolveQuery((AddressQuery)iter.next());
	}

	/**
	 * Each entry becomes a node named from its index, an optional trimmed label and its datapoint
	 * type: index 3 with label x gives "[3_x] " plus the type, and a null or blank label gives
	 * "[3] " plus the type.
	 */
	public final void addAddressItems(List items, boolean deleteAllLinks)
	{
		if (deleteAllLinks)
			addressBook.clearGroups();
		for(Iterator iter = items.iterator(); iter.hasNext(); )
		{
			AddressEntry entry;
			String name, indexLabel;
			boolean isOkay;

			entry = (AddressEntry)iter.next();
			name = "[" + entry.index;
			indexLabel = entry.indexLabel;
			isOkay = (indexLabel == null || "".equals(indexLabel.trim()));
			if (!isOkay)
				name += "_" + entry.indexLabel.trim();
			name += "] " + entry.datapointType;
			addressBook.getOrCreateNode(null, null, name, entry.numericAddress);
		}
	}

	/**
	 * Builds the whole archive in memory and uploads it as project.zip with the given options;
	 * returns the client's result, or -1 after logging when any step throws.
	 */
	public static int uploadProject(String baseUrl, String userId, String password, EnumSet options, ProgressListener plis)
	{
		int a;

		a = -1;
		try
		{
			UploadClient uc;
			ByteArrayOutputStream obs;

			obs = new ByteArrayOutputStream();
			ProjectArchiveWriter.exportProjectArchive(obs);
			uc = new UploadClient(baseUrl);
			uc.setCredentials(userId, password);
			uc.setProgressListener(plis);
			a = uc.uploadData("project.zip", obs.toByteArray(), options);
		}
		catch(Exception e)
		{
			Log.logException(e);
		}
		return a;
	}

	public static int uploadFile(String baseUrl, String userId, String password, File inputFile, ProgressListener plis)
	{
		int a;

		a = -1;
		try
		{
			UploadClient uc;

			uc = new UploadClient(baseUrl);
			uc.setCredentials(userId, password);
			uc.setProgressListener(plis);
			a = uc.uploadFile(inputFile);
		}
		catch(Exception e)
		{
			Log.logException(e);
		}
		return a;
	}

	/**
	 * Returns the device info response only for status 200; another status is thrown as
	 * HttpStatusException with that code, and any other exception is logged and replaced by one
	 * carrying -1.
	 */
	@SneakyThrows
	public static ApiResponse fetchResponse(String baseUrl, String userId, String password)
	{
		DeviceInfoClient dc;
		int a;

		dc = null;
		try
		{
			dc = new DeviceInfoClient(baseUrl);
			dc.setCredentials(userId, password);
			a = dc.execute();
			if (a != 200)
				throw (new HttpStatusException(a));
			return dc.getResponse();
		}
		catch(HttpStatusException e)
		{
			throw (e);
		}
		catch(Exception e)
		{
			Log.logException(e);
		}
		throw (new HttpStatusException(-1));
	}

	/**
	 * On status 200 returns the address, with null turned into an empty string so it still differs
	 * from failure; otherwise the status, or -1 on an exception, is shown in the window and null
	 * is returned.
	 */
	public final String fetchPhysicalAddress(String baseUrl, String userId, String password)
	{
		PhysicalAddressClient pac;
		String address;
		int a;

		address = null;
		try
		{
			pac = new PhysicalAddressClient(baseUrl);
			pac.setCredentials(userId, password);
			a = pac.execute();
			if (a == 200)
			{
				address = pac.getAddress();
				if (address == null)
					address = "";
			}
			else
				window.showResult("physicalAddress", a);
		}
		catch(Exception e)
		{
			Log.logException(e);
			window.showResult("physicalAddress", -1);
		}
		return address;
	}

	/**
	 * Shows the client's status, or -1 when it throws, under the physicalAddress key;
	 * setInstallLogin below works the same way under installLogin.
	 */
	public final void setPhysicalAddress(String baseUrl, String userId, String password, String addr)
	{
		PhysicalAddressClient pac;
		int a;

		try
		{
			pac = new PhysicalAddressClient(baseUrl);
			pac.setCredentials(userId, password);
			a = pac.setAddress(addr);
			window.showResult("physicalAddress", a);
		}
		catch(Exception e)
		{
			Log.logException(e);
			window.showResult("physicalAddress", -1);
		}
	}

	public final void setInstallLogin(String baseUrl, String userId, String password, String newUserId, String newPassword)
	{
		InstallLoginClient ilc;
		int a;

		try
		{
			ilc = new InstallLoginClient(baseUrl);
			ilc.setCredentials(userId, password);
			a = ilc.setLogin(newUserId, newPassword);
			window.showResult("installLogin", a);
		}
		catch(Exception e)
		{
			Log.logException(e);
			window.showResult("installLogin", -1);
		}
	}

	public final AddressTree getAddressBook()
	{
		return addressBook;
	}

	public final SectionTree getProject()
	{
		return project;
	}

	public final AreaEditors getAreaEditors()
	{
		return areaEditors;
	}

	public final void refreshView(SectionNode node)
	{
		window.selectNodeInTree(node);
	}

	/**
	 * Links only if the object is not already linked to the address and the address has either no
	 * linked data size yet or an equal one. Both sides record the link and fire reset; a null
	 * address does nothing, and a size mismatch shows an error.
	 */
	public final void linkItems(AddressNode addrNode, CommObject ruleNode)
	{
		String msg;
		DataSize other;

		if (addrNode == null)
			return;
		other = addrNode.getLinkedDataSize();
		if (ruleNode.isLinkedTo(addrNode))
		{
			msg = "link.alreadyLinked";
			Dialogs.showInfo(window, Messages.translateOrDefault(msg));
		}
		else if (other == null || other.equals(ruleNode.getDataSize()))
		{
			ruleNode.addAddress(addrNode);
			addrNode.addLink(ruleNode);
			addrNode.fireReset();
			ruleNode.fireReset();
		}
		else
		{
			msg = "link.sizeMismatch";
			Dialogs.showError(window, Messages.translateOrDefault(msg));
		}
	}
}
