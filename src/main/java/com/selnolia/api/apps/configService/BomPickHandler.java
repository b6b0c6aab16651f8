/*
 * Both public methods run one pipeline; extractPicks only adds turning an
 * InvalidModelPathException into a logged null. So a caller of extractPicks gets null for an
 * unknown model or a configurator failure, and a caller of extractPicksFromConfigBom gets null
 * only for the latter. Collaborators are fetched from OMWrapper on each call. The model the mapper
 * parses belongs to the call and is handed back to the configurator in a finally block.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.BuildTabControls;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.rest.utils.RESTConfiguratorUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts the picks of a configuration from its BOM: the BOM is read into its model, which is
 * priced, picked and fired as in a validation, and the user's picks are then gathered back from
 * the model. The answer is an ExtractPicks document (Path, Language, Country; Picks; the
 * external InputProperties of the BOM).
 */
public class BomPickHandler {
	/**
	 * Every element and attribute name in the answer comes from ResponseXMLConstants in this one
	 * casing, so the names stay consistent.
	 */
	protected static final ResponseXMLConstants.Option OPTION = ResponseXMLConstants.Option.TITLECASE;

	protected String m_catalogOrgCode = null;
	protected String m_localeRootDir = null;

	public BomPickHandler(String catalogOrgCode, String localeRootDir) {
		m_catalogOrgCode = catalogOrgCode;
		m_localeRootDir = localeRootDir;
	}

	/**
	 * As extractPicksFromConfigBom; a BOM of an unknown model gives null (the error is logged).
	 */
	public ServiceDocument extractPicks(ILineItemContainer container, String lang, String cntry,
			Timestamp configurationDate, boolean ignoreCustomerEntitlements, String currency, String customerId,
			boolean ignoreValidatedBOM) {
		try {
			return extractPicksFromConfigBom(container, lang, cntry, configurationDate, ignoreCustomerEntitlements,
					currency, customerId, ignoreValidatedBOM);
		} catch (InvalidModelPathException ex) {
			ConfiguratorLogger.error(getClass(), "No model " + container.getModelName(), ex);
			return null;
		}
	}

	/**
	 * @return the ExtractPicks document, or null when the configuration cannot be evaluated (the
	 *         error is logged)
	 */
	public ServiceDocument extractPicksFromConfigBom(ILineItemContainer container, String lang, String cntry,
			Timestamp configurationDate, boolean ignoreCustomerEntitlements, String currency, String customerId,
			boolean ignoreValidatedBOM) throws InvalidModelPathException {
		IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
		IXmlPickMapper mapper = (IXmlPickMapper) OMWrapper.getObject(IXmlPickMapper.class);
		// Stays null until parse returns, so the finally block releases only a model that was
		// obtained; if parse throws, there is nothing to release.
		IModelBean model = null;
		try {
			model = mapper.parse(m_catalogOrgCode, container, configurationDate, ignoreCustomerEntitlements,
					ignoreValidatedBOM);
			// Prices are retrieved and applied together with entitlements before any pick is
			// replayed.
			IPricingCache prices = configurator.retrievePrices(model, currency, customerId, null, null,
					configurationDate, ignoreCustomerEntitlements);
			configurator.applyEntitlementAndPrice(model, prices, currency, customerId, null, null, configurationDate,
					ignoreCustomerEntitlements);
			// Replays the picks the mapper collected during parse, so getPicks is meaningful only
			// after parse.
			IState state = configurator.applyPicks(model, mapper.getPicks(), true, null, configurationDate,
					ignoreCustomerEntitlements, ignoreValidatedBOM);
			List<IStateEntry> external = mapper.getExternalInputProperties();
			// Null and empty lists both mean no external input: the state stays as applyPicks
			// returned it, and further down no InputProperties element is written.
			if (external != null && !external.isEmpty()) {
				state = ConfiguratorUtils.updateState(state, external);
			}
			// Rules fire on the state that already holds the merged external properties.
			configurator.fireRules(model, state, currency, customerId, null, null, configurationDate,
					ignoreCustomerEntitlements);

			// The tab walk runs before GatherPicks is created because the gatherer is given the
			// tabs that the walk produced.
			BuildTabControls tabs = (BuildTabControls) OMWrapper.getObject(BuildTabControls.class, model);
			tabs.doWalk();
			GatherPicks gatherer = (GatherPicks) OMWrapper.getObject(GatherPicks.class, model, tabs.getTabs());
			gatherer.setApiFlow(true);
			ArrayList<Pick> picks = gatherer.getPicks();

			ServiceDocument doc = new ServiceDocument(ResponseXMLConstants.EXTRACTPICKS.getValue(OPTION));
			// ServiceNode.addAttribute drops null values, so a null lang or cntry just leaves that
			// attribute out.
			doc.addAttribute(ResponseXMLConstants.PATH.getValue(OPTION), container.getModelName());
			doc.addAttribute(ResponseXMLConstants.LANGUAGE.getValue(OPTION), lang);
			doc.addAttribute(ResponseXMLConstants.COUNTRY.getValue(OPTION), cntry);
			ServiceNode picksNode = new ServiceNode(ResponseXMLConstants.PICKS.getValue(OPTION));
			// Each Pick writes its own attributes onto a fresh Pick element; with no picks, Picks
			// is written self-closing.
			for (Pick pick : picks) {
				ServiceNode pickNode = new ServiceNode(ResponseXMLConstants.PICK.getValue(OPTION));
				pick.apply(pickNode);
				picksNode.addChild(pickNode);
			}
			doc.addChild(picksNode);
			if (external != null && !external.isEmpty()) {
				doc.addChild(buildInputProperties(external));
			}
			return doc;
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(getClass(), "Caught exception extracting picks", ex);
			return null;
		} finally {
			if (model != null) {
				configurator.releaseModel(model);
			}
		}
	}

	protected ServiceNode buildInputProperties(List<IStateEntry> external) {
		ServiceNode node = new ServiceNode(ResponseXMLConstants.INPUTPROPERTIES.getValue(OPTION));
		for (IStateEntry entry : external) {
			IProperty prop = entry.getProperty();
			// Entries without a value are skipped; if every value is null, InputProperties is
			// still written, but empty and self-closing.
			if (prop.getValue() == null) {
				continue;
			}
			ServiceNode propNode = new ServiceNode(ResponseXMLConstants.PROPERTY.getValue(OPTION));
			propNode.addAttribute(ResponseXMLConstants.NAME.getValue(OPTION), prop.getName());
			propNode.addAttribute(ResponseXMLConstants.PATH.getValue(OPTION), entry.getPath());
			propNode.addAttribute(ResponseXMLConstants.TYPE.getValue(OPTION), RESTConfiguratorUtils.getNodeType(prop.getType()));
			propNode.addAttribute(ResponseXMLConstants.VALUE.getValue(OPTION), prop.getValue().toString());
			propNode.addAttribute(ResponseXMLConstants.EXTERNAL.getValue(OPTION), "true");
			node.addChild(propNode);
		}
		return node;
	}
}
