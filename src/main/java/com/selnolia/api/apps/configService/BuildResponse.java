package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.ibm.configurator.configservice.JacksonBuildResponse;
import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.rest.providers.XmlMapperContextResolver;
import com.pelmevel.yfc.dom.YFCDocument;

import java.util.ArrayList;

/**
 * The model response as a ServiceDocument: the response JacksonBuildResponse builds, written as
 * XML the way the REST layer writes a Model.
 */
public class BuildResponse {
	/**
	 * Built in the constructor from model, filter and depth; every later call delegates to it.
	 */
	protected JacksonBuildResponse m_response = null;

	public BuildResponse(IModelBean model, ModelNodeFilter filter, int depth) {
		m_response = new JacksonBuildResponse(model, filter, depth);
	}

	public ServiceDocument createTreeResponse(String modelPath, String lang, String country) throws ConfiguratorException {
		return toDocument(m_response.createTreeResponse(modelPath, lang, country));
	}

	public ServiceDocument createFlatResponse(String modelPath, String lang, String country) throws ConfiguratorException {
		return toDocument(m_response.createFlatResponse(modelPath, lang, country));
	}

	public ArrayList getTabs() {
		return m_response.getTabs();
	}

	public void setPicks(ArrayList<Pick> picks) {
		m_response.setPicks(picks);
	}

	public void setState(IState state) {
		m_response.setState(state);
	}

	public void setTrace(ArrayList trace) {
		m_response.setTrace(trace);
	}

	/**
	 * Writes the Model with the mapper that XmlMapperContextResolver gives for Model, reparses the
	 * text as a YFCDocument and wraps its root. The document name is read from that root, so it
	 * matches the tag the mapper wrote.
	 */
	protected ServiceDocument toDocument(Model model) throws ConfiguratorException {
		try {
			String xml = new XmlMapperContextResolver().getContext(Model.class).writeValueAsString(model);
			YFCDocument doc = YFCDocument.getDocumentFor(xml);
			return new ServiceDocument(doc.getDocumentElement().getNodeName(), doc.getDocumentElement());
		} catch (Exception ex) {
			throw new ConfiguratorException(ex);
		}
	}
}
