/*
 * Reads an XML description of logic functions from the stream given at construction and builds
 * matching nodes under the project's logic sections: gates, multiplexers and demultiplexers,
 * delayers, comparators, converters and arithmetic functions. For each element, readFrom adds a
 * section, copies attributes into parameters (translated through the ValueMappings tables where
 * given), sets per-input trigger flags, and binds the element's input, output, control and lock
 * objects to addresses. Addresses written with an "i" prefix resolve to group addresses created on
 * demand; others are looked up by number, and each link is recorded on both the object and the
 * address. Only loading is supported: asMap is empty and applyTo throws.
 */
package app.logic;

import app.MainController;
import app.model.AddressNode;
import app.model.AddressTree;
import app.model.CommObject;
import app.model.SectionNode;
import app.model.SectionTree;
import net.pelraro.StringUtil;
import com.jalrerio.knxview.config.model.params.ParameterTelegram;
import expr.Values;
import image.DebugStreams;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class LogicFunctionsLoader extends ValueMappings implements ConfigReader {

  /**
   * Project tree from the controller; addSection on it creates each function node under the given
   * parent section.
   */
  private final SectionTree functionFactory;
  /**
   * Address book used by parseAddress to turn address strings into AddressNode instances.
   */
  private final AddressTree addressTable;
  private final InputStream input;

  LogicFunctionsLoader(InputStream input, MainController mainController) {
    // When ConfigFormat.debug is set, the stream is wrapped by DebugStreams before parsing;
    // otherwise it is parsed as given.
    this.input = ConfigFormat.debug ? DebugStreams.wrap(input) : input;
    this.functionFactory = mainController.getProject();
    this.addressTable = mainController.getAddressBook();
  }

  /**
   * The root must hold a "sectionId.logic" child whose map contains the six subsection ids used
   * below; a missing section yields null and the failure surfaces as the wrapped IOException
   * described at the catch blocks.
   */
  @Override
  public void readFrom(SectionNode root) {

    // checked exceptions are passed on without being declared
    try {
      try {

        Document dom = Values.parseXml(this.input);
        Map rootObjs = root.getChildMap();

        // load logic functions
        Element funcs = null;
        // Without a "logic-functions" element, nothing is added and the root is left as it was.
        if ((funcs = Values.getSingleElement(dom.getDocumentElement(), "logic-functions")) != null) {

          // "logic" section
          SectionNode logicRoot = (SectionNode) rootObjs.get("sectionId.logic");
          Map logicObjs = logicRoot.getChildMap();

          // "logic gates" section
          SectionNode logicGates = (SectionNode) logicObjs.get("sectionId.logicGates");
          // Gate attributes: "op" is required, "filter" defaults to "none" and "sendOnInput"
          // defaults to "true", each translated through its mapping table.
          for (Element gateEl : (List<Element>) Values.getElementsByTag(funcs, "gate")) {

            SectionNode node = this.functionFactory.addSection(logicGates);
            this.copyAttribute(node, "op", gateEl, "op", true, null, ValueMappings.gateOpMappings);
            this.copyAttribute(node, "filter", gateEl, "filter", false, "none", ValueMappings.filterMappings);
            this.copyAttribute(node, "sendOnInput", gateEl, "sendOnInput", false, "true", ValueMappings.booleanMappings);

            // A missing "inputs" attribute makes parseInt throw, so it is required in practice;
            // writing it back through toString stores the parsed form, for example "03" becomes
            // "3".
            int numInputs = Integer.parseInt(Values.getAttribute(gateEl, "inputs"));
            node.setParamValue("inputs", Integer.toString(numInputs));
            // A single-input gate has nothing to select between, so its trigger parameters are
            // left unset.
            if (numInputs > 1) {
              LogicFunctionsLoader.applyTriggerMask(node, gateEl, numInputs);
            }

            List<Element> ins;
            List outs;
            ins = Values.getElementsByTag(gateEl, "input-obj");
            outs = node.findByPrefix("logicFunction.obj.input");
            // Objects are paired by position: the i-th "input-obj" element goes to the i-th object
            // whose name starts with the prefix. More elements than objects throws an index error;
            // fewer leaves the remaining objects untouched.
            for (int i = 0; i < ins.size(); i++) {
              this.applyAddresses((CommObject) outs.get(i), (Element) ins.get(i));
            }

            ins = Values.getElementsByTag(gateEl, "output-obj");
            outs = node.findByPrefix("logicFunction.obj.output");
            for (int i = 0; i < ins.size(); i++) {
              this.applyAddresses((CommObject) outs.get(i), (Element) ins.get(i));
            }

            this.loadCommonAttributes(node, gateEl);
          }

          // "multiplexers" section
          SectionNode muxes = (SectionNode) logicObjs.get("sectionId.multiplexers");
          List<Element> muxEls = Values.getElementsByTag(funcs, "mux");
          // Mux and demux elements share the multiplexer section; all mux elements are handled
          // before any demux because the two lists are concatenated.
          muxEls.addAll(Values.getElementsByTag(funcs, "demux"));
          for (Element muxEl : muxEls) {

            SectionNode node = this.functionFactory.addSection(muxes);
            this.copyAttribute(node, "op", muxEl, "op", true, null, ValueMappings.muxOpMappings);
            // The four-argument overload makes "type" mandatory.
            this.copyAttribute(node, "dpt", muxEl, "type");
            this.copyAttribute(node, "sendOnControl", muxEl, "sendOnControl", false, "false", ValueMappings.booleanMappings);

            List<Element> ins;
            List outs;
            ins = Values.getElementsByTag(muxEl, "input-obj");
            outs = node.findByPrefix("logicFunction.obj.input");
            for (int i = 0; i < ins.size(); i++) {
              this.applyAddresses((CommObject) outs.get(i), (Element) ins.get(i));
            }

            ins = Values.getElementsByTag(muxEl, "output-obj");
            outs = node.findByPrefix("logicFunction.obj.output");
            for (int i = 0; i < ins.size(); i++) {
              this.applyAddresses((CommObject) outs.get(i), (Element) ins.get(i));
            }

            ins = Values.getElementsByTag(muxEl, "control-obj");
            // Control elements are concatenated in the order control, control0, control1 before
            // positional pairing, so an element with control0-obj and control1-obj binds them to
            // the first and second "mux.obj.control" objects.
            ins.addAll(Values.getElementsByTag(muxEl, "control0-obj"));
            ins.addAll(Values.getElementsByTag(muxEl, "control1-obj"));
            outs = node.findByPrefix("mux.obj.control");
            for (int i = 0; i < ins.size(); i++) {
              this.applyAddresses((CommObject) outs.get(i), (Element) ins.get(i));
            }

            this.loadCommonAttributes(node, muxEl);
          }

          // "delayer" section
          SectionNode delays = (SectionNode) logicObjs.get("sectionId.delayers");
          for (Element delayEl : (List<Element>) Values.getElementsByTag(funcs, "delayer")) {

            SectionNode node = this.functionFactory.addSection(delays);
            // Parameter names differ from the file's attribute names here, for example "delayBase"
            // fills "base" and "cancelOnNext" fills "newEvent".
            this.copyAttribute(node, "base", delayEl, "delayBase", true, null, ValueMappings.delayBaseMappings);
            this.copyAttribute(node, "factor", delayEl, "delayFactor", true, null);
            this.copyAttribute(node, "newEvent", delayEl, "cancelOnNext", false, "false", ValueMappings.newEventMappings);
            this.copyAttribute(node, "dpt", delayEl, "type");

            // Only the first "input-obj" is used; an element without one fails at get(0).
            Element inEl = (Element) Values.getElementsByTag(delayEl, "input-obj").get(0);
            this.attachCommsObject(node, inEl, "logicFunction.obj.input", true);

            Element outEl = (Element) Values.getElementsByTag(delayEl, "output-obj").get(0);
            this.attachCommsObject(node, outEl, "logicFunction.obj.output", true);

            this.loadCommonAttributes(node, delayEl);
          }

          // "comparator" section
          SectionNode compars = (SectionNode) logicObjs.get("sectionId.comparators");
          for (Element comparEl : (List<Element>) Values.getElementsByTag(funcs, "comparator")) {

            SectionNode node = this.functionFactory.addSection(compars);
            this.copyAttribute(node, "op", comparEl, "op", true, null, ValueMappings.comparatorOpMappings);
            // "objs" defaults to "2o" (two inputs); the value "1o1c" switches the comparator to
            // comparing one input with a constant.
            this.copyAttribute(node, "objs", comparEl, "objs", false, "2o");
            this.copyAttribute(node, "dpt", comparEl, "type");
            // applyFormat runs after "type" is copied, so a "format" attribute overrides the dpt
            // taken from "type".
            LogicFunctionsLoader.applyFormat(node, comparEl);
            this.copyAttribute(node, "sendOnInput", comparEl, "sendOnInput", false, "true", ValueMappings.booleanMappings);
            this.copyAttribute(node, "hysteresis", comparEl, "hysteresis", false, "0");
            this.copyAttribute(node, "threshold", comparEl, "threshold", false, "0");
            // The file's "true" and "false" attributes fill actionTrue and actionFalse, defaulting
            // to "1" and "0".
            this.copyAttribute(node, "actionTrue", comparEl, "true", false, "1", ValueMappings.actionMappings);
            this.copyAttribute(node, "actionFalse", comparEl, "false", false, "0", ValueMappings.actionMappings);

            if ("1o1c".equals(node.getParamValue("objs"))) {
              // The dpt is read back from the node so that a dpt set by applyFormat decides how
              // valueB is parsed.
              String dpt = (String) node.getParamValue("dpt");
              String valueB = Values.getAttribute(comparEl, "valueB");
              ParameterTelegram pv = (ParameterTelegram) node.getParam("valueB");
              pv.setValue(LogicFunctionsLoader.parseValue(valueB, dpt));
            } else {
              // Two inputs, so the trigger mask covers two bits.
              LogicFunctionsLoader.applyTriggerMask(node, comparEl, 2);
            }

            List<Element> ins;
            List outs;
            ins = Values.getElementsByTag(comparEl, "input-obj");
            outs = node.findByPrefix("comparator.obj.input");
            for (int i = 0; i < ins.size(); i++) {
              this.applyAddresses((CommObject) outs.get(i), (Element) ins.get(i));
            }

            ins = Values.getElementsByTag(comparEl, "output-obj");
            outs = node.findByPrefix("logicFunction.obj.output");
            for (int i = 0; i < ins.size(); i++) {
              this.applyAddresses((CommObject) outs.get(i), (Element) ins.get(i));
            }

            this.loadCommonAttributes(node, comparEl);
          }

          // "converter" section
          SectionNode convs = (SectionNode) logicObjs.get("sectionId.converters");
          for (Element convEl : (List<Element>) Values.getElementsByTag(funcs, "converter")) {

            SectionNode node = this.functionFactory.addSection(convs);
            String fromType = Values.getAttribute(convEl, "fromType");
            // Whether "fromType" is present decides the mode: with it the converter is numeric
            // between two dpts; without it the converter is binary and needs the constants value0
            // and value1.
            if (fromType != null) {

              node.setParamValue("type", "numeric");
              node.setParamValue("fromDpt", fromType);
              this.copyAttribute(node, "dpt", convEl, "type");

            } else {

              node.setParamValue("type", "binary");
              this.copyAttribute(node, "dpt", convEl, "type");
              LogicFunctionsLoader.applyFormat(node, convEl);
              ParameterTelegram pv0 = (ParameterTelegram) node.getParam("value0");
              ParameterTelegram pv1 = (ParameterTelegram) node.getParam("value1");
              String dpt = (String) node.getParamValue("dpt");
              pv0.setValue(LogicFunctionsLoader.parseValue(Values.getAttribute(convEl, "value0"), dpt));
              pv1.setValue(LogicFunctionsLoader.parseValue(Values.getAttribute(convEl, "value1"), dpt));

            }

            Element inEl = (Element) Values.getElementsByTag(convEl, "input-obj").get(0);
            this.attachCommsObject(node, inEl, "logicFunction.obj.input", true);

            Element outEl = (Element) Values.getElementsByTag(convEl, "output-obj").get(0);
            this.attachCommsObject(node, outEl, "logicFunction.obj.output", true);

            this.loadCommonAttributes(node, convEl);
          }

          // "arithmetic" section
          SectionNode arith = (SectionNode) logicObjs.get("sectionId.arithmeticFuncs");
          for (Element arithEl : (List<Element>) Values.getElementsByTag(funcs, "arithmetic")) {

            SectionNode node = this.functionFactory.addSection(arith);
            this.copyAttribute(node, "op", arithEl, "op");
            this.copyAttribute(node, "objs", arithEl, "objs", false, "2o");
            this.copyAttribute(node, "dpt", arithEl, "type");
            LogicFunctionsLoader.applyFormat(node, arithEl);
            this.copyAttribute(node, "sendOnInput", arithEl, "sendOnInput", false, "true", ValueMappings.booleanMappings);

            if ("1o1c".equals(node.getParamValue("objs"))) {
              String dpt = (String) node.getParamValue("dpt");
              ParameterTelegram pv = (ParameterTelegram) node.getParam("valueB");
              // Unlike the comparator, the constant here always goes through parseNumber, so it is
              // never read as a time, date or text value.
              pv.setValue(LogicFunctionsLoader.parseNumber(Values.getAttribute(arithEl, "valueB"), dpt));
            } else {
              LogicFunctionsLoader.applyTriggerMask(node, arithEl, 2);
            }

            List<Element> ins;
            List outs;
            ins = Values.getElementsByTag(arithEl, "input-obj");
            outs = node.findByPrefix("arithmetic.obj.input");
            for (int i = 0; i < ins.size(); i++) {
              this.applyAddresses((CommObject) outs.get(i), (Element) ins.get(i));
            }

            // Arithmetic functions bind one output object, taken from the first "output-obj"
            // element.
            Element outEl = (Element) Values.getElementsByTag(arithEl, "output-obj").get(0);
            this.attachCommsObject(node, outEl, "logicFunction.obj.output", true);

            this.loadCommonAttributes(node, arithEl);
          }
        }
      } catch (IOException e) {
        // IOExceptions are rethrown unchanged so they are not wrapped a second time.
        throw e;
      } catch (Exception e) {
        // Any other failure, such as a missing attribute, an unparsable number or a missing
        // section, is wrapped with the message "Error reading project" and the original as cause.
        throw new IOException("Error reading project", e);
      }
    } catch (Throwable t) {
      throw LogicFunctionsLoader.sneakyThrow(t);
    }
  }

  @Override
  public Map asMap() {
    // Loading draws everything from the XML stream, so no key-value form is offered.
    return Collections.emptyMap();
  }

  @Override
  public void applyTo(SectionNode root) {
    // Writing a configuration back is not available through this reader.
    throw new RuntimeException("Not supported");
  }

  /**
   * triggerMask is a decimal bitmask where bit i sets parameter "trigger" + (i + 1). For example,
   * mask "5" with 3 inputs is binary 101, giving trigger1="1", trigger2="0" and trigger3="1".
   * selectiveTrigger is true only when the attribute exists, and without it no trigger parameter
   * is written. Bits at or above numInputs are ignored.
   */
  private static void applyTriggerMask(SectionNode node, Element func, int numInputs) {
    String mask = Values.getAttribute(func, "triggerMask");
    node.setParamValue("selectiveTrigger", mask != null);
    if (mask != null) {
      int maskVal = Integer.parseInt(mask);
      for (int i = 0; i < numInputs; i += 1) {
        boolean b = (0 != (maskVal & (1 << i)));
        node.setParamValue("trigger" + (i + 1), b ? "1" : "0");
      }
    }
  }

  /**
   * Applies the settings shared by every function type: an optional name and an optional lock
   * object. When a "lock-obj" element exists, lockObj is set, sendOnUnlock defaults to "false",
   * lockValue defaults to "1", and the node must already have a "logicFunction.obj.lock" child to
   * bind.
   */
  private void loadCommonAttributes(SectionNode node, Element func) {

    this.copyAttribute(node, "name", func, "name", false);

    // "lock object"
    Element lockEl;
    if ((lockEl = Values.getSingleElement(func, "lock-obj")) != null) {
      node.setParamValue("lockObj", Boolean.TRUE);
      this.copyAttribute(node, "sendOnUnlock", lockEl, "sendOnUnlock", false, "false", ValueMappings.booleanMappings);
      this.copyAttribute(node, "lockValue", lockEl, "lockValue", false, "1", ValueMappings.lockValueMappings);
      this.attachCommsObject(node, lockEl, "logicFunction.obj.lock", true);
    }
  }

  /**
   * Finds the child by exact name and binds its addresses, returning 1; a node without that child
   * throws with the object name in the message.
   */
  private int attachCommsObject(SectionNode node, Element el, String objName, boolean required) {

    CommObject obj;
    if ((obj = node.getChild(objName)) != null) {
      this.applyAddresses(obj, el);
      return 1;
    }
    throw new RuntimeException("Mandatory comms object not found: " + objName);
  }

  /**
   * Flags are replaced by the element's "flags" value. Existing addresses are cleared before
   * adding, so reloading does not duplicate links. "addresses" is a comma-separated list, and an
   * empty or missing list leaves the object with none. For example, "i12,5" links group 12,
   * created if needed, and node 5.
   */
  private void applyAddresses(CommObject obj, Element el) {
    obj.setFlags(Values.getAttribute(el, "flags"));
    obj.clearAddresses();
    String addresses = Values.getAttribute(el, "addresses");
    if (!StringUtil.isEmpty(addresses)) {
      // Entries are parsed with Integer.parseInt, so surrounding spaces such as in "1, 2" make
      // parsing fail.
      for (String addr : addresses.split(",")) {
        AddressNode address = this.parseAddress(addr);
        obj.addAddress(address);
        address.addLink(obj);
      }
    }
  }

  /**
   * An "i" prefix is stripped and marks a group address. For example, "i7" becomes
   * getOrCreateGroup(null, 7), while "7" becomes getNodeByAddress(7). Non-numeric text throws
   * NumberFormatException.
   */
  private AddressNode parseAddress(String adr) {
    boolean isGroup = false;
    if (adr.startsWith("i")) {
      isGroup = true;
      adr = adr.substring(1);
    }
    int value = Integer.parseInt(adr);
    return isGroup ? this.addressTable.getOrCreateGroup(null, value) : this.addressTable.getNodeByAddress(value);
  }

  /**
   * Mandatory copy with no default and no mapping; an absent attribute throws.
   */
  private void copyAttribute(SectionNode to, String paramName, Element el, String attr) {
    this.copyAttribute(to, paramName, el, attr, true, null, null);
  }

  /**
   * Copies the attribute only when present, with no default or mapping; an absent attribute leaves
   * the parameter as it was.
   */
  private void copyAttribute(SectionNode to, String paramName, Element el, String attr, boolean mandatory) {
    this.copyAttribute(to, paramName, el, attr, false, null, null);
  }

  private void copyAttribute(SectionNode to, String paramName, Element el, String attr, boolean mandatory, String defaultVal) {
    this.copyAttribute(to, paramName, el, attr, mandatory, defaultVal, null);
  }

  /**
   * The value comes from the attribute, or from defaultVal when the attribute is absent. If both
   * are null, a mandatory attribute throws, and an optional one leaves the parameter unchanged.
   * Mappings are applied through the inherited inverseMap, which turns the file's value into the
   * parameter value.
   */
  private void copyAttribute(SectionNode to, String paramName, Element el, String attr, boolean mandatory, String defaultVal, ValueMapping[] mappings) {
    String value = LogicFunctionsLoader.getAttributeOrDefault(el, attr, defaultVal);
    if (value != null) {
      // translate the file value through the mappings, if any are given
      to.setParamValue(paramName, (mappings == null ? value : inverseMap(mappings, value)));
    } else if (mandatory) {
      throw new RuntimeException("Attribute not found: " + attr);
    }
  }

  /**
   * The default is used only when the attribute is reported as null.
   */
  private static String getAttributeOrDefault(Element el, String attr, String defaultVal) {
    String value;
    if ((value = Values.getAttribute(el, attr)) == null) {
      value = defaultVal;
    }
    return value;
  }

  // ensure that a dpt is applied to the config node if a "format" attribute is attached to the element
  private static void applyFormat(SectionNode node, Element el) throws ConfigLoadException {
    String format;
    if ("100".equals(format = Values.getAttribute(el, "format"))) { // 0-100%
      node.setParamValue("dpt", "DPT5001");
    } else if ("255".equals(format)) { // 0-255
      node.setParamValue("dpt", "DPT5010");
    } else if ("360".equals(format)) { // 0-360°
      node.setParamValue("dpt", "DPT5003");
    } else if (format != null) {
      throw new ConfigLoadException("Unsupported \"format\" attribute value: " + format);
    }
  }

  /**
   * Chooses the value's Java type from the dpt string. For example, under DPT1 "1" becomes Integer
   * 1; DPT10 and DPT11 use the shared time and date formats; DPT16 and DPT4 keep the text;
   * anything else goes to parseNumber. A format's ParseException becomes a RuntimeException whose
   * message names the value and dpt.
   */
  private static Object parseValue(String src, String dpt) {
    try {
      if (dpt.equals("DPT1") || dpt.equals("DPT2") || dpt.equals("DPT3")) {
        return new Integer(src);
      } else if (dpt.equals("DPT10")) {
        return ValueMappings.timeFormat.parseObject(src);
      } else if (dpt.equals("DPT11")) {
        return ValueMappings.dateFormat.parseObject(src);
      } else if (dpt.equals("DPT16") || dpt.equals("DPT4")) {
        return src;
      } else {
        return LogicFunctionsLoader.parseNumber(src, dpt);
      }
    } catch (ParseException exc) {
      throw new RuntimeException("Cannot parse value " + src + " as " + dpt);
    }
  }

  /**
   * DPT5001 and DPT5003 read the text as a float and convert it through Values.toPercent or
   * Values.toDegrees. Every other dpt gives an exact BigDecimal, for example "21.5" gives 21.5.
   * Non-numeric text throws NumberFormatException, which parseValue's catch does not cover.
   */
  private static Number parseNumber(String src, String dpt) {
    if (dpt.equals("DPT5001")) {
      return Values.toPercent(Float.valueOf(src).floatValue());
    } else if (dpt.equals("DPT5003")) {
      return Values.toDegrees(Float.valueOf(src).floatValue());
    } else {
      return new BigDecimal(src);
    }
  }

  /**
   * T is inferred as RuntimeException at the call site, so callers need no throws clause, while
   * the erased cast lets the original throwable, checked or not, propagate unchanged. The method
   * never returns; the return type only lets callers write "throw sneakyThrow(t)" to satisfy
   * Java's flow analysis.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
