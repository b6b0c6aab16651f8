package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.IConfiguratorXMLValidator;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.rest.utils.RESTConfiguratorUtils;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;
import java.util.Map;

/**
 * The configuration of a parent model kept while a sub-model is being configured: its BOM, the
 * item punched into, the sub-model flags and the parent's input properties. The BOM and the input
 * properties are held either as objects or as XML (as they come from a request) and converted on
 * demand.
 */
public class ParentConfiguration implements Comparable<ParentConfiguration> {
	protected int m_modelDepth = 0;
	protected ILineItemContainer m_configuration = null;
	protected YFCElement m_configurationXML = null;
	protected Map<String, List> m_inputProperties = null;
	protected YFCElement m_inputPropertiesXML = null;
	protected String m_punchInItem = null;
	protected Boolean m_subModelReturn = Boolean.FALSE;
	protected Boolean m_subModelValidate = Boolean.FALSE;

	public ParentConfiguration(int modelDepth, YFCElement configuratorBOM) {
		m_modelDepth = modelDepth;
		m_configurationXML = configuratorBOM;
	}

	public ParentConfiguration(Integer modelDepth, ILineItemContainer configuration) {
		m_modelDepth = modelDepth.intValue();
		m_configuration = configuration;
	}

	public int getModelDepth() {
		return m_modelDepth;
	}

	/**
	 * The parent BOM, parsed from its XML when it was given as XML.
	 */
	public ILineItemContainer getConfiguration() {
		if (m_configuration == null && m_configurationXML != null) {
			IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
			try {
				m_configuration = parser.parse(m_configurationXML);
			} catch (Exception ex) {
				throw new YFCException(ex);
			}
		}
		return m_configuration;
	}

	/**
	 * The parent BOM as a ConfiguratorBOM element.
	 */
	public YFCElement getConfigurationXML() {
		if (m_configurationXML == null && m_configuration != null) {
			m_configurationXML = ConfiguratorUtils.convertLineItemContainerToXML(m_configuration).getDocumentElement();
		}
		return m_configurationXML;
	}

	/**
	 * The input properties by kind ("parent", "external"), read from the XML when they were given
	 * as XML.
	 */
	public Map<String, List> getInputProperties() {
		if (m_inputProperties == null && m_inputPropertiesXML != null) {
			m_inputProperties = RESTConfiguratorUtils.getPropertyList(m_inputPropertiesXML, ACCEPT_ALL);
		}
		return m_inputProperties;
	}

	public void setInputProperties(Map<String, List> inputProperties) {
		m_inputProperties = inputProperties;
		m_inputPropertiesXML = null;
	}

	public YFCElement getInputPropertiesXML() {
		if (m_inputPropertiesXML == null && m_inputProperties != null) {
			YFCDocument doc = RESTConfiguratorUtils.buildInputPropertiesXML(m_inputProperties);
			if (doc != null) {
				m_inputPropertiesXML = doc.getDocumentElement();
			}
		}
		return m_inputPropertiesXML;
	}

	public void setInputPropertiesXML(YFCElement inputPropertiesXML) {
		m_inputPropertiesXML = inputPropertiesXML;
		m_inputProperties = null;
	}

	public String getPunchInItem() {
		return m_punchInItem;
	}

	public void setPunchInItem(String punchInItem) {
		m_punchInItem = punchInItem;
	}

	public Boolean getSubModelReturn() {
		return m_subModelReturn;
	}

	public void setSubModelReturn(Boolean subModelReturn) {
		m_subModelReturn = subModelReturn;
	}

	public Boolean getSubModelValidate() {
		return m_subModelValidate;
	}

	public void setSubModelValidate(Boolean subModelValidate) {
		m_subModelValidate = subModelValidate;
	}

	/**
	 * Orders by model depth, outermost parent first.
	 */
	@Override
	public int compareTo(ParentConfiguration other) {
		return Integer.compare(m_modelDepth, other.m_modelDepth);
	}

	/**
	 * The input properties of a parent were accepted when the parent was configured, so they are
	 * not checked again.
	 */
	private static final IConfiguratorXMLValidator ACCEPT_ALL = new IConfiguratorXMLValidator() {
		@Override
		public void validateInputProperties(String path, String name, String type) {
		}

		@Override
		public void handleInvalidInputPropertyType(String type) {
		}
	};
}
