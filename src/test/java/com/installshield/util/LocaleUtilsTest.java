/*
 * Tests the static helpers of LocaleUtils, which are imported statically. They turn locales into
 * underscore-joined text and back, pick the closest locale from an array, build localized file
 * names and give display names. The last test changes the default locale and the static
 * isDefaultSupported flag, and restores both in finally because other tests in the same JVM see
 * them.
 */
package com.installshield.util;

import org.junit.jupiter.api.Test;

import java.util.Locale;

import static com.installshield.util.LocaleUtils.*;
import static org.junit.jupiter.api.Assertions.*;

/** Locale encoding, best match, localized file names and display names. */
class LocaleUtilsTest {

  private static final Locale DE = new Locale("de"), DE_DE = new Locale("de", "DE"), DE_DE_EURO = new Locale("de", "DE", "EURO");

  @Test
  void encodesAndDecodesLocalesAndLists() {
    assertEquals("de_DE_EURO", encodeLocale(DE_DE_EURO));
    // An empty country ends the encoding, so the variant EURO is dropped.
    assertEquals("de", encodeLocale(new Locale("de", "", "EURO")));
    // A locale without a language encodes to null.
    assertNull(encodeLocale(new Locale("", "DE")));
    // The empty part between the two underscores is skipped, so DE becomes the country.
    assertEquals(DE_DE, decodeLocale("de__DE"));
    // Parts after the variant are ignored.
    assertEquals(DE_DE_EURO, decodeLocale("de_DE_EURO_X"));
    assertEquals(DE, decodeLocale("de"));
    assertEquals(Locale.getDefault(), decodeLocale(""));
    // A lone separator gives null, while the empty string gives the default locale.
    assertNull(decodeLocale("_"));
    // Empty entries between separators are skipped.
    assertArrayEquals(new Locale[] { DE, new Locale("fr", "CA") }, decodeLocales("de;;fr_CA"));
    assertArrayEquals(new Locale[] { DE, DE_DE }, decodeLocales("de,de_DE", ","));
    assertEquals(0, decodeLocales(null).length);
    // A locale with no language is written as null in the list.
    assertEquals("de;fr_CA;null", encodeLocales(new Locale[] { DE, new Locale("fr", "CA"), new Locale("") }));
    assertEquals("", encodeLocales(null));
  }

  @Test
  void findsBestMatchByVariantThenCountryThenLanguage() {
    Locale[] all = { new Locale("en"), DE, DE_DE_EURO, new Locale("de", "AT"), DE_DE, new Locale("de", "DE", "X") };
    assertSame(all[2], findBestMatch(all, DE_DE_EURO));
    assertSame(all[4], findBestMatch(all, DE_DE));
    // de_DE_Y has no exact match, so the first entry with the same language and country, all[2],
    // wins over all[4].
    assertSame(all[2], findBestMatch(all, new Locale("de", "DE", "Y")));
    // No entry has country CH, so the language-only entry all[1] is chosen.
    assertSame(all[1], findBestMatch(all, new Locale("de", "CH")));
    assertNull(findBestMatch(all, Locale.FRENCH));
    // A language-only entry matches any country of that language, and a language-only locale
    // matches an entry with a country. fr_CA does not match fr_FR, though.
    assertTrue(arrayContainsLocale(new Locale("fr", "CA"), new Locale[] { DE, Locale.FRENCH }));
    assertTrue(arrayContainsLocale(Locale.FRENCH, new Locale[] { Locale.FRANCE }));
    assertFalse(arrayContainsLocale(new Locale("fr", "CA"), new Locale[] { Locale.FRANCE, DE }));
  }

  @Test
  void buildsLocalizedFileNamesUpToTheGivenComponent() {
    // Backslashes become slashes, and the suffix goes before the extension, up to the component
    // given.
    assertEquals("docs/help_de_DE_EURO.html", createLocalizedFileName("docs\\help.html", DE_DE_EURO, VARIANT));
    assertEquals("docs/help_de_DE.html", createLocalizedFileName("docs/help.html", DE_DE_EURO, COUNTRY));
    assertEquals("docs/help_de.html", createLocalizedFileName("docs/help.html", DE_DE_EURO, LANGUAGE));
    // The dot in the folder name is not taken as an extension. The empty country ends the suffix
    // at de.
    assertEquals("dir.v2/readme_de", createLocalizedFileName("dir.v2/readme", new Locale("de", "", "EURO"), VARIANT));
    // With no language the name is left unchanged.
    assertEquals("a.txt", createLocalizedFileName("a.txt", new Locale("", "DE"), VARIANT));
    assertArrayEquals(new String[] { "a_fr.txt", "a_de_DE_EURO.txt" }, getLocalizedFileNames("a.txt", new Locale[] { Locale.FRENCH, DE_DE_EURO }));
  }

  @Test
  void namesChineseByScriptOfLocaleAndSystemAndOthersFromResourcesWhenDefaultUnsupported() {
    Locale system = Locale.getDefault();
    try {
      Locale.setDefault(Locale.FRENCH);
      // With a French default, Chinese is named by script in English text. zh_HK counts as
      // traditional and plain zh as simplified.
      assertEquals("Traditional Chinese", getLocaleDisplayName(new Locale("zh", "HK")));
      assertEquals("Simplified Chinese", getLocaleDisplayName(new Locale("zh")));
      assertEquals("allemand", getLocaleDisplayName(DE));
      // Marking the default unsupported makes the name come from resources instead of the French
      // default.
      isDefaultSupported = false;
      assertEquals("German", getLocaleDisplayName(DE));
      Locale.setDefault(Locale.TAIWAN);
      // With a Chinese default, the names are in Chinese characters. The Taiwan default and the
      // plain zh default give different strings for the same two locales.
      assertEquals("\u7E41\u9AD4\u4E2D\u6587", getLocaleDisplayName(new Locale("zh", "TW")));
      assertEquals("\u7C21\u9AD4\u4E2D\u6587", getLocaleDisplayName(Locale.CHINA));
      Locale.setDefault(new Locale("zh"));
      assertEquals("\u7E41\u4F53\u4E2D\u6587", getLocaleDisplayName(new Locale("zh", "TW")));
      assertEquals("\u7B80\u4F53\u4E2D\u6587", getLocaleDisplayName(Locale.CHINA));
    } finally {
      isDefaultSupported = true;
      Locale.setDefault(system);
    }
  }
}
