/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard;

import com.installshield.event.ISOptionsContext;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogQueryContext;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductException;
import com.installshield.product.ProductFeature;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.log.LogService;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part: reads a wizard file, creates the beans, sets their properties, builds them and
 * runs them in order.
 *
 * <pre>
 * java com.installshield.wizard.Wizard [-silent] [-uninstall] [-options FILE] [-record FILE]
 *      [-template FILE] [-registry FILE] WIZARDFILE
 * </pre>
 *
 * Wizard file statements, one a line ('#' starts a comment): variable NAME = value;
 * property BEAN.NAME = value (BEAN "product" is the product bean); log PATH; action ID CLASS;
 * productaction ID CLASS; panel ID CLASS NAME; bean ID; feature ID PARENT DISPLAYNAME (PARENT "-"
 * is the product).
 */
public class Wizard {

  /** Ends the wizard at once; an Error, so that the beans' catch (Exception) lets it pass. */
  static class Exit extends Error {

    final int code;

    Exit(int code) {
      super("wizard exit " + code);
      this.code = code;
    }
  }

  private static BufferedReader input;

  final boolean silent;
  final ConsoleWizardUI userInterface = new ConsoleWizardUI();
  private final boolean uninstall;
  private final List<WizardBean> beans = new ArrayList<>();
  private final Map<String, Object> beansById = new HashMap<>();
  private final List<ProductAction> productActions = new ArrayList<>();
  private final ProductBean product = new ProductBean("product");
  private final File resourceDir;
  private WizardServices services;
  private ProductService productService;

  private Wizard(boolean silent, boolean uninstall) throws IOException {
    this.silent = silent;
    this.uninstall = uninstall;
    this.resourceDir = Files.createTempDirectory("wizard-resources").toFile();
  }

  public static void main(String[] args) {
    System.exit(run(args));
  }

  /** Runs the wizard as main does and returns its exit code. */
  public static int run(String... args) {
    boolean silent = false, uninstall = false;
    String options = null, record = null, template = null, registry = "registry.reg", wizardFile = null;
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
        case "-silent": silent = true; break;
        case "-uninstall": uninstall = true; break;
        case "-options": options = args[++i]; break;
        // The options -record and -template here do the work of InstallShield's -options-record
        // and -options-template, which write the values of the run and a template of defaults.
        case "-record": record = args[++i]; break;
        case "-template": template = args[++i]; break;
        case "-registry": registry = args[++i]; break;
        default: wizardFile = args[i];
      }
    }
    if (wizardFile == null) {
      System.err.println("usage: Wizard [-silent] [-uninstall] [-options FILE] [-record FILE] [-template FILE] [-registry FILE] WIZARDFILE");
      return 2;
    }
    input = new BufferedReader(new InputStreamReader(System.in));
    Wizard wizard = null;
    try {
      initProcesses();
      wizard = new Wizard(silent, uninstall);
      wizard.load(Files.readAllLines(new File(wizardFile).toPath()), new File(registry));
      if (options != null)
        wizard.applyOptions(Files.readAllLines(new File(options).toPath()));
      wizard.build();
      int code = wizard.execute();
      if (record != null)
        wizard.writeOptions(record, 2);
      if (template != null)
        wizard.writeOptions(template, 1);
      return code;
    } catch (Exception e) {
      e.printStackTrace();
      return 1;
    } finally {
      if (wizard != null)
        wizard.deleteResources();
    }
  }

  /** Deletes the resource folder of this run. */
  private void deleteResources() {
    try {
      new FileService().deleteDirectory(resourceDir.getPath(), false, true);
    } catch (ServiceException e) {
      System.err.println("err: " + e.getMessage());
    }
  }

  /**
   * The JDK picks the way it starts processes, and its null device, from os.name, once: on a host
   * that only plays Windows (os.name set to Windows, '/' as separator) it must pick this host's.
   */
  private static void initProcesses() throws ClassNotFoundException {
    String osName = System.getProperty("os.name");
    if (osName.startsWith("Windows") && File.separatorChar == '/') {
      System.setProperty("os.name", "Linux");
      try {
        Class.forName("java.lang.ProcessImpl");
        Class.forName("java.lang.ProcessBuilder$Redirect");
      } finally {
        System.setProperty("os.name", osName);
      }
    }
  }

  /** The next line of standard input, or null at its end. */
  public static String readLine() {
    if (input == null)
      input = new BufferedReader(new InputStreamReader(System.in));
    try {
      return input.readLine();
    } catch (IOException e) {
      return null;
    }
  }

  private void load(List<String> lines, File registry) throws Exception {
    String log = "log.txt";
    List<String[]> settings = new ArrayList<>();
    for (String line : lines) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#"))
        continue;
      String[] words = line.split("\\s+");
      switch (words[0]) {
        case "log":
          log = line.substring(4).trim();
          break;
        case "variable":
        case "property":
          int eq = line.indexOf('=');
          settings.add(new String[] { words[0], line.substring(words[0].length(), eq).trim(), line.substring(eq + 1).trim() });
          break;
        case "action":
        case "productaction":
          add(words[1], (WizardBean) Class.forName(words[2]).getConstructor().newInstance());
          break;
        case "panel":
          add(words[1], new WizardPanel(Class.forName(words[2]).getConstructor().newInstance(), words[3]));
          break;
        case "bean":
          add(words[1], new WizardBean());
          break;
        case "feature":
          ProductBean feature = new ProductFeature(line.split("\\s+", 4)[3]);
          ((ProductBean) (words[2].equals("-") ? product : beansById.get(words[2]))).addChild(feature);
          beansById.put(words[1], feature);
          break;
        default:
          throw new IllegalArgumentException("unknown statement: " + line);
      }
    }
    Map<String, Object> named = new HashMap<>();
    productService = new ProductService(product, productActions, text -> services.resolveString(text));
    named.put("fileService", new FileService());
    named.put("productService", productService);
    named.put("securityService", new SecurityService());
    named.put("systemUtilService", new SystemUtilService());
    named.put("win32RegistryService", new Win32RegistryService(registry));
    named.put("logService", new LogService());
    services = new WizardServices(named, new WizardLog(log, uninstall ? "Uninstall" : "Install"), beansById::get, silent);
    for (String[] setting : settings) {
      if (setting[0].equals("variable"))
        services.getISDatabase().setVariableValue(setting[1], setting[2]);
      else
        setProperty(setting[1], setting[2]);
    }
  }

  private void add(String id, WizardBean bean) {
    bean.beanId = id;
    bean.wizard = this;
    beans.add(bean);
    beansById.put(id, bean);
    if (bean instanceof ProductAction)
      productActions.add((ProductAction) bean);
  }

  /** Sets BEAN.NAME through the bean's setter; on the product bean, installed and patch are Boolean. */
  private void setProperty(String reference, String value) throws Exception {
    int dot = reference.indexOf('.');
    String id = reference.substring(0, dot), name = reference.substring(dot + 1);
    if (id.equals("product")) {
      boolean flag = name.equals("installed") || name.equals("patch");
      productService.setProductBeanProperty("/product.xml", null, name, flag ? (Object) Boolean.valueOf(value) : value);
      return;
    }
    Object bean = beansById.get(id);
    if (bean == null)
      throw new IllegalArgumentException("no bean " + id);
    for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
      Method method = property.getWriteMethod();
      if (property.getName().equals(name) && method != null) {
        Class<?> type = method.getParameterTypes()[0];
        Object converted = value;
        if (type == String[].class)
          converted = value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
        else if (type == int.class || type == Integer.class)
          converted = Integer.valueOf(value);
        else if (type == boolean.class || type == Boolean.class)
          converted = Boolean.valueOf(value);
        method.invoke(bean, converted);
        return;
      }
    }
    throw new IllegalArgumentException("no property " + reference);
  }

  /** Applies the lines -V NAME="value" and -P ID.property=value of an options file. */
  private void applyOptions(List<String> lines) throws Exception {
    for (String line : lines) {
      line = line.trim();
      // Only -V and -P lines are read, and -P here sets a property of any bean named by its ID;
      // InstallShield options files set wizard bean properties with -W and keep -P for product
      // beans, so -W lines are skipped here.
      if (!line.startsWith("-V ") && !line.startsWith("-P "))
        continue;
      int eq = line.indexOf('=');
      String name = line.substring(3, eq).trim(), value = line.substring(eq + 1).trim();
      if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
        value = value.substring(1, value.length() - 1);
      if (line.startsWith("-V "))
        services.getISDatabase().setVariableValue(name, value);
      else
        setProperty(name, value);
    }
  }

  private void build() throws ServiceException {
    WizardBuilderSupport support = new WizardBuilderSupport(resourceDir);
    services.getISDatabase().setBuilding(true);
    try {
      for (WizardBean bean : beans) {
        if (bean instanceof WizardAction)
          ((WizardAction) bean).build(support);
        else if (bean instanceof ProductAction)
          ((ProductAction) bean).build(support);
      }
    } finally {
      services.getISDatabase().setBuilding(false);
    }
  }

  /** Runs the beans in order; returns 0, or the code given to exit. */
  private int execute() throws Exception {
    boolean productActionsDone = false;
    try {
      for (WizardBean bean : beans) {
        if (bean instanceof WizardAction) {
          ((WizardAction) bean).execute(new WizardBeanEvent(this));
        } else if (bean instanceof WizardPanel && !silent) {
          WizardPanel panel = (WizardPanel) bean;
          call(panel.handler, "consoleInteraction" + panel.name, new ISDialogContext(this));
          call(panel.handler, "queryExit" + panel.name, new ISDialogQueryContext());
        } else if (bean instanceof ProductAction && !productActionsDone) {
          productActionsDone = true;
          runProductActions();
        }
      }
      return 0;
    } catch (Exit exit) {
      return exit.code;
    }
  }

  /**
   * Installs the product actions in order (replaces them when the product is installed), or
   * uninstalls them in reverse order; each action's progress is complete when it returns.
   */
  private void runProductActions() throws ServiceException {
    List<ProductAction> actions = new ArrayList<>(productActions);
    if (uninstall)
      Collections.reverse(actions);
    boolean installed = Boolean.TRUE.equals(productService.getProductBeanProperty("/product.xml", null, "installed"));
    try {
      for (ProductAction action : actions) {
        ProductActionSupport support = new ProductActionSupport();
        // When the product is already installed, each action's replace gets that same action as
        // oldAction. In InstallShield, oldAction is the action of the installed version, so here
        // an action that compares its settings with oldAction always finds them equal.
        if (uninstall)
          action.uninstall(support);
        else if (installed)
          action.replace(action, support);
        else
          action.install(support);
        support.getOperationState().setPercentComplete(100);
      }
    } catch (ProductException e) {
      System.err.println("err: " + e.getMessage());
      productService.setFailed(true);
    }
  }

  private static void call(Object handler, String method, Object context) throws Exception {
    try {
      handler.getClass().getMethod(method, context.getClass()).invoke(handler, context);
    } catch (NoSuchMethodException e) {
      // the handler does not take part in this step
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof Error)
        throw (Error) e.getCause();
      throw (Exception) e.getCause();
    }
  }

  /** Writes the panels' options entries: value type 2 gives the values of the run, 1 the defaults. */
  private void writeOptions(String file, int valueType) throws Exception {
    try (PrintWriter out = new PrintWriter(file)) {
      for (WizardBean bean : beans) {
        if (bean instanceof WizardPanel) {
          WizardPanel panel = (WizardPanel) bean;
          ISOptionsContext context = new ISOptionsContext(this, panel, valueType);
          call(panel.handler, "generateOptionsEntries" + panel.name, context);
          for (Object entry : context.getOptionEntries())
            out.println(entry);
        }
      }
    }
  }

  public void exit(int code) {
    throw new Exit(code);
  }

  public WizardTree getWizardTree() {
    return new WizardTree(beans);
  }

  public WizardServices getServices() {
    return services;
  }

  URL getResource(String name) throws IOException {
    File file = new File(resourceDir, name);
    if (!file.exists())
      throw new FileNotFoundException(name + " was not put into the installer");
    return file.toURI().toURL();
  }
}
