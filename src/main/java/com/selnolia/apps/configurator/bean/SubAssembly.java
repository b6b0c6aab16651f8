/*
 * Stands for an item that points to another model by name. It is built from plain fields or from
 * SAX attributes, and it resolves that model on demand through ModelManager, using the catalog
 * organization code. The model name lives in the property list under "_subassemblyName", so it
 * travels with the properties. The type attribute maps to 0 model, 1 class or 2 item.
 */
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.ISubAssembly;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.modelloader.ModelManager;
import com.ibm.configurator.logger.ConfiguratorLogger;

import org.xml.sax.Attributes;

public class SubAssembly extends AbstractItemBean implements ISubAssembly {

	// Whether the sub-assembly model has been loaded
	private boolean modelLoaded = false;
	// Type of the subassembly - model, class, and so forth
	// values: 0 - model; 1 - class; 2 - item
	private int m_subassemblyType = 0;

	private String catalogOrganizationCode = null;

	public SubAssembly() {
	}

	/**
	 * The model argument must not be null. A trailing ".xml" is cut at its last occurrence after
	 * index 0: "engine.xml" becomes "engine", while ".xml" alone is kept. A non-numeric itemId
	 * throws NumberFormatException.
	 */
	public SubAssembly(String name, String description, String partId, String model, String itemId) {
		setName(name);
		setDescription(description);
		setSku(partId);

		// Items defined in the model XML may not have an ID.
		if (itemId != null && itemId.length() > 0) {
			setItemKey(Integer.parseInt(itemId));
		}

		if (model.lastIndexOf(".xml") > 0) {
			setModelName(model.substring(0, model.lastIndexOf(".xml")));
		} else {
			setModelName(model);
		}
	}

	public SubAssembly(String catalogOrgCode, Attributes attrs) {
		// This call is outside the try, so a missing "include" attribute is not caught here.
		this(attrs.getValue("name"), attrs.getValue("description"), attrs.getValue("partid"), attrs.getValue("include"), attrs.getValue("id"));
		this.catalogOrganizationCode = catalogOrgCode;
		try {

			// A missing type attribute is caught and logged, and an unrecognized one is ignored;
			// both keep the type at 0.
			if (attrs.getValue("type").equalsIgnoreCase("model")) {
				setSubassemblyType(0);
			} else if (attrs.getValue("type").equalsIgnoreCase("class")) {
				setSubassemblyType(1);
			} else if (attrs.getValue("type").equalsIgnoreCase("item")) {
				setSubassemblyType(2);
			}
		} catch (Exception e) {
			ConfiguratorLogger.error(getClass(), " Error in SubAssembly " + e.toString());
		}
	}

	public int getType() {
		return 3;
	}

	public int getSubassemblyType() {
		return m_subassemblyType;
	}

	public void setSubassemblyType(int type) {
		m_subassemblyType = type;
	}

	public String getModelName() {
		try {
			// A value of the wrong type is logged, and null is returned.
			return m_propList.getString("_subassemblyName");
		} catch (BadTypeException bte) {
			ConfiguratorLogger.error(getClass(), "bad typpe found", bte);
			return null;
		}
	}

	public void setModelName(String value) {
		m_propList.set("_subassemblyName", value);
	}

	public boolean isModelLoaded() {
		return modelLoaded;
	}

	public void setLoaded(boolean flag) {
		modelLoaded = flag;
	}

	/**
	 * Gets the actual model bean.
     *
     * @return IItemBean
     * @throws ConfiguratorException
     */
	public IItemBean getModel() throws ConfiguratorException {
		// Any failure is printed and null is returned, rather than throwing ConfiguratorException.
		// The loaded flag is not changed here.
		IItemBean ret = null;

		try {
			ModelManager modelManager = ModelManager.getModelManager();

			IModelBean model = null;

			model = modelManager.getModel(catalogOrganizationCode, getModelName());

			ret = model;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	public void print() {

	}

	public Object clone() {
		// The loaded flag is not copied, so the clone starts as not loaded. The model name comes
		// along inside the cloned properties.
		SubAssembly clone = new SubAssembly();
		clone.catalogOrganizationCode = catalogOrganizationCode;
		clone.m_subassemblyType = m_subassemblyType;
		clone.setId(getId());
		clone.setProperties((ConfigProperties) ((ConfigProperties) getProperties()).clone());
		clone.addRules(getRulesList());
		return clone;
	}

	public boolean getIsUpdateChildren() {
		return false;
	}

}
