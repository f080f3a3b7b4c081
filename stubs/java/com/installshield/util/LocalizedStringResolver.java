/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Looks up a text in a resource bundle; a missing bundle or key gives the key. */
public class LocalizedStringResolver {

  public static String resolve(String bundle, String key) {
    try {
      return ResourceBundle.getBundle(bundle).getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }
}
