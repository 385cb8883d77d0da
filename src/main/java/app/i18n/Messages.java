/*
 * Keeps one process-wide resource bundle of UI strings and a cache of MessageFormat objects keyed
 * by message key. selectLanguage splits a value such as de_CH at underscores into a Locale, with
 * an empty value meaning the root locale, and returns true at once if that locale is already
 * current. applyLocale then sets it as the JVM default and loads the bundle, first through the
 * optional directory class loader, then from the classpath. Success clears the cache; failure
 * restores the previous default locale. translateOrDefault falls back to the key itself, so a
 * missing entry still shows some text.
 */
package app.i18n;

import util.log.Log;
import net.pelraro.StringUtil;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public final class Messages
{
	private static String bundleName = "etc.languages.language";
	private static ResourceBundle bundle = null;
	private static Locale locale = null;
	private static Map cache = new Hashtable(1);
	private static ClassLoader loader = null;

	public static void setBundleName(String value) {
		bundleName = value;
	}

	public static void setClassLoaderDir(String baseDir) {
		File dir;

		try {
			URL url;

			dir = new File(baseDir);
			url = dir.toURI().toURL();
			loader = new URLClassLoader(new URL[]{url});
		}
		catch(MalformedURLException e) {
			Log.error("Cannot create file class loader");
		}
	}

	public static boolean selectLanguage(String value) {
		StringTokenizer st;
		String lang, country, variant;
		Locale loc;

		if (value == null) {
			Log.error("Null language desc");
			return false;
		}
		if (StringUtil.isEmpty(value))
			loc = Locale.ROOT;
		else {
			st = new StringTokenizer(value, "_");
			lang = st.nextToken();
			country = st.hasMoreTokens()?
				st.nextToken(): "";
			variant = st.hasMoreTokens()?
				st.nextToken(): "";
			loc = new Locale(lang, country, variant);
		}

		// Whether the selected Locale is current
		if (locale != null && locale.equals(loc))
			return true; // Yes, nothing to change

		Log.info("language = " + value);
		return applyLocale(loc);
	}

	private static boolean loadBundle(Locale loc) {
		if (loader != null) {
			String name, simpleName;
			int i;

			name = bundleName;
			i = name.lastIndexOf('.');
			// The directory loader looks up only the last dotted part of the bundle name, for
			// example language for etc.languages.language, so those files sit directly in the
			// chosen directory.
			simpleName = name.substring(i + 1);
			try {
				bundle = ResourceBundle.getBundle(simpleName,
					loc, loader);
				Log.info("Language file overriden for: " + loc);
				return true;
			}
			catch(MissingResourceException e) {}
		}
		try {
			bundle = ResourceBundle.getBundle(bundleName, loc);
			return true;
		}
		catch(MissingResourceException e) {
			return false; // Language not supported
		}
	}

	private static synchronized boolean applyLocale(Locale loc) {
		Locale defl;

		defl = Locale.getDefault();
		Locale.setDefault(loc);

		if (loadBundle(loc)) {
			locale = loc;
			cache.clear();
			return true;
		}
		else {
			Log.error("Selected language does not exist");
			Locale.setDefault(defl);
			return false;
		}
	}

	public static synchronized String translate(String key) {
		if (key == null)
			Log.error("Null key");
		else if (bundle != null) {
			try {
				return bundle.getString(key);
			}
			catch(MissingResourceException e) {
				return null;
			}
		}
		else
			Log.error("Language not selected yet?");
		return null;
	}

	public static String translateOrDefault(String key) {
		String s;

		s = translate(key);
		if (s == null) {
			Log.error("Missing translation for " + key);
			s = key;
		}
		return s;
	}

	private static synchronized MessageFormat getFormat(String key) {
		MessageFormat f;

		// A format stays cached until the next locale change; a key with no translation is cached
		// as a pattern built from the key itself.
		f = (MessageFormat)cache.get(key);
		if (f == null) {
			f = new MessageFormat(translateOrDefault(key));
			cache.put(key, f);
		}
		return f;
	}

	public static synchronized String format(String key, Object... objects) {
		MessageFormat f;

		f = getFormat(key);
		return f.format(objects);
	}
}
