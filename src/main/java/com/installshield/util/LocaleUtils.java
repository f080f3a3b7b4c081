package com.installshield.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Locale string encoding uses underscores between components and semicolons between locales.
 */
public class LocaleUtils {

	/**
	 * Levels are compared with ">", so LANGUAGE keeps only the language, COUNTRY adds the country
	 * and VARIANT adds the variant.
	 */
	public final static int LANGUAGE = 1;
	public final static int COUNTRY = 2;
	public final static int VARIANT = 3;

	public static boolean isDefaultSupported = true;

	protected final static String LOCALE_SEPARATOR = ";";

	/**
	 * Returns true if an array entry has the locale's language and either country is empty or both countries are equal
	 * This is a slightly looser match than the Locale.equals method
	 */
	public static boolean arrayContainsLocale(Locale locale, Locale array[]) {
		// An empty country on either side matches any country. fr_CA is found in {fr} but not in
		// {fr_FR}.
		for (int i = 0; i < array.length; ++i) {
			if (array[i].getLanguage().equals(locale.getLanguage())) {
				if ((array[i].getCountry().length() <= 0) ||
						(locale.getCountry().length() <= 0) ||
						(array[i].getCountry().equals(locale.getCountry())))
					return true;
			}
		}
		return false;
	}
	/**
	 * Creates a localized file name given the default file name and the specified Locale
	 */
	public static String createLocalizedFileName(String fileName, Locale locale, int maxComponent) {
		String path = FileUtils.normalizeFileName(fileName, '/');
		int lastDotIndex = path.lastIndexOf('.');

		// Example: "docs/help.html" with de_DE at VARIANT gives "docs/help_de_DE.html".
		// "dir.v2/readme" has no extension, so the suffix goes at the end.
		if ((lastDotIndex == -1) || (lastDotIndex < path.lastIndexOf('/'))) {
		        /*
		         * If there is no '.', or the '.' is located in front of the the last '/', then
		         * it does not make sense to have a extension, and we should attach the sufix
		         * at the end of the string instead of before the extension
		         */           
			lastDotIndex = path.length();
                        }
		String baseFileName = path.substring(0, lastDotIndex);
		String ext = path.substring(lastDotIndex);

		String localeString = "";
		// With no language, no suffix is added at all. A country is used only with a language, and
		// a variant only with a country.
		if (locale.getLanguage().length() > 0) {
			localeString += "_" + locale.getLanguage();
			if (maxComponent > LANGUAGE) {
				if (locale.getCountry().length() > 0) {
					localeString += "_" + locale.getCountry();
					if (maxComponent > COUNTRY) {
						if (locale.getVariant().length() > 0) {
							localeString += "_" + locale.getVariant();
                                                }
                                }
			}
		}
	}

		return FileUtils.normalizeFileName(baseFileName + localeString + ext);
	}
	/**
	 * Creates a Locale object given the String representation
	 */
	public static Locale decodeLocale(String locale) {
		// StringTokenizer skips empty tokens, so "en__US" gives en_US. "_" gives no tokens and
		// returns null. Tokens past the third are ignored.
		if (locale == null || locale.equals(""))
			return Locale.getDefault();

		StringTokenizer st = new StringTokenizer(locale, "_");
		if (st.countTokens() >= 3)
			return new Locale(st.nextToken(), st.nextToken(), st.nextToken());
		else if (st.countTokens() == 2)
			return new Locale(st.nextToken(), st.nextToken());
		else if (st.countTokens() == 1)
			return new Locale(st.nextToken(), "");
                else {
			return null;
		}

	}

	/**
	 * Creates an array of Locale objects given the <code>;</code>-separated String representation of the list
	 */
	public static Locale[] decodeLocales(String locales) {
		return decodeLocales(locales, LOCALE_SEPARATOR);
	}

	/**
	 * Creates an array of Locale objects given the String representation of the list and a separator
	 */
	public static Locale[] decodeLocales(String locales, String separator) {
		if (locales == null || locales.equals(""))
			return new Locale[0];

		// Empty entries are dropped, so "en;;fr" yields two locales. An entry made only of
		// underscores yields a null element.
		StringTokenizer st = new StringTokenizer(locales, separator);
		Locale result[] = new Locale[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			result[i++] = decodeLocale(st.nextToken());
		}
		return result;
	}

	/**
	 * Creates a String representation of the given Locale
	 */
	public static String encodeLocale(Locale locale) {
		// Returns null for a null locale or one with no language. A variant is written only when a
		// country is present.
		String result = null;
		if (locale != null && locale.getLanguage().length() > 0) {
			result = locale.getLanguage();
			if (locale.getCountry().length() > 0) {
				result += "_" + locale.getCountry();
				if (locale.getVariant().length() > 0)
					result += "_" + locale.getVariant();
			}
		}
		return result;
	}

	/**
	 * Creates a <code>;</code>-separated String list of string representations of the locales
	 */
	public static String encodeLocales(Locale locales[]) {
		StringBuffer sb = new StringBuffer();
		if (locales != null && locales.length > 0) {
			// A locale that encodes to null is appended as the text "null".
			sb.append(encodeLocale(locales[0]));
			for (int i = 1; i < locales.length; ++i) {
				sb.append(LOCALE_SEPARATOR + encodeLocale(locales[i]));
			}
		}
		return sb.toString();
	}

   /*
    * Returns the best matching locale in the array of Locale objects
    */
    public static Locale findBestMatch(Locale[] locales, Locale targetLocale) {
        // Preference order is exact language, country and variant, then language and country, then
        // language alone. Within a level, the earliest array entry wins. Returns null when no
        // language matches.
        Locale bestMatch = null;
        String language = targetLocale.getLanguage();
        String country = targetLocale.getCountry();
        String variant = targetLocale.getVariant();
        Vector languageMatches = new Vector();
        Vector countryMatches = new Vector();
        Vector variantMatches = new Vector();
        
        for (int i = 0; i < locales.length; ++i) {
            if (locales[i].getLanguage().equals(language)) {
                languageMatches.addElement(locales[i]);
            }
        }
        
        Enumeration enumeration = languageMatches.elements();
        while (enumeration.hasMoreElements()) {
            Locale matchingLocaleLanguage = (Locale)enumeration.nextElement();
            if (matchingLocaleLanguage.getCountry().equals(country)) {
                countryMatches.addElement(matchingLocaleLanguage);
            }
        }
        
        enumeration = countryMatches.elements();
        while (enumeration.hasMoreElements()) {
            Locale matchingLocaleCountry = (Locale)enumeration.nextElement();
            if (matchingLocaleCountry.getVariant().equals(variant)) {
                variantMatches.addElement(matchingLocaleCountry);
            }
        }
        
        if (variantMatches.size() > 0) {
            bestMatch = (Locale)variantMatches.elementAt(0);
        } else if (countryMatches.size() > 0) {
            bestMatch = (Locale)countryMatches.elementAt(0);
        } else if (languageMatches.size() > 0) {
            bestMatch = (Locale)languageMatches.elementAt(0);
        }
        
        return bestMatch;
    }


	// -----------------------
	// Dialog Display Text I18N
	// -----------------------

	private static String getChineseLocaleDisplayName(String localeCountry, String systemCountry)
	{
		// TW/HK display countries get the name written in traditional characters,
		// all others in simplified characters
		String simplifiedChinese = "\u7B80\u4F53\u4E2D\u6587";
		String traditionalChinese = "\u7E41\u4F53\u4E2D\u6587";
		String simplifiedChineseInTraditional = "\u7C21\u9AD4\u4E2D\u6587";
		String traditionalChineseInTraditional = "\u7E41\u9AD4\u4E2D\u6587";
		String defaultChinese = "Chinese";
		String zhDisplayName;

		// A missing country counts as CN, which selects the simplified names.
		if(systemCountry == null || systemCountry.length() <= 0)
			systemCountry = "CN";

		if(localeCountry == null || localeCountry.length() <= 0)
			localeCountry = "CN";

		systemCountry = systemCountry.toUpperCase();
		localeCountry = localeCountry.toUpperCase();
		
		// indexOf means any country string containing TW or HK counts.
		if((systemCountry.indexOf("TW") >= 0) || 
		   (systemCountry.indexOf("HK") >= 0))
		{
			if((localeCountry.indexOf("TW") >= 0) ||
			   (localeCountry.indexOf("HK") >= 0))
				zhDisplayName = traditionalChineseInTraditional;
			else
				zhDisplayName = simplifiedChineseInTraditional;
		}
		else
		{
			if((localeCountry.indexOf("TW") >= 0) ||
			   (localeCountry.indexOf("HK") >= 0))
				zhDisplayName = traditionalChinese;
			else
				zhDisplayName = simplifiedChinese;
		}

		return zhDisplayName;
	}

	public static String getLocaleDisplayName(Locale locale) {
		String displayName = locale.getDisplayName();
		Locale systemLocale = Locale.getDefault();
		
		// The locale's own country picks traditional or simplified. The default locale's country
		// picks the script of the label. Chinese locales bypass isDefaultSupported.
		if(locale.getLanguage().equalsIgnoreCase("zh"))
		{
			if(systemLocale.getLanguage().equalsIgnoreCase("zh"))
				displayName = getChineseLocaleDisplayName(locale.getCountry(), systemLocale.getCountry());
			else
				displayName = getNonChineseLocaleDisplayName(locale.getCountry());
		}
		else if (!isDefaultSupported) {
			// Looks up the key "LocaleUtils.<language>", for example "LocaleUtils.de".
			displayName = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "LocaleUtils" + "." + locale.getLanguage());
		}

		return displayName;
	}

    public static String[] getLocalizedFileNames(String fileName, Locale locales[]) {
    	String result[] = new String[locales.length];
        for (int i = 0; i < locales.length; ++i) {
            // Always builds the full language, country and variant suffix.
            result[i] = createLocalizedFileName(fileName, locales[i], VARIANT);
        }
        return result;
    }

	private static String getNonChineseLocaleDisplayName(String localeCountry)
	{
		// TW/HK countries are traditional Chinese, all others simplified Chinese
		String defaultChinese = "Chinese";
		String zhDisplayName;

		if(localeCountry == null || localeCountry.length() <= 0)
			localeCountry = "CN";

		localeCountry = localeCountry.toUpperCase();
		
		// Non-Chinese systems get resource-bundle names rather than the fixed strings.
		if((localeCountry.indexOf("TW") >= 0) ||
		   (localeCountry.indexOf("HK") >= 0))
				zhDisplayName = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "LocaleUtils.traditionalChinese");
		else
			zhDisplayName = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "LocaleUtils.simplifiedChinese");

		return zhDisplayName;
	}

	public static String[] parseLocales(String locales) {
		// Splits on commas and returns strings, unlike decodeLocales, which uses semicolons and
		// returns Locale objects.
		return StringUtils.parseCommaDelimitedString(locales);
	}
}
