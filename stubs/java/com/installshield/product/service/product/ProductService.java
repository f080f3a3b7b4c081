/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.product.service.product;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredBytesTable;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.UnaryOperator;

/**
 * The product "/product.xml": its bean properties (displayName, version, uid, installLocation,
 * installed, patch), its features, its product actions and the summary of the last install or
 * uninstall.
 */
public class ProductService {

  private static final String PRODUCT_RESOURCES = "com.installshield.product.i18n.ProductResources";

  private final Map<String, Object> properties = new HashMap<>();
  private final ProductBean product;
  private final List<ProductAction> actions;
  private final UnaryOperator<String> resolver;
  private boolean failed;

  /**
   * @param actions the product actions, whose required bytes add up to the product's
   * @param resolver resolves the text of a property, as the wizard services do
   */
  public ProductService(ProductBean product, List<ProductAction> actions, UnaryOperator<String> resolver) {
    this.product = product;
    this.actions = actions;
    this.resolver = resolver;
    properties.put("installed", Boolean.FALSE);
    properties.put("patch", Boolean.FALSE);
  }

  /** Text values are resolved; absoluteInstallLocation is the install location made absolute. */
  public Object getProductBeanProperty(String beanPath, String unused, String property) throws ServiceException {
    if (property.equals("absoluteInstallLocation")) {
      Object location = getProductBeanProperty(beanPath, unused, "installLocation");
      return location == null ? null : new File((String) location).getAbsolutePath();
    }
    Object value = properties.get(property);
    return value instanceof String ? resolver.apply((String) value) : value;
  }

  public void setProductBeanProperty(String beanPath, String unused, String property, Object value) throws ServiceException {
    properties.put(property, value);
  }

  public ProductTree getSoftwareObjectTree(String beanPath, String[] properties) throws ServiceException {
    return new ProductTree(product);
  }

  public RequiredBytesTable getRequiredBytes(String beanPath, String unused) throws ServiceException {
    RequiredBytesTable table = new RequiredBytesTable();
    for (ProductAction action : actions)
      table.addBytes(action.getBeanId(), action.getRequiredBytes().getTotalBytes());
    return table;
  }

  /** Records that a product action failed during the current install or uninstall. */
  public void setFailed(boolean failed) {
    this.failed = failed;
  }

  /** The summary of the install (type 2) or uninstall (type 4); "summary.msg" says whether it failed. */
  public Properties getProductSummary(String beanPath, int type, String format) throws ServiceException {
    Properties summary = new Properties();
    String key = type == 4 ? "PureJavaProductServiceImpl.uninstallationFailed" : "PureJavaProductServiceImpl.installationFailed";
    String success = type == 4 ? "The product was uninstalled." : "The product was installed.";
    summary.setProperty("summary.msg", failed ? LocalizedStringResolver.resolve(PRODUCT_RESOURCES, key) : success);
    return summary;
  }
}
