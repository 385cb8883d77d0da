/*
 * Keeps the project's section tree, rooted at the "sectionId.project" section from the config
 * model, together with a Swing DefaultTreeModel over it and per-kind lists of maps, zones, scenes,
 * scene objects, GSM actions, cameras and NTCs. The lists are stored in a ValueStore under keys
 * such as "areaTargets" and "scenes". Each add, remove or reorder changes those same list objects
 * and then notifies that key's bindings. initialize must run before the tree operations, since it
 * creates the lists, the root and the model. setPlatform prunes or resets the tree to fit a new
 * platform's capabilities, and getWarningsFor lists what such a switch would affect.
 */
package app.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.DefaultTreeModel;

import app.AppConfig;
import app.MainController;
import app.i18n.Messages;
import app.platform.Platform;
import app.polygon.EditablePolygon;
import areaeditor.AreaEditorPanel;
import clipboard.NodeClipboard;
import com.jalrerio.knxview.config.model.params.Parameter;
import util.log.Log;
import ui.Dialogs;
import net.pelraro.StringUtil;
import xmlmodel.ConfigModel;

public final class SectionTree {

  /**
   * Supplies the area editor registry and the window for error dialogs.
   */
  private final MainController context;
  /**
   * Null until initialize; resetDisplay and setPlatform both check for that before touching the
   * tree.
   */
  private SectionNode root;
  private DefaultTreeModel treeModel;
  private final ConfigModel model;
  private final SectionCounts sectionCounts;
  /**
   * Shared value store holding the per-kind lists, feature flags, the platform and
   * "scenes.editable", and notifying bindings by key.
   */
  private final ValueStore settings;
  /**
   * Map sections in insertion order; getMaps hands out a copy.
   */
  private List maps;
  /**
   * Sorted by targetOrder, and since a TreeSet tests membership with its comparator, two nodes
   * with the same key and the same position count as one element.
   */
  private Set zones;
  private List sceneObjects;
  /**
   * scenes, gsmActions, cameras and availableNtcs are seeded with the "entityType.none"
   * placeholder at index 0, which several lookups below skip or wrap to.
   */
  private List scenes;
  private List gsmActions;
  private List availableNtcs;
  private List cameras;
  private Platform platform;
  /**
   * Selection slot, only stored and returned here.
   */
  private SectionNode currentNode;
  /**
   * Section keys accepted by isKnownSection, filled in the static block.
   */
  private static final HashSet knownSectionIds;
  /**
   * Section keys accepted by isInputSection.
   */
  private static final HashSet inputSectionIds;
  /**
   * Orders zones by key rank, then position.
   */
  private static final Comparator targetOrder;
  /**
   * Re-sorts the list-based kinds by position after a reorder.
   */
  private static final Comparator indexOrder;

  public SectionTree(MainController mainController, ConfigModel model, Platform platform) {
    this.context = mainController;
    this.model = model;
    this.platform = platform;
    // Created empty; the lists are only put in by initialize.
    settings = new ValueStore(null);
    // Counts start out tied to the platform given here; setPlatform hands them each new one.
    sectionCounts = new SectionCounts(this.platform);
  }

  public final SectionCounts getSectionCounts() {
    return sectionCounts;
  }

  /**
   * Discards all previous state and rebuilds it: each list is created anew and stored in settings
   * under its key, so bound parameters and the mutating methods below share the same objects.
   * Every list except sceneObjects is seeded with the resolved "entityType.none" section as a
   * "none" choice. Each configured feature key is stored as TRUE, and finally the root is resolved
   * and wrapped in a new tree model.
   */
  public final void initialize() {
    sectionCounts.clear();
    settings.clear();
    maps = new ArrayList();
    zones = new TreeSet(targetOrder);
    // The placeholder has rank 0 in SectionTargetOrder's list, so it iterates before every zone
    // (rank 1) and map (rank 2).
    zones.add(model.resolveSections("entityType.none"));
    settings.setValue("areaTargets", zones);
    sceneObjects = new ArrayList();
    settings.setValue("sceneObjs", sceneObjects);
    scenes = new ArrayList();
    scenes.add(model.resolveSections("entityType.none"));
    settings.setValue("scenes", scenes);
    settings.setValue("scenes.editable", Boolean.FALSE);
    gsmActions = new ArrayList();
    gsmActions.add(model.resolveSections("entityType.none"));
    settings.setValue("gsmActions", gsmActions);
    cameras = new ArrayList();
    cameras.add(model.resolveSections("entityType.none"));
    settings.setValue("cameras", cameras);
    availableNtcs = new ArrayList();
    availableNtcs.add(model.resolveSections("entityType.none"));
    settings.setValue("availableNtcs", availableNtcs);
    // Each enabled feature becomes a TRUE value under its own key, readable through getValue and
    // bindGlobal.
    String[] features = AppConfig.getFeatureKeys();
    for (int i = 0; i < features.length; i++) {
      String feature = features[i];
      Log.info("Feature '" + feature + "' enabled");
      settings.setValue(feature, Boolean.TRUE);
    }

    root = null;
    root = model.resolveSections("sectionId.project");
    // Replaced on each initialize, so getTreeModel must be read again afterwards.
    treeModel = new DefaultTreeModel(root);
  }

  public final DefaultTreeModel getTreeModel() {
    return treeModel;
  }

  public final SectionNode getRoot() {
    return root;
  }

  public final void insertNode(SectionNode parent, SectionNode child, int index) {
    // nodes still being built (no tree model yet, or not in the tree) are not shown yet
    if (parent.getRoot() != root) {
      parent.insert(child, index);
      return;
    }
    // Inserting through the model fires the node-insertion event that a JTree showing it relies
    // on.
    treeModel.insertNodeInto(child, parent, index);
  }

  /**
   * Remove a child node: a communication object only leaves the tree, a section is removed from the project.
   */
  public final void removeNode(SectionNode child) {
    if (!(child instanceof CommObject)) {
      removeSection(child);
    } else if (child.getRoot() != root) {
      child.removeFromParent();
    } else {
      treeModel.removeNodeFromParent(child);
    }
  }

  public final SectionNode getCurrentNode() {
    return currentNode;
  }

  public final void setCurrentNode(SectionNode node) {
    currentNode = node;
  }

  /**
   * Creates a section of the kind the container allows, appends it as the last child, then files
   * it into the matching per-kind list and notifies that list's key. For example a new
   * "sectionId.zone" is inserted at the end, added to zones at its rank-then-position spot, and
   * "areaTargets" bindings are told. Area sections instead hand their polygon to the area editor
   * of the containing node. Every new section is counted, and container.resetSelf runs last.
   */
  public final SectionNode addSection(SectionNode container) {
    SectionNode section = new SectionNode(container.getInsertableSection());
    insertNode(container, section, container.getNodeChildCount());
    String id = section.getKey();
    if (id.equals("sectionId.area")) {
      EditablePolygon poly = (EditablePolygon) section.getParamValue("polygon");
      AreaEditors registry = context.getAreaEditors();
      // After insertNode the parent is the container, whose area editor receives the polygon.
      SectionNode areasNode = (SectionNode) section.getParent();
      AreaEditorPanel polys = registry.getAreaEditor(areasNode);
      polys.addItem(poly);
      settings.notifyBindings("areaTargets");
    } else if (id.equals("sectionId.map")) {
      // A map is both listed among maps and offered as an area target through zones.
      maps.add(section);
      zones.add(section);
      settings.notifyBindings("areaTargets");
    } else if (id.equals("sectionId.zone")) {
      zones.add(section);
      settings.notifyBindings("areaTargets");
    } else if (id.equals("sectionId.scene")) {
      scenes.add(section);
      settings.notifyBindings("scenes");
    } else if (id.equals("sectionId.sceneObj")) {
      sceneObjects.add(section);
      settings.notifyBindings("sceneObjs");
    } else if (id.equals("sectionId.gsmAction")) {
      gsmActions.add(section);
      settings.notifyBindings("gsmActions");
    } else if (id.equals("sectionId.camera")) {
      cameras.add(section);
      settings.notifyBindings("cameras");
    }
    sectionCounts.add(section);
    container.resetSelf();
    return section;
  }

  /**
   * Puts target into the slot source occupies: the index is read first, target is inserted there,
   * pushing source down by one, and source is then removed.
   */
  public final void moveNode(SectionNode source, SectionNode target) {
    SectionNode parent = (SectionNode) source.getParent();
    int index = parent.getIndex(source);
    treeModel.insertNodeInto(target, parent, index);
    treeModel.removeNodeFromParent(source);
    source.invalidateAll();
  }

  public static boolean isKnownSection(SectionNode section) {
    String id = section.getKey();
    // Any key with the "componentId." prefix counts as known, whether or not it is in the set.
    return knownSectionIds.contains(id) || id.startsWith("componentId.");
  }

  public static boolean isInputSection(SectionNode section) {
    String id = section.getKey();
    // Same prefix rule as isKnownSection, against the input set.
    return inputSectionIds.contains(id) || id.startsWith("componentId.");
  }

  /**
   * An empty clipboard never matches; otherwise keys must be equal, or both must be component
   * keys, so any component matches any other.
   */
  public static boolean matchesFilter(SectionNode section, NodeClipboard filter) {
    if (!filter.hasValue()) {
      return false;
    }
    String key = filter.getKey();
    String id = section.getKey();
    if (id.equals(key)) {
      return true;
    }
    if (key.startsWith("componentId.") && id.startsWith("componentId.")) {
      return true;
    }
    return false;
  }

  /**
   * Moves node to newIndex among its siblings, taking the child previously at newIndex as
   * oldChild. For neighbours this is a swap: with children [A,B,C], moving A to 1 takes oldChild
   * B, removes A to get [B,C], then inserts A to get [B,A,C]. node and oldChild get resetIndex,
   * after which the affected kind's list is brought back in order and its key notified.
   */
  public final void reorderChild(SectionNode node, int newIndex) {
    String id = node.getKey();
    if ("sectionId.map".equals(id) || "sectionId.zone".equals(id)) {
      // Both nodes leave the TreeSet before their positions change, because it finds elements by
      // comparing positions; removing them afterwards would search the wrong spot.
      zones.remove(node);
      zones.remove(node.getParent().getChildAt(newIndex));
    }

    SectionNode parent = (SectionNode) node.getParent();
    // Read before the move, while it still sits at newIndex.
    SectionNode oldChild = (SectionNode) parent.getChildAt(newIndex);
    treeModel.removeNodeFromParent(node);
    treeModel.insertNodeInto(node, parent, newIndex);
    // Reset before the zones are re-added and the lists sorted below, all of which order by
    // getPosition.
    node.resetIndex();
    oldChild.resetIndex();
    if ("sectionId.map".equals(id) || "sectionId.zone".equals(id)) {
      zones.add(node);
      zones.add(oldChild);
      settings.notifyBindings("areaTargets");
      return;
    }
    if ("sectionId.sceneObj".equals(id)) {
      Collections.sort(sceneObjects, indexOrder);
      settings.notifyBindings("sceneObjs");
      return;
    }
    if ("sectionId.scene".equals(id)) {
      Collections.sort(scenes, indexOrder);
      settings.notifyBindings("scenes");
      return;
    }
    if ("sectionId.gsmAction".equals(id)) {
      Collections.sort(gsmActions, indexOrder);
      settings.notifyBindings("gsmActions");
      return;
    }
    if ("sectionId.camera".equals(id)) {
      Collections.sort(cameras, indexOrder);
      settings.notifyBindings("cameras");
      return;
    }
    // Component aliases are swapped, so each alias stays with its slot instead of moving with the
    // node.
    if (id.startsWith("componentId.")) {
      String alias = node.getAlias();
      node.setAlias(oldChild.getAlias());
      oldChild.setAlias(alias);
    }
  }

  /**
   * Detaches a section through the model and undoes addSection's bookkeeping for its kind: an
   * area's polygon leaves the parent's area editor, and maps, zones, scenes, scene objects, GSM
   * actions and cameras leave their lists with their key notified. Counts are updated with the
   * former parent, which then gets resetTree. The node must be in the tree model, since
   * removeNodeFromParent is called unconditionally.
   */
  public final void removeSection(SectionNode node) {
    // Read first: once the node is removed from its parent, getParent returns null.
    SectionNode parent = (SectionNode) node.getParent();
    treeModel.removeNodeFromParent(node);
    node.invalidateAll();
    String key = node.getKey();
    if (key.equals("sectionId.area")) {
      EditablePolygon poly = (EditablePolygon) node.getParamValue("polygon");
      AreaEditors registry = context.getAreaEditors();
      AreaEditorPanel polygons = registry.getAreaEditor(parent);
      polygons.removeItem(poly);
    } else if (key.equals("sectionId.map")) {
      maps.remove(node);
      zones.remove(node);
      settings.notifyBindings("areaTargets");
    } else if (key.equals("sectionId.zone")) {
      zones.remove(node);
      settings.notifyBindings("areaTargets");
    } else if (key.equals("sectionId.scene")) {
      scenes.remove(node);
      settings.notifyBindings("scenes");
    } else if (key.equals("sectionId.sceneObj")) {
      sceneObjects.remove(node);
      settings.notifyBindings("sceneObjs");
    } else if (key.equals("sectionId.gsmAction")) {
      gsmActions.remove(node);
      settings.notifyBindings("gsmActions");
    } else if (key.equals("sectionId.camera")) {
      cameras.remove(node);
      settings.notifyBindings("cameras");
    }
    sectionCounts.remove(parent, node);
    parent.resetTree();
  }

  /**
   * When the parameter's value is "temp", the node joins availableNtcs at its channel's sorted
   * place; any other value removes it, which does nothing if it was not listed. Channels are
   * parsed as integers, so a non-numeric one throws NumberFormatException.
   */
  public final void updateNtcChannel(SectionNode node, Parameter param) {
    if ("temp".equals(param.getValue())) {
      String channelStr = (String) node.getParamValue("channel");
      int ntcChan = Integer.parseInt(channelStr);
      int i;
      // keep the list ordered by channel; entry 0 is the "none" placeholder
      for (i = 1; i < availableNtcs.size() && ntcChan > Integer.parseInt((String) ((SectionNode) availableNtcs.get(i)).getParamValue("channel")); i++) {
        ;
      }
      availableNtcs.add(i, node);
      settings.notifyBindings("availableNtcs");
      return;
    }

    availableNtcs.remove(node);
    settings.notifyBindings("availableNtcs");
  }

  /**
   * Scans zones in comparator order for a node with both the given key and position; a miss
   * throws, with only the page in the message.
   */
  public final SectionNode findZone(String id, int page) {
    for (Iterator iterator = zones.iterator(); iterator.hasNext();) {
      SectionNode m = (SectionNode) iterator.next();
      if (m.getKey().equals(id) && page == m.getPosition()) {
        return m;
      }
    }

    throw new RuntimeException("Zone not found: " + page);
  }

  /**
   * Steps through scenes and wraps to index 0, the placeholder. With [none, S1, S2]: 0 gives 1, 1
   * gives 2, and 2 or any negative value gives 0.
   */
  public final SectionNode nextScene(int prevScene) {
    int currentScene = 0;
    if (prevScene >= 0 && prevScene < scenes.size() - 1) {
      currentScene = prevScene + 1;
    }
    return (SectionNode) scenes.get(currentScene);
  }

  /**
   * The index is raw, so 0 returns the placeholder.
   */
  public final SectionNode getGsmAction(int index) {
    return (SectionNode) gsmActions.get(index);
  }

  public final SectionNode findNtcByChannel(String channel) {
    // Starts at 1 to skip the placeholder; channels are compared as strings and a miss returns
    // null.
    for (int i = 1; i < availableNtcs.size(); i++) {
      SectionNode ntc = (SectionNode) availableNtcs.get(i);
      if (ntc.getParamValue("channel").equals(channel)) {
        return ntc;
      }
    }

    return null;
  }

  public final SectionNode getCamera(int index) {
    // Offsets by one past the placeholder, so getCamera(0) is the first real camera.
    return (SectionNode) cameras.get(index + 1);
  }

  public final List getMaps() {
    return new ArrayList(maps);
  }

  /**
   * Lists what resetDisplay would clear: a single notice if any page has a zone background, one if
   * maps exist, and one each for a set home or default page background. It reads children of root,
   * so initialize must have run.
   */
  public final List getCurrentWarnings() {
    List warnings = new ArrayList();
    Map rootMap = root.getChildMap();
    SectionNode pages = (SectionNode) rootMap.get("sectionId.pages");
    SectionNode maps;
    SectionNode ui;
    SectionNode ui2;
    for (Iterator iterator = pages.iterateChildren().iterator(); iterator.hasNext();) {
      SectionNode child = (SectionNode) iterator.next();
      if (child.getParamValue("zoneBg") != null) {
        warnings.add(Messages.format("general.platform.confirmation.zoneBgs"));
        break;
      }
    }

    maps = (SectionNode) rootMap.get("sectionId.maps");
    if (maps.getChildCount() > 0) {
      warnings.add(Messages.translateOrDefault("general.platform.confirmation.maps"));
    }
    ui = (SectionNode) rootMap.get("sectionId.ui");
    ui2 = (SectionNode) ui.getChildMap().get("sectionId.backgrounds");
    if (ui2.getParamValue("homePageBg") != null) {
      warnings.add(Messages.translateOrDefault("general.platform.confirmation.homePageBg"));
    }
    if (ui2.getParamValue("defaultPageBg") != null) {
      warnings.add(Messages.translateOrDefault("general.platform.confirmation.defaultPageBg"));
    }
    return warnings;
  }

  /**
   * Compares the given target platform with the current one and returns a notice for each piece of
   * project content the switch would affect. Several checks match what setPlatform clears: pages
   * beyond the zone count, the display content when the current resolution is unsupported,
   * gestures and backgrounds on web server platforms, shared variable objects, cameras and
   * telephony data.
   */
  public final List getWarningsFor(Platform platform) {
    List warnings = new ArrayList();
    Map rootMap = root.getChildMap();
    SectionNode pages = (SectionNode) rootMap.get("sectionId.pages");
    int oldCount = platform.getZoneCount();
    // Example: with a zone count of 4 and 6 pages, the warning is added with 4 as its argument.
    if (pages.getChildCount() > oldCount) {
      warnings.add(Messages.format("general.platform.confirmation.zones", Integer.valueOf(oldCount)));
    }
    if (!platform.supportsDisplay(this.platform.getDisplayWidth(), this.platform.getDisplayHeight()))
      warnings.addAll(getCurrentWarnings());
    SectionNode doorPhone;
    Parameter type;
    Object origValue;
    if (!platform.hasDoorPhone()) {
      doorPhone = (SectionNode) rootMap.get("sectionId.doorPhone");
      type = doorPhone.getParam("type");
      origValue = type.getValue();
      // Warns when the door phone type is set to something other than the first allowed value, or
      // when the section has children.
      if (origValue != null && !origValue.equals(((List) type.getValues()).get(0)) || doorPhone.getNodeChildCount() > 0) {
        warnings.add(Messages.translateOrDefault("general.platform.confirmation.doorPhone"));
      }
    }
    if (!platform.hasTelephony()) {
      if (AppConfig.hasProperty("features.telephony")) {
        SectionNode telephony = (SectionNode) rootMap.get("sectionId.telephony");
        if (!StringUtil.isEmpty((String) telephony.getParamValue("sipUser")) || telephony.getChildCount() > 0)
          warnings.add(Messages.translateOrDefault("general.platform.confirmation.telephony"));
      }
    }
    SectionNode ui;
    SectionNode ui2;
    SectionNode ui3;
    SectionNode ui4;
    SectionNode ui5;
    boolean oldWarn;
    SectionNode cameras;
    // setPlatform turns gestures off and clears backgrounds on web server platforms, hence the
    // hasWebServer checks here and below.
    if ((Boolean) ((SectionNode) rootMap.get("sectionId.ui")).getParamValue("gestures") && platform.hasWebServer()) {
      warnings.add(Messages.translateOrDefault("general.platform.confirmation.gestures"));
    }
    ui = (SectionNode) rootMap.get("sectionId.ui");
    ui2 = (SectionNode) ui.getChildMap().get("sectionId.backgrounds");
    if (ui2.getParamValue("homePageBg") != null && platform.hasWebServer()) {
      warnings.add(Messages.translateOrDefault("general.platform.confirmation.homePageBg"));
    }
    if (ui2.getParamValue("defaultPageBg") != null && platform.hasWebServer()) {
      warnings.add(Messages.translateOrDefault("general.platform.confirmation.defaultPageBg"));
    }
    if (platform.hasWebServer()) {
      ui3 = (SectionNode) rootMap.get("sectionId.pages");
      Iterator iterator = ui3.iterateChildren().iterator();
      while (iterator.hasNext()) {
        SectionNode page = (SectionNode) iterator.next();
        if (page.getParamValue("zoneBg") != null) {
          warnings.add(Messages.format("general.platform.confirmation.zoneBgs"));
          break;
        }
      }
    }

    // Only a change in input support warns, and only if inputs exist.
    if (platform.hasInputs() != this.platform.hasInputs()) {
      oldWarn = ((SectionNode) rootMap.get("sectionId.inputs")).getChildCount() > 0;
      if (oldWarn) {
        warnings.add(Messages.translateOrDefault("general.platform.confirmation.inputs"));
      }
    }
    if (platform.hasRoomThermostats() != this.platform.hasRoomThermostats()) {
      oldWarn = ((SectionNode) rootMap.get("sectionId.roomThermostats")).getChildCount() > 0;
      if (oldWarn) {
        warnings.add(Messages.translateOrDefault("general.platform.confirmation.roomThermostats"));
      }
    }
    if (AppConfig.hasProperty("features.sharedVars")) {
      ui4 = (SectionNode) rootMap.get("sectionId.sharedVars");
      ui5 = (SectionNode) ui4.getChildMap().get("sectionId.sharedVarObjs");
      // Warns if shared variables are enabled or any objects exist and the target lacks support.
      oldWarn = ((Boolean) ui4.getParamValue("enabled")).booleanValue() || ui5.getChildCount() > 0;
      if (oldWarn && !platform.hasSharedVars()) {
        warnings.add(Messages.translateOrDefault("general.platform.confirmation.sharedVars"));
      }
    }
    cameras = (SectionNode) rootMap.get("sectionId.cameras");
    if (cameras.getChildCount() > 0 && !platform.hasCameras()) {
      warnings.add(Messages.translateOrDefault("general.platform.confirmation.cameras"));
    }
    // Any value other than "none", including a missing one, counts as encryption in use.
    if (!"none".equals(((SectionNode) rootMap.get("sectionId.email")).getParamValue("smtpEncryption")) && !platform.hasEncryption()) {
      warnings.add(Messages.translateOrDefault("general.platform.confirmation.encryption"));
    }
    // the background warnings of a display reset and of a web server platform are listed once
    return new ArrayList(new LinkedHashSet(warnings));
  }

  /**
   * Clears the display-bound content: zone backgrounds of every page, all maps and the home and
   * default page backgrounds. It then reapplies the root's stored resolution to the platform and
   * notifies "display" bindings whenever root is set.
   */
  public final void resetDisplay() {
    if (root == null) {
      return;
    }
    Map rootMap = root.getChildMap();
    SectionNode pages = (SectionNode) rootMap.get("sectionId.pages");
    SectionNode maps;
    SectionNode ui;
    SectionNode ui2;
    for (Iterator iterator = pages.iterateChildren().iterator(); iterator.hasNext();){
      SectionNode child = (SectionNode) iterator.next();
      child.setParamValue("zoneBg", null);
    }

    maps = (SectionNode) rootMap.get("sectionId.maps");
    maps.clearChildren();
    ui = (SectionNode) rootMap.get("sectionId.ui");
    ui2 = (SectionNode) ui.getChildMap().get("sectionId.backgrounds");
    // Cleared only when a backgrounds node exists.
    if (ui2 != null) {
      ui2.setParamValue("homePageBg", null);
      ui2.setParamValue("defaultPageBg", null);
    }
    // stored display format is "<width>x<height>"
    String res = (String) root.getParamValue("display");
    if (res != null) {
      try {
        // For "800x480" sep is 3, giving width 800 and height 480; a value without 'x' makes
        // substring throw, the exception is logged, and the platform's display stays as it was.
        int sep = res.indexOf('x');
        int width = Integer.parseInt(res.substring(0, sep));
        int height = Integer.parseInt(res.substring(sep + 1));
        platform.setDisplay(width, height);
      } catch (Exception e) {
        Log.logException(e);
      }
    }
    settings.notifyBindings("display");
  }

  /**
   * Switches to a new platform and fits the project to it. The platform is passed to the area
   * editors and stored under "platform"; before initialize only the counts follow. With a tree,
   * unsupported content is cleared, surplus pages are removed, and the display is kept when the
   * new platform supports the old resolution or reset otherwise. Counts receive the new platform
   * last, after the tree has been pruned.
   */
  public final void setPlatform(Platform platform) {
    if (platform == null) {
      throw new NullPointerException("Null parameter 'platform'");
    }
    // Kept to compare capabilities and to read the old resolution below.
    Platform oldPlatform = this.platform;
    this.platform = platform;
    this.context.getAreaEditors().setPlatform(platform);
    settings.setValue("platform", platform);
    if (root == null) {
      sectionCounts.setPlatform(platform);
      return;
    }
    Map rootChildren = root.getChildMap();
    SectionNode general = (SectionNode) rootChildren.get("sectionId.general");
    SectionNode maps;
    int zoneCount;
    SectionNode ui;
    SectionNode backgrounds;
    SectionNode ui2;
    SectionNode backgrounds2;
    SectionNode maps2;
    SectionNode pages2;
    // Switching input or thermostat support only shows an error dialog; that content stays.
    if (platform.hasInputs() != oldPlatform.hasInputs()) {
      Dialogs.showError(context.getWindow(), "FIXME");
    }
    if (platform.hasRoomThermostats() != oldPlatform.hasRoomThermostats()) {
      Dialogs.showError(context.getWindow(), "FIXME");
    }
    // Web server platforms get gestures off, home, default and zone backgrounds cleared and the
    // web server enabled.
    if (platform.hasWebServer()) {
      ((SectionNode) rootChildren.get("sectionId.ui")).setParamValue("gestures", Boolean.FALSE);
      ui = (SectionNode) rootChildren.get("sectionId.ui");
      backgrounds = (SectionNode) ui.getChildMap().get("sectionId.backgrounds");
      backgrounds.setParamValue("homePageBg", null);
      backgrounds.setParamValue("defaultPageBg", null);
      pages2 = (SectionNode) rootChildren.get("sectionId.pages");
      for (Iterator iterator = pages2.iterateChildren().iterator(); iterator.hasNext();) {
        SectionNode child = (SectionNode) iterator.next();
        child.setParamValue("zoneBg", null);
      }

      general.setParamValue("webServerEnabled", Boolean.TRUE);
    }
    if (!platform.hasSharedVars()) {
      if (AppConfig.hasProperty("features.sharedVars")) {
        ui2 = (SectionNode) rootChildren.get("sectionId.sharedVars");
        backgrounds2 = (SectionNode) ui2.getChildMap().get("sectionId.sharedVarObjs");
        backgrounds2.clearChildren();
      }
    }
    if (!platform.hasCameras()) {
      maps2 = (SectionNode) rootChildren.get("sectionId.cameras");
      maps2.clearChildren();
    }
    if (!platform.hasDoorPhone()) {
      maps2 = (SectionNode) rootChildren.get("sectionId.doorPhone");
      maps2.clearChildren();
    }
    if (!platform.hasTelephony()) {
      if (AppConfig.hasProperty("features.telephony")) {
          maps2 = (SectionNode) rootChildren.get("sectionId.telephony");
          maps2.getParam("sipUser").setValue("");
          maps2.clearChildren();
      }
    }
    zoneCount = platform.getZoneCount();

    pages2 = (SectionNode) rootChildren.get("sectionId.pages");

    // removeSection keeps lists and counts in step; taking the child at zoneCount each time
    // shrinks the list until it fits, e.g. 6 pages and 4 zones remove index 4 twice.
    while (pages2.getChildCount() > zoneCount) {
      removeSection((SectionNode) pages2.getChildAt(zoneCount));
    }
    int oldWidth = oldPlatform.getDisplayWidth();
    int oldHeight = oldPlatform.getDisplayHeight();
    // Decides between keeping the old resolution and resetDisplay.
    boolean supported = platform.supportsDisplay(oldWidth, oldHeight);
    if (supported) {
      int mapCount = platform.getMapCount();
      maps = (SectionNode) rootChildren.get("sectionId.maps");

      while (maps.getChildCount() > mapCount) {
        removeSection((SectionNode) maps.getChildAt(mapCount));
      }
      platform.setDisplay(oldWidth, oldHeight);
      // The resolution is written back only when the root already stores one, in
      // "<width>x<height>" form.
      if (root.getParamValue("display") != null) {
        String res = oldWidth + "x" + oldHeight;
        root.setParamValue("display", res);
      }
    } else {
      // resetDisplay clears display content and applies the root's stored resolution to the new
      // platform.
      resetDisplay();
    }
    sectionCounts.setPlatform(platform);
  }

  public final Platform getPlatform() {
    return platform;
  }

  public final FormatVersion getFormatVersion() {
    // Delegates to AddressTree with the current root and platform.
    return AddressTree.detectVersion(root, platform);
  }

  /**
   * Registers the binding only when a parameter is given, and returns the key's current value
   * either way.
   */
  public final Object bindGlobal(String key, Parameter param, String paramName) {
    if (param != null) {
      settings.addBinding(key, param, paramName);
    }
    return getValue(key);
  }

  public final Object getValue(String key) {
    return settings.getValue(key);
  }

  public final void putValue(String key, Object id) {
    settings.setValue(key, id);
  }

  static {
    // Keys that isKnownSection accepts; componentId keys are matched by prefix in the methods
    // instead.
    String[] knownIds = {
        "sectionId.roomThermostat", "sectionId.zone", "sectionId.page", "sectionId.map",
        "sectionId.area", "sectionId.sceneObj", "sectionId.scene", "sectionId.timerChannel",
        "sectionId.alarm", "sectionId.psimObj", "sectionId.logicGate", "sectionId.multiplexer",
        "sectionId.delayer", "sectionId.comparator", "sectionId.converter", "sectionId.arithmeticFunc",
        "sectionId.emailNotification", "sectionId.gsmAction", "sectionId.gsmNotification",
        "sectionId.doorStation", "sectionId.phonebookEntry", "sectionId.camera"
    };

    // Keys for isInputSection; it adds "sectionId.input" and leaves out map, zone, area, scene,
    // door station, phonebook and camera sections.
    String[] inputIds = {
        "sectionId.input", "sectionId.roomThermostat", "sectionId.page", "sectionId.sceneObj",
        "sectionId.timerChannel", "sectionId.alarm", "sectionId.psimObj", "sectionId.logicGate",
        "sectionId.multiplexer", "sectionId.delayer", "sectionId.comparator", "sectionId.converter",
        "sectionId.arithmeticFunc", "sectionId.emailNotification", "sectionId.gsmAction", "sectionId.gsmNotification"
    };


    knownSectionIds = new HashSet(Arrays.asList(knownIds));
    inputSectionIds = new HashSet(Arrays.asList(inputIds));
    // Single shared comparator instances; SectionTargetOrder keeps only its fixed key list.
    targetOrder = new SectionTargetOrder();
    indexOrder = new IndexOrder();
  }
}
