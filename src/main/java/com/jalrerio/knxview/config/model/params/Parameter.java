package com.jalrerio.knxview.config.model.params;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.CommObject;
import app.model.SectionNode;
import expr.EvalContext;
import expr.Expression;
import expr.Values;

/**
 * This abstract class serves as the base class for all parameters.
 * Parameter instances are created by the {@link ParameterRegistry}.
 * Each parameter instance must declare a constructor with no
 * arguments to be used by the registry.
 */
public abstract class Parameter {
	/**
	 * The page containing this parameter.
	 */
	protected SectionNode page;

	/**
	 * Expresses the visual presentation attributes of this parameter.
	 */
	protected xmlmodel.Parameter definition;

	/**
	 * The current value of this parameter.
	 */
	protected Object value;

	/**
	 * If the parameter is currently visible.
	 */
	private boolean visible;

	/**
	 * If the parameter is currently read-only.
	 */
	private boolean readOnly;

	/**
	 * The content of the parameter.
	 */
	private List values;

	/**
	 * Handles the visual representation of the parameter.
	 */
	private ParameterEditor editor;

	/**
	 * The communication objects that are added to the page while this
	 * parameter is visible.
	 */
	private List commObjects = null;

	/**
	 * The list of listeners interested by state changes in this parameter.
	 */
    private List listeners;

    /**
     * If this parameter is being changed, a subclass can veto the change.
     */
	private boolean vetoed;

	/**
	 * Initialise this parameter.
	 *
	 * @param page       the page containing this parameter.
	 * @param definition the presentation attributes of this parameter.
	 */
	final void bind(SectionNode page, xmlmodel.Parameter definition) {
        // Page and definition must be set first, because initialize and every refresh below read
        // them.
        this.page = page;
        this.definition = definition;

		// if defined, create objects
		List os = definition.getObjects();
		// Comm objects are created only once, at bind. Afterwards only visibility changes add them
		// to the page or remove them.
		if (!os.isEmpty()) {
			commObjects = new ArrayList();
			for (Iterator i = os.iterator(); i.hasNext();) {
				// Each object section of the definition yields its own CommObject, kept in
				// definition order.
				CommObject co = new CommObject((xmlmodel.ObjectSection) i.next());
				commObjects.add(co);
			}
		}

		// initialise parameter
		initialize();

		// load initial value
		refreshValue();

		// set its initial visibility state
		refreshVisible();

		// refresh the options
		refreshOptions();

		// set its initial read-only state
		refreshReadOnly();
	}

	/**
	 * Additional initialization, available to subclasses.
	 * This method is called after properties have been set
	 * {@link #bind(app.model.SectionNode, xmlmodel.Parameter)}, but
	 * before initial calculations take place like refreshing values.
	 * The default implementation does nothing.
	 */
    protected void initialize() {
    }

	/**
	 * Evaluate the value expression of the definition, or fall back to the
	 * default value when there is none.
	 *
	 * @return the effective initialisation value.
	 */
	private Object readValue() {
		Expression ex = definition.getValueCondition();
		// A value expression takes precedence over the default value. Its result may still be
		// null.
		if (ex != null) {
			return readAttribute(ex, "value");
		}

		return getDefaultValue();
	}

	/**
	 * Refresh the value from the model.
	 * Also updates the corresponding visual model if available.
	 */
	private void refreshValue() {
	    Object value = readValue();
	    // A null value is applied without notifying listeners or running the validator, while a
	    // non-null value does both. A null default therefore fires no trigger during bind.
	    applyValue(value, value != null, value != null);
	}

	/**
	 * Re-read the value from the definition and apply it, running the
	 * validator and notifying the listeners.
	 */
	public final void reloadValue() {
		// Unlike refreshValue, this always notifies listeners and runs the validator, even for
		// null.
		applyValue(readValue(), true, true);
	}

	/**
	 * Set the visible state of the parameter.
	 */
	private void refreshVisible() {
		Expression ex = definition.getVisibleCondition();
		// Without a condition the parameter is visible.
		boolean v = readFlag(ex, "visible", true);
		if (commObjects != null) {
			// The visible field starts false, so the call from bind adds the objects when the
			// parameter is visible. Only real transitions touch the page, so repeated calls never
			// add an object twice.
			if (this.visible && !v) {
				// remove refs on invisible parameters
				for (Iterator i = commObjects.iterator(); i.hasNext();) {
					CommObject co = (CommObject) i.next();
					page.removeChild(co);
				}
			}
			else if (!this.visible && v) {
				// add refs on a visible parameter
				for (Iterator i = commObjects.iterator(); i.hasNext();) {
					CommObject co = (CommObject) i.next();
					page.addEntry(co);
				}
			}
		}
		// The new state is stored after the comparison, which must see the previous state.
		visible = v;
	}

	/**
	 * Notify the parameter that one of the underlying elements has changed state.
	 *
	 * @param n      the object that has changed state.
	 * @param c      the type of state that had changed.
	 * @param detail the attribute that has changed.
	 */
    public void onParameterChanged(SectionNode n, String c, String detail) {
        // A visibility change also refreshes the options. Unknown details are ignored.
        if ("visible".equals(detail)) {
            refreshVisible();
            refreshOptions();
        } else if ("readOnly".equals(detail)) {
            refreshReadOnly();
        } else if ("options".equals(detail)) {
            refreshOptions();
        } else if ("value".equals(detail)) {
            refreshValue();
        }
    }

    /**
     * Hook for subclasses to refresh their options; does nothing by default.
     */
	protected void refreshOptions() {
    }

	/**
	 * Set the read-only state of this parameter.
	 */
	private void refreshReadOnly() {
		Expression ex = definition.getReadonlyCondition();
		// Without a condition the parameter is editable.
		readOnly = readFlag(ex, "readOnly", false);
		// Listeners are told on every refresh, even when the state is unchanged.
		notifyReadOnly(readOnly);
		if (readOnly) {
		    // The value is re-read through refreshValue, so a null result still notifies nobody.
		    refreshValue(); // re-copy value on read-only
		}
	}

	/**
	 * The name attribute is used to identify this parameter on the page.
	 *
	 * @return the name attribute of this parameter.
	 */
	public final String getName() {
		return definition.getIdentifier();
	}

	/**
	 * The label attribute is a textual key that is used when displaying the
	 * parameter.
	 *
	 * @return the label attribute of this parameter.
	 */
	public final String getLabel() {
		return definition.getDisplayName();
	}

	/**
	 * Return the type attribute of the definition of this parameter.
	 *
	 * @return the type attribute of the definition.
	 */
	public final String getType() {
		return definition.getType();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Only valid after bind, since page is null before that.
		return page.toString() + "/" + definition.getIdentifier();
	}

	// ------------------------------------------------------------------------
	// Parameter-specific behaviour
	// ------------------------------------------------------------------------

    /**
     * Return the initial value for a new instance of this parameter.
     *
     * @return initial value of this parameter type.
     */
    protected Object getDefaultValue() {
        return null;
    }

	/**
	 * Return the parameter strings.
	 *
	 * @return the parameter strings.
	 */
	public final List getValues() {
		return values;
	}

	/**
	 * Set a new list of values of this parameter and notify listeners.
	 *
	 * @param values the new list.
	 */
	public final void setValues(List values) {
		// The list is stored as given. Listeners are told even when it is unchanged.
		this.values = values;
		if (listeners != null) {
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				ParameterListener pl = (ParameterListener) i.next();
				pl.onValuesChanged(values);
			}
		}
	}

	/**
	 * Return the value of the parameter.
	 *
	 * @return the current value of the parameter.
	 */
	public final Object getValue() {
		return value;
	}

	/**
	 * Set a new content of this parameter. The content object depends on
	 * the parameter type.
	 *
	 * @param v the new value.
	 */
	public final void setValue(Object v) {
	    applyValue(v, true, true);
	}

	/**
	 * Set the new value without notifying the listeners of the new value;
	 * the validator still runs.
	 *
	 * @param v the new value.
	 * @param notify ignored.
	 */
	protected final void setValueSilently(Object v, boolean notify) {
	    applyValue(v, false, true);
    }

    /**
     * Apply the given value to this parameter.
     *
     * @param value the new value.
     * @param notifyGui if the listeners should be notified of the new value.
     * @param notifyValidator if the validator should check the change.
     */
    public final void applyValue(Object value, boolean notifyGui, boolean notifyValidator) {
        Object old = this.value;
        // The converted value is stored before validation, so the trigger sees the new value
        // through getValue.
        this.value = convertValue(value);

        if (notifyValidator) {
            // The flag is reset before each validation, so an earlier veto cannot block this
            // change.
            vetoed = false;
            page.getFactory().notifyUpdater(definition.getTrigger(), this);
            if (vetoed) {
                // A veto restores the old value and skips the page refresh and the listener
                // notification.
                this.value = old;
                return;
            }
        }

        // The page is refreshed even when the GUI is not notified.
        page.refreshValue(definition.getIdentifier());

        if (notifyGui) {
            notifyValue(this.value);
        }
    }
	/**
	 * Leaves the parameter object untouched when the change is vetoed by the
	 * validator.
	 */
	public final void veto() {
	    // This only has an effect while applyValue is validating. At any other time the flag is
	    // reset by the next validation.
	    vetoed = true;
	}

	/**
	 * If the parameter class internally can differ from the expected type,
	 * you can change the actual type here.
	 *
	 * @param value the new value.
	 * @return the converted value.
	 */
	protected Object convertValue(Object value) {
        return value;
    }

    /**
	 * Return the editor of this parameter. If the editor is accessed the
	 * first time, this parameter collaborates with the visual editor
	 * instance to implement the specific presentation and editing
	 * capabilities for this parameter type.
	 *
	 * @return the editor doing the visual representation.
	 */
	public final ParameterEditor getEditor() {
		// The editor is created lazily. The read-only state and value are then pushed at once, so
		// a listener registered while creating the editor starts in sync.
		if (editor == null) {
		    editor = createEditor();
		    notifyReadOnly(readOnly);
		    notifyValue(value);
		}
		return editor;
	}

	/**
	 * Evaluate the presentation attribute as a boolean value using the
	 * evaluation machinery.
	 *
	 * @param ex        the expression to evaluate.
	 * @param attribute the name of the attribute that is calculated.
	 * @return the value of the evaluated expression.
	 */
	protected final boolean readBoolean(Expression ex, String attribute) {
	    // With no expression this yields true.
	    return readFlag(ex, attribute, true);
	}

	/**
	 * Evaluate the presentation attribute as a boolean value using the
	 * evaluation machinery.
	 *
	 * @param condition    the expression to evaluate.
	 * @param attribute    the name of the attribute that is calculated.
	 * @param defaultValue the default value.
	 * @return the value of the evaluated expression.
	 */
	private boolean readFlag(Expression condition, String attribute, boolean defaultValue) {
	    if (condition == null) {
            return defaultValue;
        }
	    return Values.toBoolean(readAttribute(condition, attribute));
	}

	/**
	 * Evaluate the given attribute as an object value.
	 *
	 * @param condition the expression to evaluate.
	 * @param attribute the name of the attribute that is requested.
	 * @return the value of the evaluated expression.
	 */
	protected final Object readAttribute(Expression condition, String attribute) {
		// A missing expression yields null rather than failing.
		if (condition == null) {
			return null;
		}

		// evaluate attribute
		EvalContext ec = new EvalContext(this, attribute);
		return condition.evaluate(ec);
	}

	// ------------------------------------------------------------------------
	// GUI-related methods
	// ------------------------------------------------------------------------

	/**
     * Create a new parameter editor for this type.
     *
     * @return the created parameter editor instance.
     */
    protected abstract ParameterEditor createEditor();

    /**
	 * Return the page that contains this parameter.
	 *
	 * @return the page that contains this parameter.
	 */
	public final SectionNode getPage() {
		return page;
	}

	/**
	 * Check if this parameter is currently visible.
	 *
	 * @return <b>true</b> if the parameter is visible.
	 */
	public final boolean isVisible() {
	    return visible;
    }

	/**
	 * Add a new parameter state change listener to this parameter.
	 *
	 * @param pl the parameter listener to add to this parameter.
	 */
	public final void addListener(ParameterListener pl) {
		if (listeners == null) {
			// The list is created lazily. The same listener added twice is notified twice.
			listeners = new ArrayList();
		}
		listeners.add(pl);
	}

	/**
	 * Remove a parameter state listener from this parameter, if such a listener
	 * is registered.
	 *
	 * @param pl the parameter listener to remove.
	 */
	public final void removeListener(ParameterListener pl) {
		if (listeners != null) {
			listeners.remove(pl);
			// An empty list is dropped, so the notify loops skip at once.
			if (listeners.isEmpty()) {
				listeners = null;
			}
		}
	}

	/**
	 * Notify all listeners about the current value.
	 *
	 * @param v the value of this parameter.
	 */
	private void notifyValue(Object v) {
		if (listeners != null) {
			// The live list is iterated, so callbacks must not add or remove listeners.
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				ParameterListener pl = (ParameterListener) i.next();
				pl.onValueChanged(v);
			}
		}
	}

	/**
	 * Notify all listeners about the current read-only state.
	 *
	 * @param r the read-only state of this parameter.
	 */
	private void notifyReadOnly(boolean r) {
		if (listeners != null) {
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				ParameterListener pl = (ParameterListener) i.next();
				pl.onReadOnlyChanged(r);
			}
		}
	}
}
