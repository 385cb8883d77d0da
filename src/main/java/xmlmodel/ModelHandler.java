/*
 * Builds the ConfigModel from SAX events, tracking the open section, parameter and option so
 * nested elements attach to their parent. Parameter types are registered first and every
 * parameter's type is checked against them, so declarations must come earlier in the document.
 * Parameter groups push their conditions onto a stack whose conjunction is merged into each
 * parameter's visibility. Insertable links are only recorded during parsing and resolved at the
 * closing model element, once every section exists.
 */
package xmlmodel;

import app.model.DataSize;

import expr.Expression;
import expr.ExpressionParser;
import expr.Literal;

import ui.AndCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class ModelHandler extends DefaultHandler
{
	/**
	 * Keyed by the declaring section, so a second insertable in the same section replaces the
	 * first.
	 */
	private final Map insertables = new LinkedHashMap();
	private final ExpressionParser conditionParser = new ExpressionParser();
	private String packageName;
	private Section currentSection;
	private Parameter currentParameter;
	private Option currentOption;
	/**
	 * Numbers objects within a section; reset at each section start, so objects inside different
	 * parameters of one section share one sequence.
	 */
	private int objectIndex;
	/**
	 * Generates names for parameters without an id; also reset per section.
	 */
	private int parameterCounter;
	/**
	 * One entry per open parameter-group, null where the group has no if attribute.
	 */
	private ArrayList groupStack = new ArrayList();
	/**
	 * Conjunction of the group conditions; recomputed only when a group with a condition opens or
	 * closes.
	 */
	private Expression groupCondition;
	private ConfigModel model;
	
	ModelHandler(ConfigModel model)
	{
		this.model = model;
	}
	
	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException
	{
		if(qName.equals("parameter-types"))
		{
			packageName = attributes.getValue("package");
			
		}
		else if(qName.equals("parameter-type"))
		{
			String typeName = attributes.getValue("class");
			if(packageName != null)
				typeName = packageName + "." + typeName;
			model.types.registerType(attributes.getValue("name"), typeName);
		}
		else if(qName.equals("section"))
		{
			objectIndex = 0;
			parameterCounter = 0;
			currentSection = new Section(attributes.getValue("type"), model);
			currentSection.setLabel(attributes.getValue("id"));
			currentSection.setInsertable(Boolean.parseBoolean(attributes.getValue("insertable")));
			model.sections.put(currentSection.getType(), currentSection);
		}
		else if(qName.equals("section-ref"))
		{
			// references guarded by an unset global property are skipped (when the sections are resolved)
			String conditionExpr = attributes.getValue("if");
			if(conditionExpr != null)
			{
				// Only the @global: form becomes a guard: the prefix is 8 characters, so
				// "@global:foo" stores guard "foo". Any other if value is ignored and the
				// reference is added unguarded.
				if(conditionExpr.startsWith("@global:"))
				{
					currentSection.addSectionRef(attributes.getValue("type"), conditionExpr.substring(8));
					return;
				}
			}
			currentSection.addSectionRef(attributes.getValue("type"));
		}
		else if(qName.equals("insertable"))
		{
			InsertableSpec spec = new InsertableSpec();
			spec.type = attributes.getValue("type");
			spec.condition = conditionParser.parse(attributes.getValue("if"));
			insertables.put(currentSection, spec);
		}
		else if(qName.equals("parameter-group"))
		{
			Expression groupCondition = conditionParser.parse(attributes.getValue("if"));
			// Pushed even when null so the matching end tag always pops exactly one entry.
			groupStack.add(groupCondition);
			if(groupCondition != null)
				this.groupCondition = AndCondition.andAll(groupStack);
		}
		else if(qName.equals("parameter"))
		{
			String type = attributes.getValue("type");
			if(model.types.isRegistered(type) == false)
				throw new SAXException("Invalid parameter type " + type);
			String name = attributes.getValue("id");
			boolean labelHidden = name == null;
			// Unnamed parameters get ids like $0$, $1$ and show no label unless a text attribute
			// is given.
			if(labelHidden)
				name = "$" + (parameterCounter++) + "$";
			
			currentParameter = currentSection.addParameter(name);
			currentParameter.setLabelHidden(labelHidden);
			currentParameter.setType(type);
			currentParameter.setDisplayName(attributes.getValue("text"));
			currentParameter.setInfo(attributes.getValue("info"));
			currentParameter.setReadonlyCondition(conditionParser.parse(attributes.getValue("readonly")));
			currentParameter.setMinimum(parseOptionalDouble(attributes, "min"));
			currentParameter.setMaximum(parseOptionalDouble(attributes, "max"));
			currentParameter.setOptional(Boolean.parseBoolean(attributes.getValue("optional")));
			currentParameter.setValueCondition(conditionParser.parse(attributes.getValue("value")));
			currentParameter.setVisibleCondition(AndCondition.and(conditionParser.parse(attributes.getValue("if")), this.groupCondition));
			currentParameter.setTrigger(attributes.getValue("trigger"));
			currentParameter.setFilter(attributes.getValue("filter"));
			currentParameter.setDefaultImage(attributes.getValue("defaultImage"));
			currentParameter.setIconset(attributes.getValue("iconset"));
			currentParameter.setOptionsCondition(conditionParser.parse(attributes.getValue("options")));
			currentParameter.setFormat(attributes.getValue("format"));
		}
		else if(qName.equals("option"))
		{
			currentOption = new Option(attributes.getValue("value"));
			currentOption.setText(attributes.getValue("text"));
			currentOption.setCondition(conditionParser.parse(attributes.getValue("if")));
			currentOption.setDefaultSelected(Boolean.parseBoolean(attributes.getValue("default")));
			// Attached to the open parameter; an option with the same value as an earlier one
			// replaces it.
			currentParameter.addOption(currentOption);
		}
		else if(qName.equals("object"))
		{
			// Each object becomes a section of its own with a fixed set of generated parameters: a
			// size whose value is the parsed data size, six boolean flags, a separator and an
			// address list.
			ObjectSection currentObject = new ObjectSection("entityType.obj", model);
			currentObject.setLabel(attributes.getValue("id"));
			currentObject.setDataSize(DataSize.parse(attributes.getValue("size")));
			currentObject.setDefaultFlags(attributes.getValue("defaultFlags"));
			currentObject.setIndex(objectIndex++);
			Parameter param = addObjectParameter(currentObject, "size", "bitSize");
			param.setDisplayName("generic.size");
			param.setValueCondition(new Literal(currentObject.getDataSize()));
			addObjectParameter(currentObject, "commObj.flag.s", "boolean");
			addObjectParameter(currentObject, "commObj.flag.c", "boolean");
			addObjectParameter(currentObject, "commObj.flag.r", "boolean");
			addObjectParameter(currentObject, "commObj.flag.w", "boolean");
			addObjectParameter(currentObject, "commObj.flag.t", "boolean");
			addObjectParameter(currentObject, "commObj.flag.u", "boolean");
			addObjectParameter(currentObject, "commObj.addressesHeader", "separator");
			param = addObjectParameter(currentObject, "addresses", "links");
			param.setDisplayName("*commObj.addresses.address,generic.name");
			// An object inside a parameter belongs to that parameter, otherwise to the enclosing
			// section; outside both it is built but not attached.
			if(currentParameter != null)
				currentParameter.addObject(currentObject);
			else if(currentSection != null)
				currentSection.addObject(currentObject);
		}
	}
	
	@Override
	public final void endElement(String namespaceURI, String localName, String qName)
	{
		if(qName.equals("option"))
		{
			currentOption = null;
		}
		else if(qName.equals("parameter"))
		{
			currentParameter = null;
		}
		else if(qName.equals("parameter-group"))
		{
			Expression groupCondition = (Expression)groupStack.remove(groupStack.size() - 1);
			// Only popping a non-null entry changes the conjunction, so closing an unconditioned
			// group skips the recompute.
			if(groupCondition != null)
				this.groupCondition = AndCondition.andAll(groupStack);
		}
		else if(qName.equals("section"))
		{
			currentSection = null;
		}
		else if(qName.equals("model"))
		{
			// Resolve insertables
			for(Iterator i = insertables.entrySet().iterator();i.hasNext();)
			{
				Entry entry = (Entry)i.next();
				InsertableSpec spec = (InsertableSpec)entry.getValue();
				Section child = model.getSection(spec.type);
				child.setInsertable(true);
				child.setCondition(spec.condition);
				((Section)entry.getKey()).setInsertableSection(child);
			}
		}
	}
	
	@Override
	public final void warning(SAXParseException exception) throws SAXParseException
	{
		throw exception;
	}
	
	@Override
	public final void error(SAXParseException exception) throws SAXParseException
	{
		throw exception;
	}
	
	@Override
	public final void fatalError(SAXParseException exception) throws SAXParseException
	{
		throw exception;
	}
	
	private static Double parseOptionalDouble(Attributes attributes, String name)
	{
		String value = attributes.getValue(name);
		return value == null ? null : Double.valueOf(value);
	}
	
	private static Parameter addObjectParameter(ObjectSection object, String id, String type)
	{
		Parameter parameter = object.addParameter(id);
		parameter.setType(type);
		return parameter;
	}
}
