/*
 * One section of the model: its parameters, attached objects, ordered references to other section
 * types with optional guards, and an optional link to an insertable child section. Collections are
 * created on first add, and their getters return immutable empty lists until then.
 */
package xmlmodel;

import expr.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Section
{
	private ConfigModel model;
	private String label;
	private String type;
	private boolean insertable;
	/**
	 * Set on a section when another section lists it as insertable.
	 */
	private Expression condition;
	private List parameters;
	private List objects;
	private List sectionRefs;
	/**
	 * Reference type to guard property; keyed by type, so a guard recorded for a type applies to
	 * every reference to that type.
	 */
	private Map sectionRefGuards;
	private Section insertableSection;
	/**
	 * ModelHandler sets it for objects to their order within the declaring section.
	 */
	private int index;
	
	public Section(String type, ConfigModel model)
	{
		this.type = type;
		this.model = model;
	}
	
	public ConfigModel getModel()
	{
		return model;
	}
	
	public boolean isInsertable()
	{
		return insertable;
	}
	
	public void setInsertable(boolean insertable)
	{
		this.insertable = insertable;
	}
	
	public Expression getCondition()
	{
		return condition;
	}
	
	public void setCondition(Expression condition)
	{
		this.condition = condition;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void addObject(ObjectSection object)
	{
		if(objects == null)
			objects = new ArrayList();
		objects.add(object);
	}
	
	public List getObjects()
	{
		if(objects == null)
			return Collections.emptyList();
		return this.objects;
	}
	
	public Parameter addParameter(String identifier)
	{
		if(parameters == null)
			parameters = new ArrayList();
		Parameter parameter = new Parameter(identifier);
		parameters.add(parameter);
		return parameter;
	}
	
	public List getParameters()
	{
		if(parameters == null)
			return Collections.emptyList();
		return this.parameters;
	}
	
	public void addSectionRef(String type)
	{
		if(sectionRefs == null)
			sectionRefs = new ArrayList();
		sectionRefs.add(type);
	}
	
	public void addSectionRef(String type, String guard)
	{
		// The reference is added first, then the guard is recorded for its type.
		addSectionRef(type);
		if(sectionRefGuards == null)
			sectionRefGuards = new HashMap();
		sectionRefGuards.put(type, guard);
	}
	
	public String getSectionRefGuard(String type)
	{
		if(sectionRefGuards == null)
			return null;
		return (String)sectionRefGuards.get(type);
	}
	
	public List getSectionRefs()
	{
		if(sectionRefs == null)
			return Collections.emptyList();
		return sectionRefs;
	}
	
	public Section getInsertableSection()
	{
		return insertableSection;
	}
	
	public void setInsertableSection(Section insertableSection)
	{
		this.insertableSection = insertableSection;
	}
	
	public int getIndex()
	{
		return this.index;
	}
	
	public void setIndex(int i)
	{
		this.index = i;
	}
}
