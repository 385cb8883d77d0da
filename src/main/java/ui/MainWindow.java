/*
 * Builds the application's main window: a project tree and an address tree on the left, a
 * parameter panel on the right, plus the menus, toolbar, keyboard bindings and drag and drop that
 * drive them. Most menu and tree actions call back into package-level methods here, which show
 * dialogs, switch to the wait cursor and then delegate the real work to the MainController. The
 * controller owns the project and address models, and reloadModels installs them into both trees.
 * Selecting a project node keeps the window, the project model and the detail panel in step. Copy
 * and paste serialize a node to text through the default ConfigFormat and keep it in a
 * NodeClipboard.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DropMode;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import app.AppConfig;
import app.MainController;
import clipboard.SystemNodeClipboard;
import clipboard.NodeClipboard;
import clipboard.MemoryNodeClipboard;
import app.dialog.AboutDialog;
import app.dialog.AddressEditDialog;
import app.dialog.AddressImportDialog;
import app.dialog.DeviceSearchDialog;
import app.dialog.EasyToolImportDialog;
import app.dialog.HttpDialog;
import app.dialog.InstallLoginDialog;
import app.dialog.PhysicalAddressDialog;
import app.dialog.KnxImportDialog;
import app.dialog.ResourceMonitorDialog;
import app.dialog.ShowOptionsDialog;
import app.config.ConfigParser;
import app.errors.ErrorMessages;
import app.i18n.Messages;
import language.Language;
import util.log.Log;
import app.logic.ConfigFormat;
import app.logic.ConfigReader;
import app.logic.ConfigWriter;
import app.model.AddressLevel;
import app.model.AddressNode;
import app.model.AddressTree;
import app.model.CommObject;
import app.model.SectionNode;
import model.KnxprojImporter;
import model.ProtectedProjectException;
import app.model.SectionTree;
import net.pelraro.StringUtil;
import expr.Values;
import xmlmodel.Section;

/**
 * Application main window.
 */
public final class MainWindow extends MainFrame {


  /**
   * Owns the project and address book models; every file, import and device operation in this
   * window is delegated to it.
   */
  MainController controller;

  /** Currently opened file. */
  File currentFile;

  /**
   * Left-hand upper tree showing the project sections; its model is replaced in reloadModels.
   */
  FolderTree projectTree;
  /**
   * Left-hand lower tree showing the address book; it also receives drops from, and drags to, the
   * project tree.
   */
  FolderTree addressTree;

  ResourceMonitorDialog resourceMonitorDialog;
  DeviceSearchDialog deviceSearchDialog;
  AboutDialog aboutDialog;

  /**
   * These listeners are built in field initializers, so they already exist when the constructor
   * body registers them.
   */
  private final TreeSelectionListener projectSelectionListener = new ProjectTreeSelectionListener(this);
  private final TreeSelectionListener addressSelectionListener = new AddressTreeSelectionListener(this);
  private final TreeModelListener treeModelListener = new TreeExpandListener(this);

  /**
   * Constructor.
   */

  public MainWindow(final MainController controller) {
    // All Action fields declared further down are already initialized here, because Java runs
    // every field initializer before the constructor body, whatever its textual position.
    this.controller = controller;

    final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    final KeyStroke DELETE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    final KeyStroke UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
    final KeyStroke DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
    final KeyStroke COPY = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
    final KeyStroke PASTE = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);

    // setup panels and register listeners
    projectTree = new FolderTree();
    projectTree.setName("projecttree");
    projectTree.addTreeSelectionListener(projectSelectionListener);
    // Each key stroke is bound to a name in the InputMap and the name to an Action in the
    // ActionMap, so Delete, Ctrl+Up, Ctrl+Down, Ctrl+C and Ctrl+V act on the project tree while it
    // has focus.
    InputMap treeInputMap = projectTree.getInputMap();
    ActionMap treeActionMap = projectTree.getActionMap();
    treeInputMap.put(DELETE, "deleteProjectNode");
    treeInputMap.put(UP, "moveNodeUp");
    treeInputMap.put(DOWN, "moveNodeDown");
    treeInputMap.put(COPY, "copyNode");
    treeInputMap.put(PASTE, "pasteNode");
    treeActionMap.put("deleteProjectNode", deleteNodeAction);
    treeActionMap.put("moveNodeUp", moveUpAction);
    treeActionMap.put("moveNodeDown", moveDownAction);
    treeActionMap.put("copyNode", copyNodeAction);
    treeActionMap.put("pasteNode", pasteNodeAction);
    // Setting the accelerators only makes the shortcuts appear in the popup menu items; the actual
    // key handling comes from the bindings above.
    moveUpAction.putValue(Action.ACCELERATOR_KEY, UP);
    moveDownAction.putValue(Action.ACCELERATOR_KEY, DOWN);
    copyNodeAction.putValue(Action.ACCELERATOR_KEY, COPY);
    pasteNodeAction.putValue(Action.ACCELERATOR_KEY, PASTE);
    projectTree.addMouseListener(new ProjectTreeMouseAdapter(this));
    expandAllAction = projectTree.createExpandAction(true);
    collapseAllAction = projectTree.createExpandAction(false);
    // These menu items are created once and reused by createProjectPopup, which retitles and
    // enables them for each node before showing them.
    addMenuItem = new JMenuItem(addNodeAction);
    moveUpMenuItem = new JMenuItem(moveUpAction);
    moveDownMenuItem = new JMenuItem(moveDownAction);
    pasteMenuItem = new JMenuItem(pasteNodeAction);

    addressTree = new FolderTree();
    addressTree.setName("addresstree");
    addressTree.addTreeSelectionListener(addressSelectionListener);
    InputMap addressInputMap = addressTree.getInputMap();
    // The address tree has its own bindings: Delete removes an address and Enter opens the edit
    // dialog.
    addressInputMap.put(DELETE, "deleteAddress");
    addressInputMap.put(ENTER, "editAddress");
    ActionMap addressActionMap = addressTree.getActionMap();
    addressActionMap.put("deleteAddress", deleteAddressAction);
    addressActionMap.put("editAddress", editAddressAction);
    addressTree.addMouseListener(new AddressTreeMouseAdapter(this));
    expandAddressesAction = addressTree.createExpandAction(true);
    collapseAddressesAction = addressTree.createExpandAction(false);

    { // drag & drop init
      // Both trees share the same two local flavors, one for CommObject and one for AddressNode,
      // passed to the two transfer handlers in opposite order.
      DataFlavor dfObj = StringUtil.localObjectFlavor(CommObject.class);
      DataFlavor dfNode = StringUtil.localObjectFlavor(AddressNode.class);
      projectTree.setTransferHandler(new ProjectTreeTransferHandler(this, dfObj, dfNode));
      projectTree.setDragEnabled(true);
      projectTree.setDropMode(DropMode.ON);
      addressTree.setTransferHandler(new AddressTreeTransferHandler(this, dfNode, dfObj));
      addressTree.setDragEnabled(true);
      addressTree.setDropMode(DropMode.ON);
    }

    // in-memory clipboard when the "clipboard.local" property is set
    clipboard = AppConfig.hasProperty("clipboard.local") ? new MemoryNodeClipboard() : new SystemNodeClipboard();

    JScrollPane projectScrollPane = new JScrollPane(projectTree);
    projectScrollPane.setBorder(BorderFactory.createEmptyBorder());
    projectScrollPane.setPreferredSize(new Dimension(260, 200));
    JScrollPane addressScrollPane = new JScrollPane(addressTree);
    addressScrollPane.setBorder(BorderFactory.createEmptyBorder());
    addressScrollPane.setPreferredSize(new Dimension(200, 200));
    JSplitPane leftSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, projectScrollPane, addressScrollPane);
    leftSplit.setBorder(BorderFactory.createEmptyBorder());
    // A resize weight of 1 gives all extra vertical space to the project tree, so the address tree
    // keeps its preferred height.
    leftSplit.setResizeWeight(1d);
    detailPanel = new ParameterPanel();
    JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSplit, detailPanel);
    mainSplit.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    getContentPane().add(mainSplit, BorderLayout.CENTER);

    // menus
    buildMenus();

    // set size and center on screen
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    // The usable area is the screen size minus the insets of taskbars or docks. For example, a
    // 1920x1080 screen with a 40 pixel bottom inset leaves 1920x1040, so the default 1024x755
    // window is placed at x = (1920 - 1024) / 2 = 448 and y = (1040 - 755) / 2 = 142.
    java.awt.Dimension area = toolkit.getScreenSize();
    Insets insets = toolkit.getScreenInsets(this.getGraphicsConfiguration());
    area.width -= insets.left + insets.right;
    area.height -= insets.top + insets.bottom;
    int desiredWidth = 1024;
    int desiredHeight = 755;
    int w = Math.min(area.width, desiredWidth);
    int h = Math.min(area.height, desiredHeight);
    // A configured geometry of the form "WIDTHxHEIGHT", such as "1280x800", overrides the default
    // size; a value with no 'x' or with nothing after it is ignored. The window is then centered
    // using whatever size is in effect.
    String geom = AppConfig.geometry;
    int p;
    if (geom != null && (p = geom.indexOf('x')) != -1 && p + 1 < geom.length()) {
      try {
        w = Integer.parseInt(geom.substring(0, p));
        h = Integer.parseInt(geom.substring(p + 1, geom.length()));
      } catch (NumberFormatException e) {
        // malformed geometry: keep the default size
      }
    }
    int x = insets.left + (area.width - w) / 2; // horizontal center
    int y = insets.top + (area.height - h) / 2; // vertical center
    setSize(w, h);
    setLocation(x, y);
  }

  /**
   * Recreates contents of the view from scratch.
   */

  public final void reloadModels() {
    // Clearing the current file resets the title, so a freshly loaded model is shown as untitled
    // until it is saved or opened from a file.
    setCurrentFile(null);
    updateLevelMenuSelection();
    SectionTree project = controller.getProject();
    AddressTree addressBook = controller.getAddressBook();
    DefaultTreeModel projectModel = project.getTreeModel();
    DefaultTreeModel addressModel = addressBook.getTreeModel();

    // The shared listener is attached to both new models before they are installed into the trees.
    projectModel.addTreeModelListener(treeModelListener);
    addressModel.addTreeModelListener(treeModelListener);
    projectTree.setModel(projectModel);
    addressTree.setModel(addressModel);
    projectTree.setAllExpanded(false);
    // Selecting the root fires the project selection listener, which leaves the detail panel
    // showing a valid node.
    projectTree.setSelectionPath(new TreePath(project.getRoot()));
    // Clipboard contents are cleared because they were copied from the previous model.
    clipboard.clear();
  }

  /**
   * Associates file to be shown in the windows title bar.
   */
  private void setCurrentFile(File file) {
    this.currentFile = file;
    // For example, with a file the title becomes the translated title followed by " - " and the
    // file path; with null it is the title alone.
    setTitle(Messages.translateOrDefault("mainWindow.title") + (file == null ? "" : " - " + file));
  }

  @Override
  protected final void exit() {
    // Terminates the whole JVM only after the user confirms; declining leaves the window open.
    if (Dialogs.confirm(this, Messages.translateOrDefault("mainWindow.exit.confirm")))
      System.exit(0);
  }

  /**
   * Configures menu selection for levels.
   */
  final void updateLevelMenuSelection() {
    // Any level count other than 2 selects the three-level item. The radio menu items built in
    // buildMenus follow the SELECTED_KEY of their actions, so this keeps the Options submenu in
    // step with the address book.
    boolean two = controller.getAddressBook().getLevels() == 2;
    levelsTwoAction.putValue(Action.SELECTED_KEY, two);
    levelsThreeAction.putValue(Action.SELECTED_KEY, !two);
  }

  public final void showResult(String mode, int result) {
    // Only a status of 200 counts as success and shows the "<mode>.success" message; any other
    // value is turned into an error text by ErrorMessages.describe for that mode.
    if (result == 200) {
      Dialogs.showInfo(this, Messages.translateOrDefault(mode + ".success"));
    } else {
      Dialogs.showError(this, ErrorMessages.describe(mode, result));
    }
  }

  // Actions and menus
  //
  private final Action newFileAction = new NewAction(this, "menu.file.new", Icons.newIcon);
  private final Action openAction = new OpenAction(this, "menu.file.open", Icons.openIcon);
  private final Action openLegacyAction = new OpenLegacyAction(this, "menu.file.open_legacy", Icons.openIcon);
  private final Action saveAction = new SaveAction(this, "menu.file.save", Icons.saveIcon);
  private final Action saveAsAction = new SaveAsAction(this, "menu.file.save_as", Icons.saveIcon);
  private final Action encodeProjectAction = new EncodeProjectAction(this, "Encode project...");
  private final Action decodeProjectAction = new DecodeProjectAction(this, "Decode project...");
  private final Action exitAction = new ExitAction(this, "menu.file.exit");

  private final Action importEsfAddressesAction = new ImportEsfAction(this, "menu.project.import_addresses_esf");
  private final Action exportEsfAddressesAction = new ExportEsfAction(this, "menu.project.export_addresses_esf");
  private final Action importKnxprojAction = new ImportKnxprojAction(this, "menu.project.import_addresses_knxproj");
  private final Action importEasytoolAction = new ImportEasytoolAction(this, "menu.project.import_easytool");
  private final Action resourceMonitorAction = new ResourceMonitorAction(this, "menu.project.resourcemon");

  private final Action searchDevicesAction = new SearchDevicesAction(this, "menu.program.search_devices");

  private final Action levelsTwoAction = new TwoLevelsAction(this, "menu.config.options.levels.2");
  private final Action levelsThreeAction = new ThreeLevelsAction(this, "menu.config.options.levels.3");
  private final Action languageAction = new LanguageAction(this, "menu.config.language");

  private final Action showHelpAction = new ShowHelpAction(this, "menu.help.show");
  private final Action aboutAction = new ShowDialogAction(this, "menu.help.about");

  /**
   * Recreates menu contents.
   */
  private void buildMenus() {
    // Entries guarded by AppConfig.devMode (legacy open, encode/decode and ESF export) are added
    // only in developer mode.
    JMenuBar bar = new JMenuBar();
    JMenu subMenu;

    subMenu = createMenu("menu.file");
    subMenu.add(newFileAction);
    subMenu.add(openAction);
    if (AppConfig.devMode)
      subMenu.add(openLegacyAction);
    subMenu.addSeparator();
    subMenu.add(saveAction);
    subMenu.add(saveAsAction);
    subMenu.addSeparator();
    if (AppConfig.devMode) {
      subMenu.add(encodeProjectAction);
      subMenu.add(decodeProjectAction);
      subMenu.addSeparator();
    }
    subMenu.add(exitAction);
    bar.add(subMenu);

    subMenu = createMenu("menu.project");
    subMenu.add(importKnxprojAction);
    subMenu.add(importEsfAddressesAction);
    subMenu.add(importEasytoolAction);
    if (AppConfig.devMode)
      subMenu.add(exportEsfAddressesAction);
    subMenu.add(resourceMonitorAction);
    bar.add(subMenu);

    subMenu = createMenu("menu.program");
    bar.add(subMenu);
    // Items built by createMenuItem carry their message key as action command, and the shared
    // MenuActionListener dispatches on it.
    subMenu.add(createMenuItem("menu.program.program"));
    subMenu.add(createMenuItem("menu.program.firmware"));
    subMenu.addSeparator();
    subMenu.add(searchDevicesAction);
    subMenu.addSeparator();
    subMenu.add(createMenuItem("menu.program.physical_address"));
    subMenu.add(createMenuItem("menu.program.install_login"));

    subMenu = createMenu("menu.config");
    // The ButtonGroup makes the two level items mutually exclusive.
    ButtonGroup group = new ButtonGroup();
    JRadioButtonMenuItem threeLevelsItem = new JRadioButtonMenuItem(levelsThreeAction);
    JRadioButtonMenuItem twoLevelsItem = new JRadioButtonMenuItem(levelsTwoAction);
    group.add(threeLevelsItem);
    group.add(twoLevelsItem);
    // a submenu
    JMenu options = createMenu("menu.config.options");
    options.add(threeLevelsItem);
    options.add(twoLevelsItem);
    subMenu.add(options);
    subMenu.add(languageAction);
    bar.add(subMenu);

    subMenu = createMenu("menu.help");
    subMenu.add(aboutAction);
    bar.add(subMenu);

    // make menus
    setJMenuBar(bar);

    // Toolbar
    JToolBar toolBar = new JToolBar(Messages.translateOrDefault("mainWindow.toolbar"));
    toolBar.add(newFileAction);
    toolBar.add(openAction);
    toolBar.add(saveAction);
    add(toolBar, BorderLayout.PAGE_START);
    // Toolbar buttons are made non-focusable so that clicking them leaves keyboard focus, and with
    // it the tree key bindings, where it was.
    for (Component comp : toolBar.getComponents())
      comp.setFocusable(false);
  }

  private static JMenu createMenu(String text) {
    JMenu menu = new JMenu();
    // StringUtil.configureButton sets up the menu from the message key.
    StringUtil.configureButton(menu, text);
    return menu;
  }

  private final ActionListener menuActionListener = new MenuActionListener(this);

  private JMenuItem createMenuItem(String text) {
    JMenuItem item = new JMenuItem();
    StringUtil.configureButton(item, text);
    item.setActionCommand(text);
    item.addActionListener(menuActionListener);
    return item;
  }

  private ParameterPanel detailPanel;
  /**
   * Project node most recently passed to setSelectedProjectNode.
   */
  SectionNode selectedNode;

  public final void addNode(final SectionNode node) {
    SectionTree model = controller.getProject();
    model.addSection(node);
  }

  public final void createAddress(final AddressNode node) {
    // The true flag opens the dialog for a new address; the node gets a child only when the dialog
    // is confirmed.
    AddressEditDialog dlg = new AddressEditDialog(this, node, true);
    dlg.showDialog();
    if (dlg.isCancelled())
      return;

    AddressTree model = controller.getAddressBook();
    model.addChildNode(node, dlg.getAddressName(), dlg.getNumber());
  }

  public final void setSelectedProjectNode(SectionNode node) {
    // Keeps the window's field, the project model's current node and the detail panel on the same
    // node.
    this.selectedNode = node;
    controller.getProject().setCurrentNode(node);
    detailPanel.setItem(node);
  }

  public final void selectNodeInTree(SectionNode node) {
    // Selection requests are ignored while the controller is busy. Address nodes are selected in
    // the address tree and all other nodes in the project tree.
    if (controller.isBusy())
      return;
    FolderTree tree = node instanceof AddressNode ? addressTree : projectTree;
    tree.setSelectionPath(new TreePath(node.getPath()));
  }

  public final void deleteNode(SectionNode node) {
    // Only indexed nodes can be deleted, and not ones whose parent is the page or room thermostat
    // section; the else binds to the inner if, so non-indexed nodes are left untouched without a
    // prompt.
    if (node.isIndexed())
      if (((SectionNode) node.getParent()).getKey().equals("sectionId.page")
        || ((SectionNode) node.getParent()).getKey().equals("sectionId.roomThermostats"))
        return;
      else if (Dialogs.confirmWithCancel(this, Messages.translateOrDefault("item.confirmDelete"))) {
        SectionTree model = controller.getProject();
        model.removeSection(node);
      }
  }

  /**
   * Chosen in the constructor: a MemoryNodeClipboard when the "clipboard.local" property is set,
   * otherwise a SystemNodeClipboard. It is cleared on each reloadModels.
   */
  NodeClipboard clipboard;
  Action expandAllAction;
  Action collapseAllAction;

  Action expandAddressesAction;
  Action collapseAddressesAction;

  JMenuItem addMenuItem;
  JMenuItem moveUpMenuItem;
  JMenuItem moveDownMenuItem;
  JMenuItem pasteMenuItem;

  private final Action moveUpAction = new MoveNodeUpAction(this, Messages.translateOrDefault("action.up"), Icons.upIcon);
  private final Action moveDownAction = new MoveNodeDownAction(this, Messages.translateOrDefault("action.down"), Icons.downIcon);

  /**
   * Package-visible so the popup builders and the tree helper classes can use the same instance
   * that the key bindings use.
   */
  final Action copyNodeAction = new CopyNodeAction(this, Messages.translateOrDefault("action.copy"),
    Icons.copyIcon);
  private final Action pasteNodeAction = new PasteNodeAction(this, Messages.translateOrDefault("action.paste"),
    Icons.pasteIcon);

  private final Action addNodeAction = new AddNodeAction(this);
  final Action createAddressAction = new CreateAddressAction(this);
  final Action deleteNodeAction = new DeleteNodeAction(this,
    Messages.translateOrDefault("action.delete"), Icons.deleteIcon);
  final Action deleteAddressAction = new DeleteAddressAction(this,
    Messages.translateOrDefault("action.delete"), Icons.deleteIcon);

  final Action editAddressAction = new EditAddressAction(this,
    Messages.translateOrDefault("action.edit"));

  public final void copyNodeToClipboard(SectionNode node) {
    // Only input sections can be copied. The node is written as text with the default config
    // writer and stored together with its key, which pasteNodeFromClipboard later checks through
    // matchesFilter. Write errors are only logged.
    if (!SectionTree.isInputSection(node))
      return;
    StringWriter writer = new StringWriter();
    ConfigWriter cw = ConfigFormat.getDefault().createWriter(writer, null);
    try {
      cw.writeNode(node);
      clipboard.store(node.getKey(), writer.toString());
    } catch (IOException e) {
      Log.logException(e);
    }
  }

  public final void pasteNodeFromClipboard(SectionNode node) {
    // Pasting needs an input section whose type matches what the clipboard holds; otherwise it
    // does nothing.
    if (!SectionTree.isInputSection(node) || !SectionTree.matchesFilter(node, clipboard))
      return;

    try {
      String contents = clipboard.getValue();
      // The stored text is turned back into UTF-8 bytes so the default ConfigReader can parse it
      // and apply the values onto the target node.
      InputStream st = new ByteArrayInputStream(contents.getBytes("UTF8"));
      ConfigReader cr = ConfigFormat.getDefault().createReader(st, controller);
      cr.applyTo(node);
    } catch (IOException e) {
      Log.logException(e);
    }
  }

  public static boolean chooseLanguage(JFrame parent) {
    // Returns true and switches the current language only when the user picks one; cancelling the
    // dialog yields null and returns false.
    Language selectedValue = (Language) JOptionPane.showInputDialog(parent,
      "Seleccione idioma / Please select language:", "Idioma / language", JOptionPane.QUESTION_MESSAGE, null,
      Language.enabledValues(), Language.getCurrent());
    if (selectedValue != null) {
      Language.setCurrent(selectedValue);
      return true;
    }
    return false;
  }

  /**
   * Builds the context menu of the project tree.
   */
  JPopupMenu createProjectPopup(SectionNode node) {
    JPopupMenu menu = new JPopupMenu();
    // Tracks whether any node-specific item was added, so a separator is placed only between
    // groups and never at the top.
    boolean empty = true;
    if (node != null) {
      SectionTree model = controller.getProject();
      SectionNode parent = (SectionNode) node.getParent();
      Section addable = node.getInsertableSection();
      if (addable != null) {
        menu.add(addMenuItem);
        empty = false;
        addMenuItem.setText(Messages.format("action.add", Messages.translateOrDefault(addable.getLabel())));
        // The Add item is always shown for an insertable section but is disabled when the section
        // counts say no more can be added under this node.
        addMenuItem.setEnabled(model.getSectionCounts().canAdd(addable, node));
      }
      // Same rule as deleteNode: indexed nodes whose parent is not the page or room thermostat
      // section.
      if (node.isIndexed() && !parent.getKey().equals("sectionId.page")
        && !parent.getKey().equals("sectionId.roomThermostats")) {
        menu.add(deleteNodeAction);
        empty = false;
      }
      if (SectionTree.isKnownSection(node)) {
        if (!empty)
          menu.addSeparator();
        menu.add(moveUpMenuItem);
        menu.add(moveDownMenuItem);
        empty = false;
        int index = parent.getIndex(node);
        // Up is disabled for the first child and Down for the last; for example, in a parent with
        // three children the middle one (index 1) has both enabled.
        moveUpMenuItem.setEnabled(index != 0);
        moveDownMenuItem.setEnabled(index != parent.getNodeChildCount() - 1);
      }
      if (SectionTree.isInputSection(node)) {
        if (!empty)
          menu.addSeparator();
        menu.add(copyNodeAction);
        menu.add(pasteMenuItem);
        empty = false;
        // Paste is shown for every input section but enabled only when the clipboard matches this
        // node.
        pasteMenuItem.setEnabled(SectionTree.matchesFilter(node, clipboard));
      }
    }
    if (!empty)
      menu.addSeparator();
    // Expand and collapse entries are always present, even when the click was not on a node.
    menu.add(expandAllAction);
    menu.add(collapseAllAction);
    return menu;
  }

  /**
   * Builds the context menu of the address tree.
   */
  JPopupMenu createAddressPopup(AddressNode node) {
    JPopupMenu menu = new JPopupMenu();
    boolean empty = true;
    if (node != null) {
      AddressLevel kind = node.getKind();
      // A create item is offered only when the node's level has a child level, and its text comes
      // from "menu.address.create." plus that level's id.
      AddressLevel childKind = kind.getChildLevel();
      if (childKind != null) {
        JMenuItem item = new JMenuItem(createAddressAction);
        item.setText(Messages.translateOrDefault("menu.address.create." + childKind.getId()));
        menu.add(item);
        empty = false;
      }
      if (kind.hasAddress()) {
        // Edit is shown in bold to mark it as the default action, the one Enter triggers through
        // the address tree bindings.
        JMenuItem item = menu.add(editAddressAction);
        item.setFont(item.getFont().deriveFont(Font.BOLD));
        menu.add(deleteAddressAction);
        empty = false;
      }
    }
    if (!empty)
      menu.addSeparator();
    menu.add(expandAddressesAction);
    menu.add(collapseAddressesAction);
    return menu;
  }

  void modifyAddress(AddressNode node) {
    // Only levels that carry an address can be edited; the false flag opens the dialog for an
    // existing node.
    if (node.getKind().hasAddress()) {
      AddressEditDialog dlg = new AddressEditDialog(this, node, false);
      dlg.showDialog();
      if (!dlg.isCancelled())
        node.update(dlg.getAddressName(), dlg.getNumber());
    }
  }

  void uploadProject() {
    int size = MainController.getProjectSize();
    // the limit is given in KB
    if (size > controller.getProject().getPlatform().getMemoryLimit() << 10) {
      Dialogs.showError(this, Messages.translateOrDefault("mainWindow.projectTooLarge"));
      return;
    }
    ShowOptionsDialog dlg = new ShowOptionsDialog(this, Messages.translateOrDefault("upload.httpDataMessage"));
    dlg.showDialog();
    if (!dlg.isCancelled()) {
      // The upload runs as an UploadTask that receives the options dialog, from which it takes its
      // connection data.
      UploadTask task = new UploadTask(this, this, Messages.translateOrDefault("upload.project.title"),
        Messages.translateOrDefault("upload.project.text"), dlg);
      task.start();
    }
  }

  void programPhysicalAddress() {
    HttpDialog dlg = new HttpDialog(this, Messages.translateOrDefault("physicalAddress.httpDataMessage"));
    dlg.showDialog();
    if (dlg.isCancelled())
      return;
    // The connection data are read from HttpDialog's stored defaults after the dialog closes.
    String host = HttpDialog.getDefaultUrl();
    String user = HttpDialog.getDefaultUser();
    String password = HttpDialog.getDefaultPassword();
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The wait cursor covers the blocking call to the device; a null result means no address was
    // obtained, and no further dialog is shown.
    String current = controller.fetchPhysicalAddress(host, user, password);
    setCursor(Cursor.getDefaultCursor());
    if (current != null) {
      PhysicalAddressDialog addressDlg = new PhysicalAddressDialog(this, current);
      addressDlg.showDialog();
      if (!addressDlg.isCancelled()) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        controller.setPhysicalAddress(host, user, password, addressDlg.getAddress());
        setCursor(Cursor.getDefaultCursor());
      }
    }
  }

  void installLogin() {
    InstallLoginDialog dlg = new InstallLoginDialog(this, Messages.translateOrDefault("installLogin.httpDataMessage"));
    dlg.showDialog();
    if (dlg.isCancelled())
      return;
    String host = InstallLoginDialog.getDefaultUrl();
    String user = InstallLoginDialog.getDefaultUser();
    String password = InstallLoginDialog.getDefaultPassword();
    // The new login and password are the ones last entered in the dialog, while host and current
    // credentials come from its stored defaults.
    String newUser = InstallLoginDialog.getLastLogin();
    String newPassword = InstallLoginDialog.getLastPassword();
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    controller.setInstallLogin(host, user, password, newUser, newPassword);
    setCursor(Cursor.getDefaultCursor());
  }

  void uploadFirmware() {
    File file = Dialogs.chooseOpenFile(this, "bin");
    // A missing or unchosen firmware file stops the upload before any connection data is
    // requested.
    if (file == null || !Dialogs.validateFileExists(this, file))
      return;
    HttpDialog dlg = new HttpDialog(this, Messages.translateOrDefault("upload.httpDataMessage"));
    dlg.showDialog();
    if (!dlg.isCancelled()) {
      String host = HttpDialog.getDefaultUrl();
      String user = HttpDialog.getDefaultUser();
      String password = HttpDialog.getDefaultPassword();
      UploadFileTask task = new UploadFileTask(this, this, Messages.translateOrDefault("upload.firmware.title"),
        Messages.translateOrDefault("upload.firmware.text"), host, user, password, file);
      task.start();
    }
  }

  void openProject(boolean legacy) {
    // Opening replaces the current project, so the user must confirm first; the legacy path also
    // shows an information message.
    if (!Dialogs.confirm(this, Messages.translateOrDefault("mainWindow.open.confirm")))
      return;
    if (legacy)
      Dialogs.showInfo(this, Messages.translateOrDefault("mainWindow.open_legacy.info"));
    File file = Dialogs.chooseOpenFile(this, "prj");
    if (file != null && Dialogs.validateFileExists(this, file)) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The title shows the new file only if the controller reports success, but the level menu
      // and tree collapse are refreshed in either case.
      if (controller.openProject(file, legacy))
        setCurrentFile(file);
      setCursor(Cursor.getDefaultCursor());
      updateLevelMenuSelection();
      projectTree.setAllExpanded(false);
      addressTree.setAllExpanded(false);
    }
  }

  void saveProject(boolean saveAs) {
    File file = currentFile;
    // Save asks for a file only when none is associated yet; Save As always asks, starting from
    // the current file.
    if (file == null || saveAs) {
      file = Dialogs.chooseSaveFile(this, "prj", file);
      if (file == null || !Dialogs.confirmOverwrite(this, file))
        return;
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The new file becomes the current one only when saving succeeds.
    if (controller.saveProject(file))
      setCurrentFile(file);
    setCursor(Cursor.getDefaultCursor());
  }

  void convertProject(boolean encode) {
    // Encoding reads a .zip and writes a .prj; decoding goes the other way.
    String sourceExt = encode ? "zip" : "prj";
    String targetExt = encode ? "prj" : "zip";
    File source = Dialogs.showFileDialog(this, 0, sourceExt, null, false);
    if (source == null || !Dialogs.validateFileExists(this, source))
      return;
    String name = source.getName();
    // The suggested target keeps the source's folder and base name; for example, "site.zip"
    // proposes "site.prj".
    int dot = name.lastIndexOf('.');
    if (dot != -1)
      name = name.substring(0, dot);
    File target = Dialogs.showFileDialog(this, 1, targetExt, new File(source.getParentFile(), name + "." + targetExt), false);
    if (target != null && Dialogs.confirmOverwrite(this, target)) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // The bytes from ConfigFormat.getHeader are passed to both the encrypt and the decrypt call.
      byte[] key = ConfigFormat.getHeader();
      boolean ok = encode ? Values.encryptFile(source, target, key) : Values.decryptFile(source, target, key);
      if (ok)
        Dialogs.showInfo(this, "Done");
      else
        Dialogs.showError(this, "Operation failed");
      setCursor(Cursor.getDefaultCursor());
    }
  }

  void importAddresses(int format) {
    // ESF files are read as address queries from a stream, and any other format through
    // KnxprojImporter.
    boolean esf = format == ImportFormat.ESF;
    File file = Dialogs.chooseOpenFile(this, esf ? "esf" : "knxproj");
    if (file == null || !Dialogs.validateFileExists(this, file))
      return;
    List list;
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if (esf)
        list = AddressTree.readQueries(new FileInputStream(file), false);
      else
        list = KnxprojImporter.readAddresses(file);
    } catch (ProtectedProjectException e) {
      Dialogs.showError(this, Messages.translateOrDefault("address.import.protected"));
      return;
    } catch (Exception e) {
      Dialogs.showError(this, Messages.translateOrDefault("address.import.error"));
      return;
    } finally {
      // The finally block restores the cursor on every exit path, including the early returns.
      setCursor(Cursor.getDefaultCursor());
    }
    if (list.isEmpty()) {
      Dialogs.showError(this, Messages.translateOrDefault("address.import.none"));
      return;
    }
    KnxImportDialog dlg = new KnxImportDialog(this, list);
    dlg.open();
    if (dlg.isCancelled())
      return;
    // Replacing is the default when the address book is empty; otherwise the user chooses between
    // replace and merge, and cancelling aborts.
    boolean replace = true;
    if (controller.getAddressBook().hasNodes()) {
      AddressImportDialog choice = new AddressImportDialog(this);
      choice.showDialog();
      if (choice.isCancelled())
        return;
      replace = choice.isReplace();
    }
    controller.addItems(list, replace);
    // Only a replacing import can change the level count, so only then is the level menu
    // resynchronized.
    if (replace)
      updateLevelMenuSelection();
  }

  void exportEsfAddresses() {
    // Writes the address book in ESF form to a file the user chooses and confirms.
    File file = Dialogs.chooseSaveFile(this, "esf", null);
    if (file != null && Dialogs.confirmOverwrite(this, file)) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      controller.saveAddresses(file, false);
      setCursor(Cursor.getDefaultCursor());
    }
  }

  void importEasytool() {
    File file = Dialogs.chooseOpenFile(this, "xml");
    if (file == null || !Dialogs.validateFileExists(this, file))
      return;
    ConfigParser project;
    try {
      // Constructing the parser and parsing are separate steps; only construction failures are
      // reported as an import error.
      project = new ConfigParser(file);
    } catch (Exception e) {
      Dialogs.showError(this, Messages.translateOrDefault("address.import.error"));
      return;
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    project.parse();
    setCursor(Cursor.getDefaultCursor());
    List list = project.getEntries();
    if (list.isEmpty()) {
      Dialogs.showError(this, Messages.translateOrDefault("address.import.none"));
      return;
    }
    // The dialog is given the parsed project and the current address book.
    EasyToolImportDialog dlg = new EasyToolImportDialog(this, project, controller.getAddressBook());
    dlg.open();
    if (dlg.isCancelled())
      return;
    // Same replace-or-merge choice as importAddresses.
    boolean replace = true;
    if (controller.getAddressBook().hasNodes()) {
      AddressImportDialog choice = new AddressImportDialog(this);
      choice.showDialog();
      if (choice.isCancelled())
        return;
      replace = choice.isReplace();
    }
    controller.addAddressItems(list, replace);
  }

  /**
   * Always null: no help window is created.
   */
  Window getHelpWindow() {
    return null;
  }

  void moveNodeUp(SectionNode node) {
    // Only known sections can be reordered, and the first child cannot move up.
    SectionTree model = controller.getProject();
    if (!SectionTree.isKnownSection(node))
      return;
    int index = ((SectionNode) node.getParent()).getIndex(node);
    if (index != 0) {
      model.reorderChild(node, index - 1);
      // Reselecting the node keeps it selected at its new position.
      projectTree.setSelectionPath(new TreePath(node.getPath()));
    }
  }

  void moveNodeDown(SectionNode node) {
    SectionTree model = controller.getProject();
    if (!SectionTree.isKnownSection(node))
      return;
    SectionNode parent = (SectionNode) node.getParent();
    int index = parent.getIndex(node);
    // The last child cannot move down.
    if (index != parent.getNodeChildCount() - 1) {
      model.reorderChild(node, index + 1);
      projectTree.setSelectionPath(new TreePath(node.getPath()));
    }
  }

  void deleteAddress(AddressNode node) {
    // Removes an address only for levels that carry one, and only after the user confirms.
    if (node.getKind().hasAddress() && Dialogs.confirmWithCancel(this, Messages.translateOrDefault("item.confirmDelete")))
      controller.getAddressBook().removeNode(node);
  }

}
