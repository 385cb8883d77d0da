package app.model;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.platform.Platform;
import expr.EvalContext;
import expr.Expression;
import expr.Values;
import xmlmodel.Section;

/**
 * Counts the sections of each type in the project and checks them against
 * the limits of the platform. The logic functions of all kinds count
 * together as "sectionId.logic".
 */
public final class SectionCounts {

	/**
	 * All these types count under "sectionId.logic", the key that Platform uses for one shared
	 * logic limit.
	 */
	private static final List LOGIC_TYPES = Arrays.asList(new String[] {
		"sectionId.logicGate", "sectionId.multiplexer", "sectionId.delayer",
		"sectionId.comparator", "sectionId.converter", "sectionId.arithmeticFunc" });

	private final Map counts = new HashMap();
	private Platform platform;

	public SectionCounts(Platform platform) {
		this.platform = platform;
	}

	public void clear() {
		counts.clear();
	}

	/**
	 * Count a node added to the project, with the sections below it.
	 */
	public void add(SectionNode node) {
		change(node, 1);
	}

	/**
	 * Stop counting a node removed from the project, with the sections
	 * below it (the pages of a zone, the areas of a map, ...).
	 *
	 * @param parent the former parent of the node
	 * @param node   the removed node
	 */
	public void remove(SectionNode parent, SectionNode node) {
		change(node, -1);
	}

	/**
	 * Group objects are never counted, and neither is anything below them. Every other node counts
	 * with its whole subtree, so removing a zone also takes off its pages.
	 */
	private void change(SectionNode node, int delta) {
		if (node instanceof CommObject) {
			return;
		}
		String type = countedType(node.getKey());
		// A type never seen before starts at 0.
		counts.put(type, Integer.valueOf(getCount(type) + delta));
		for (Enumeration e = node.children(); e.hasMoreElements();) {
			change((SectionNode) e.nextElement(), delta);
		}
	}

	private static String countedType(String type) {
		return LOGIC_TYPES.contains(type) ? "sectionId.logic" : type;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	/**
	 * Return the number of sections of the given type.
	 */
	public int getCount(String type) {
		Integer count = (Integer) counts.get(type);
		return count == null ? 0 : count.intValue();
	}

	/**
	 * Return the platform's limit of the given type.
	 */
	public int getLimit(String type) {
		return platform.getLimit(type);
	}

	/**
	 * Return true if a section of the given type can be added to the
	 * container: the condition of the insertable holds for the container,
	 * and the type is below its limit.
	 */
	public boolean canAdd(Section section, SectionNode container) {
		Expression condition = section.getCondition();
		// The condition is evaluated against the container. A false condition refuses the section,
		// however far it is below the limit.
		if (condition != null && !Values.toBoolean(condition.evaluate(new EvalContext(container)))) {
			return false;
		}
		String type = countedType(section.getType());
		// Types without a limit get Integer.MAX_VALUE. A limit of 0 refuses every add. For
		// example, 8 maps counted against a limit of 8 refuse a ninth map.
		return getCount(type) < getLimit(type);
	}
}
