/*
 * Lists the UI pages, each with a short name, the property ID of its access level and, for some
 * pages, the property ID of its background image.
 */
package app.logic;

/**
 * List of pages with property IDs used to get related access levels and background image resources
 *
 */
enum Page
{
	HOME("home", "homeAccessLevel", "homePageBg"),
	TIMERS("timers", "timersAccessLevel"),
	SECURITY("security", "securityAccessLevel"),
	CAMERAS("cameras", "camerasAccessLevel"),
	SETTINGS("settings", "settingsAccessLevel"),
	SETTINGS_UI("uiprefs", "userSettingsAccessLevel"),
	SETTINGS_SYS("sysSettings", "installSettingsAccessLevel"),
	SETTINGS_SCENES("sceneSettings", "sceneSettingsAccessLevel"),	
	SETTINGS_PSIM("psimSettings", "psimSettingsAccessLevel"),
	SETTINGS_GSM("gsmSettings", "gsmSettingsAccessLevel"),
	SETTINGS_EMAIL("emailSettings", "emailSettingsAccessLevel"),
	/**
	 * DEFAULT has no access-level property, so its accessLevel is null; only HOME and DEFAULT have
	 * a background property.
	 */
	DEFAULT("default", null, "defaultPageBg");

	final String accessLevel, background, name;

	Page(String name, String accessLevel)
	{
		// The two-argument form leaves background null.
		this(name, accessLevel, null);
	}

	Page(String name, String accessLevel, String bg)
	{
		this.accessLevel = accessLevel;
		this.background = bg;  
		this.name = name;
	}
}
