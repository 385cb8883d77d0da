package com.jalrerio.knxview.config.model.params;

/**
 * Class defining the default objects for newly added entries in scenes.
 */
final class EntryDefaults {
	/**
	 * Default flag for new entries.
	 */
	Boolean defaultParticipating = Boolean.TRUE;
	/**
	 * Default value for new entries.
	 */
	Object defaultValue = ParameterScene.DEFAULT; 
	
	private EntryDefaults() {}

	/**
	 * The byte argument is ignored; the fields keep their initializer values.
	 */
	EntryDefaults(byte unused) {
		this();
	}
	
}
