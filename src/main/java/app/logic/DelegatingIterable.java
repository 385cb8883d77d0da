/*
 * Adapts an ElementCollection to Iterable so it can be used in for-each loops, passing each
 * iterator() call straight through.
 */
package app.logic;

import json.ElementCollection;
import java.util.Iterator;

/**
 * Wraps an ElementCollection with a standard Iterable
 * 
 */
final class DelegatingIterable implements Iterable
{
	private final ElementCollection elements;
	
	DelegatingIterable(ElementCollection elements)
	{
		this.elements = elements;
	}
	
	@Override
	public final Iterator iterator()
	{
		return elements.iterator();
	}
}
