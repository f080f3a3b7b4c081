/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.service;

import com.installshield.database.ISDatabase;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/** The services of a running wizard: variables, string resolution, the user interface, named services. */
public class WizardServices {

  private final Map<String, Object> services;
  private final Map<String, Object> values = new HashMap<>();
  private final ISDatabase database = new ISDatabase();
  private final WizardLog wizardLog;
  private final Function<String, Object> beans;
  private final boolean silent;

  /**
   * @param services the services by name
   * @param beans finds a wizard bean by its id, for $W(beanId.property)
   * @param silent whether the wizard runs without a user interface
   */
  public WizardServices(Map<String, Object> services, WizardLog wizardLog, Function<String, Object> beans, boolean silent) {
    this.services = services;
    this.wizardLog = wizardLog;
    this.beans = beans;
    this.silent = silent;
  }

  public Object getService(String name) throws ServiceException {
    Object service = services.get(name);
    if (service == null)
      throw new ServiceException(100, "Service \"" + name + "\" is not available");
    return service;
  }

  public ISDatabase getISDatabase() throws ServiceException {
    return database;
  }

  public WizardLog getWizardLog() throws ServiceException {
    return wizardLog;
  }

  public void setValue(String key, Object value) {
    values.put(key, value);
  }

  public Object getValue(String key) {
    return values.get(key);
  }

  public void displayUserMessage(String title, String message, int type) throws ServiceException {
    if (silent)
      throw new ServiceException(200, "no user interface in silent mode");
    System.out.println("=== " + title + (type == 4 ? " (error)" : type == 3 ? " (warning)" : "") + " ===");
    System.out.println(message);
  }

  /**
   * Prints the question and reads the answer from standard input: an option's text or number, an
   * empty line for the default. A text question (type 6) first reads the text.
   */
  public UserInputResponse userInputRequested(UserInputRequest request) throws ServiceException {
    if (silent)
      throw new ServiceException(200, "no user interface in silent mode");
    System.out.println("=== " + request.getTitle() + " ===");
    System.out.println(request.getMessage());
    String text = null;
    if (request.getType() == 6)
      text = answer("Enter the text: ");
    String[] options = request.getOptions();
    StringBuilder choices = new StringBuilder();
    for (int i = 0; i < options.length; i++)
      choices.append(" [").append(i + 1).append("] ").append(options[i]);
    while (true) {
      String line = answer(choices + " (default: " + request.getDefaultOption() + "): ");
      if (line.isEmpty())
        return new UserInputResponse(request.getDefaultOption(), text);
      for (int i = 0; i < options.length; i++)
        if (line.equalsIgnoreCase(options[i]) || line.equals(String.valueOf(i + 1)))
          return new UserInputResponse(options[i], text);
    }
  }

  private static String answer(String prompt) throws ServiceException {
    System.out.print(prompt);
    String line = Wizard.readLine();
    if (line == null)
      throw new ServiceException(201, "no more input");
    return line.trim();
  }

  /** Resolves the $X(...) forms in the text, innermost first; other text stays as it is. */
  public String resolveString(String text) {
    if (text == null || !text.contains("$"))
      return text;
    StringBuilder out = new StringBuilder();
    resolve(text, 0, false, out);
    return out.toString();
  }

  private static final String[] FUNCTIONS = { "PATH", "V", "P", "W", "N", "J", "A", "L" };

  /** Appends the resolved text from pos to out; inside an expression stops at its closing parenthesis. */
  private int resolve(String text, int pos, boolean inside, StringBuilder out) {
    int depth = 0;
    while (pos < text.length()) {
      char c = text.charAt(pos);
      String function = c == '$' ? functionAt(text, pos + 1) : null;
      if (function != null) {
        StringBuilder argument = new StringBuilder();
        pos = resolve(text, pos + function.length() + 2, true, argument);
        out.append(evaluate(function, argument.toString()));
        continue;
      }
      if (inside && c == '(')
        depth++;
      if (inside && c == ')' && depth-- == 0)
        return pos + 1;
      out.append(c);
      pos++;
    }
    return pos;
  }

  private static String functionAt(String text, int pos) {
    for (String function : FUNCTIONS)
      if (text.startsWith(function + "(", pos))
        return function;
    return null;
  }

  private String evaluate(String function, String argument) {
    switch (function) {
      case "V":
        String value;
        try {
          value = database.getVariableValue(argument);
        } catch (IllegalStateException e) {
          value = null;
        }
        return value == null ? "[Variable \"" + argument + "\" is not defined]" : resolveString(value);
      case "P":
        return String.valueOf(productProperty(argument));
      case "W":
        return String.valueOf(beanProperty(argument));
      case "N":
      case "PATH":
        return FileUtils.normalizeFileName(argument, File.separatorChar);
      case "J":
        return System.getProperty(argument);
      case "A":
        return System.getProperty(argument, System.getenv(argument));
      default:
        String[] parts = argument.split(",", -1);
        String message = LocalizedStringResolver.resolve(parts[0].trim(), parts.length > 1 ? parts[1] : "");
        for (int i = 2; i < parts.length; i++)
          message = message.replace("{" + (i - 2) + "}", parts[i]);
        return message;
    }
  }

  private Object productProperty(String name) {
    try {
      return ((ProductService) getService("productService")).getProductBeanProperty("/product.xml", null, name);
    } catch (ServiceException e) {
      return null;
    }
  }

  private Object beanProperty(String reference) {
    int dot = reference.indexOf('.');
    Object bean = beans.apply(reference.substring(0, dot));
    String property = Character.toUpperCase(reference.charAt(dot + 1)) + reference.substring(dot + 2);
    try {
      Method getter;
      try {
        getter = bean.getClass().getMethod("get" + property);
      } catch (NoSuchMethodException e) {
        getter = bean.getClass().getMethod("is" + property);
      }
      return getter.invoke(bean);
    } catch (ReflectiveOperationException | RuntimeException e) {
      return "[Property \"" + reference + "\" is not defined]";
    }
  }
}
