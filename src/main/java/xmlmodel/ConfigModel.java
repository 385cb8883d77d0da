/*
 * Loads a configuration model from an XML resource, validating it against model.xsd while a
 * ModelHandler fills in the parameter types and the sections keyed by type. Afterwards
 * resolveSections expands a section and its references into a SectionNode tree, and
 * resolveParameter builds runtime parameters through the type registry. Updaters and providers are
 * registered by id and looked up later through notifyUpdater and provideValues.
 */
package xmlmodel;

import com.jalrerio.knxview.config.model.params.ParameterRegistry;

import util.log.Log;

import app.AppConfig;
import app.model.SectionNode;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXParseException;

public class ConfigModel
{
	/**
	 * Filled directly by ModelHandler as parameter-type elements are read; the handler rejects any
	 * parameter whose type is not yet registered here.
	 */
	final ParameterRegistry types = new ParameterRegistry();
	/**
	 * Section type to Section in document order; a later section with the same type replaces the
	 * earlier one.
	 */
	final Map sections = new LinkedHashMap();
	private final Map updaters = new HashMap();
	private final Map providers = new HashMap();
	
	public ConfigModel(String model)
	{
		this(ConfigModel.class.getResourceAsStream(model));
	}
	
	private ConfigModel(InputStream in)
	{
		try
		{
			SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = sf.newSchema(ConfigModel.class.getResource("model.xsd"));
			SAXParserFactory pf = SAXParserFactory.newInstance();
			pf.setNamespaceAware(true);
			pf.setSchema(schema);
			SAXParser parser = pf.newSAXParser();
			parser.parse(in, new ModelHandler(this));
		}
		catch (SAXParseException e)
		{
			// Validation and parse errors are only logged, so the constructor returns a model
			// holding whatever was read before the error.
			Log.error(e.getLineNumber() + ":" + e.toString());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			if(in != null) try {in.close();} catch (Exception e1) {}
		}
	}
	
	private SectionNode resolveSection(Section section)
	{
		SectionNode d = new SectionNode(section);
		// Depth-first in declared reference order, so child nodes follow the order of the
		// section-ref elements.
		for (String id : (List<String>)section.getSectionRefs())
		{
			String guard = section.getSectionRefGuard(id);
			if(guard != null && AppConfig.hasProperty(guard) == false)
				continue;
			Section s = getSection(id);
			d.add(resolveSection(s));
		}
		return d;
	}
	
	public final SectionNode resolveSections(String type)
	{
		return resolveSection(getSection(type));
	}
	
	public final com.jalrerio.knxview.config.model.params.Parameter resolveParameter(SectionNode node, Parameter parameter)
	{
		return this.types.createParameter(node, parameter);
	}
	
	public final Section getSection(String type)
	{
		return (Section)sections.get(type);
	}
	
	public final void addUpdater(String id, ParameterUpdater updater)
	{
		updaters.put(id, updater);
	}
	
	public final void notifyUpdater(String trigger, com.jalrerio.knxview.config.model.params.Parameter parameter)
	{
		// A null trigger, an unknown id or an inactive updater leaves the parameter untouched.
		if(trigger != null)
		{
			ParameterUpdater updater = (ParameterUpdater)updaters.get(trigger);
			if(updater != null && updater.isActive())
				updater.apply(parameter);
		}
	}
	
	public final void addProvider(String id, ParameterProvider provider)
	{
		providers.put(id, provider);
	}
	
	public final Collection provideValues(String id, com.jalrerio.knxview.config.model.params.Parameter param, Collection def)
	{
		// Without an id or a registered provider, the default collection is returned as is.
		if(id != null)
		{
			ParameterProvider provider = (ParameterProvider)providers.get(id);
			if(provider != null)
			{
				return provider.provide(param, def);
			}
		}
		return def;
	}
}
