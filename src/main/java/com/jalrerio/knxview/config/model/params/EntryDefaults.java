package com.jalrerio.knxview.config.model.params;

/**
 * Class defining the default objects for newly added entries in scenes.
 */
final class EntryDefaults {
	/**
	 * Default flag for new entries.
	 */
	Boolean defaultVisible = Boolean.TRUE;
	/**
	 * Default value for new entries.
	 */
	Object defaultScene = ParameterScene.DEFAULT; 
	
	private EntryDefaults() {}

	EntryDefaults(byte unused) {
		this();
	}
	
}
