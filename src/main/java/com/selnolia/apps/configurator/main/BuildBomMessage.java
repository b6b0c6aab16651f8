package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresOptionItemBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.appservices.configuredItem.LineItem;
import com.selnolia.appservices.configuredItem.Message;
import com.ibm.configurator.common.Utils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the BOM (ConfiguratorBOM, see ConfiguredItem) of a model whose rules have fired and whose
 * prices are set: one line per item, nested as the model is, named by the item and identified by
 * its id; the quantity is the item's quantity times its ratio. The lines of a sub-model item's
 * nested configuration become its children, their quantities multiplied by the item's. The output
 * properties of the state go on the lines of their path, external input properties on the line of
 * their path as external properties. Items expired on the configuration date are left out, and
 * lines with nothing selected are compressed away. The model's messages become BOM messages.
 */
public class BuildBomMessage extends WalkModel implements IBuildBomMessage {
	protected String m_modelName = null;
	protected IState m_state = null;
	protected Timestamp m_configurationDate = null;
	protected List<IStateEntry> m_externalInputProperties = null;
	protected ILineItemContainer m_container = null;
	protected ArrayList<ILineItem> m_lines = new ArrayList<ILineItem>();
	protected Map<String, List<IStateEntry>> m_outputs = new HashMap<String, List<IStateEntry>>();

	public BuildBomMessage(IModelBean model, String modelName, IState state, Timestamp configurationDate) {
		this(model, modelName, state, configurationDate, null);
	}

	public BuildBomMessage(IModelBean model, String modelName, IState state, Timestamp configurationDate,
			List<IStateEntry> externalInputProperties) {
		super(model);
		m_modelName = modelName;
		m_state = state;
		m_configurationDate = configurationDate;
		m_externalInputProperties = externalInputProperties;
	}

	public ILineItemContainer getLineItems() {
		return m_container;
	}

	@Override
	public void doWalk() throws ConfiguratorException {
		m_container = (ILineItemContainer) OMWrapper.getObject(ILineItemContainer.class);
		m_container.setModelName(m_modelName);
		m_container.setVersionNumber("1.0");
		m_lines.clear();
		m_outputs.clear();
		// Output properties are indexed by path only when the state is a ConfigState with a model,
		// because getOutputProperties reads the model's output map. Any other state leaves every
		// line without outputs.
		if (m_state instanceof ConfigState && ((ConfigState) m_state).getModel() != null) {
			ArrayList outputs = ((ConfigState) m_state).getOutputProperties();
			for (int i = 0; i < outputs.size(); i++) {
				IStateEntry entry = (IStateEntry) outputs.get(i);
				entriesOf(m_outputs, entry.getPath()).add(entry);
			}
		}
		super.doWalk();
	}

	@Override
	public int onItemEntry(IItemBean item) throws ConfiguratorException {
		// The root always gets a line, even when expired. An expired item pushes no line and
		// returns SKIP_CHILDREN, so nothing below it reaches the BOM.
		if (item != m_root && Utils.isItemExpired(item.getStartDate(), item.getEndDate(), m_configurationDate)) {
			return SKIP_CHILDREN;
		}
		LineItem line = buildLine(item);
		// m_lines is the stack of open lines. When it is empty the new line is top level and goes
		// straight into the container; otherwise it becomes a child of the innermost open line.
		if (m_lines.isEmpty()) {
			m_container.addLineItem(line);
		} else {
			m_lines.get(m_lines.size() - 1).addLineItem(line);
		}
		m_lines.add(line);

		// Output entries are keyed by the item's full name, so only outputs whose path equals that
		// name land here, and null values are skipped.
		List<IStateEntry> outputs = m_outputs.get(item.getFullName());
		for (int i = 0; outputs != null && i < outputs.size(); i++) {
			IProperty prop = outputs.get(i).getProperty();
			if (prop.getValue() != null) {
				line.set(prop.getName(), prop.getValue());
			}
		}
		String nested = item.getNestedConfiguration();
		// A line with a quantity of zero or less gets no nested children, since every child
		// quantity would be multiplied by it.
		if (nested != null && nested.trim().length() > 0 && line.getQuantity() > 0) {
			addNestedConfiguration(line, nested);
		}
		return CONTINUE;
	}

	@Override
	public int onItemExit(IItemBean item) throws ConfiguratorException {
		// The stack is popped only when its top line carries this item's id. An expired item
		// pushed nothing, so its exit must leave its parent's line in place.
		if (!m_lines.isEmpty() && ((LineItem) m_lines.get(m_lines.size() - 1)).getItemId().equals(Integer.toString(item.getId()))) {
			m_lines.remove(m_lines.size() - 1);
		}
		return CONTINUE;
	}

	@Override
	public void onFinishTraversal() throws ConfiguratorException {
		// External properties are placed before compress, while every line is still in the line
		// item map; compress runs last, after the messages are added.
		addExternalInputProperties();
		IModelBean model = m_root;
		m_container.setHasErrors(model.getHasErrors());
		ArrayList messages = model.getMessages();
		for (int i = 0; messages != null && i < messages.size(); i++) {
			IMessageBean msg = (IMessageBean) messages.get(i);
			// Any type code other than error or warning is reported as "suggest".
			String type = (msg.getMessageTypeCode() == IMessageBean.ERROR_MESSAGE) ? "error"
					: (msg.getMessageTypeCode() == IMessageBean.WARNING_MESSAGE) ? "warning" : "suggest";
			String itemName = (msg.getItem() == null) ? model.getFullName() : msg.getItem().getFullName();
			m_container.addMessage(new Message(msg.getMessage(), type, itemName));
		}
		m_container.compress();
	}

	protected LineItem buildLine(IItemBean item) throws ConfiguratorException {
		int quantity = item.getQuantity();
		double ratio = item.getRatio();
		// The scaled quantity is rounded to the nearest int, halves up: quantity 3 with ratio 0.5
		// gives 1.5, which becomes 2. A ratio of exactly 1.0 leaves the quantity untouched.
		if (ratio != 1.0) {
			quantity = (int) Math.round(quantity * ratio);
		}
		String value = null;
		if (item instanceof IPresOptionItemBean) {
			value = ((IPresOptionItemBean) item).getUEVSelection();
		}
		LineItem line = new LineItem(item.getStringProperty("UI: PRODUCT UOM"), item.getSKU(), item.getName(),
				item.getDescription(), Integer.valueOf(quantity), BigDecimal.valueOf(item.getPrice()), value,
				Integer.toString(item.getId()), Long.valueOf(item.getItemKey()), Boolean.valueOf(item.getIsViewable()),
				Boolean.valueOf(item.getIsRulePick()));
		line.setType(Integer.toString(item.getType()));
		line.setLeadTime(item.getLeadTime());
		List aux = item.getAuxPrices();
		// The raw list goes on as auxiliary prices. Only its IAdditionalLinePrice elements are
		// cloned into the additional line prices, so changes to those lines do not reach the
		// item's list.
		if (aux != null && !aux.isEmpty()) {
			line.setAuxilaryPrices(aux);
			List<IAdditionalLinePrice> prices = new ArrayList<IAdditionalLinePrice>();
			for (Object price : aux) {
				if (price instanceof IAdditionalLinePrice) {
					prices.add((IAdditionalLinePrice) ((IAdditionalLinePrice) price).clone());
				}
			}
			line.setAdditionalLinePrices(prices);
		}
		return line;
	}

	/**
	 * The nested configuration holds one unit of the sub-model; its lines are scaled to the
	 * quantity of the item.
	 */
	protected void addNestedConfiguration(LineItem line, String nested) throws ConfiguratorException {
		IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		ILineItemContainer container;
		try {
			// Any parse failure is rethrown as ConfiguratorException, and the line keeps no nested
			// children.
			container = parser.parse(nested);
		} catch (Exception ex) {
			throw new ConfiguratorException(ex);
		}
		ArrayList subLines = container.getLineItems();
		// Only the top-level lines of the parsed container are attached. The scaling below runs
		// over every line in getAllLineItems, each multiplied once by this line's quantity: a sub
		// line of 2 under an item of 3 becomes 6.
		for (int i = 0; i < subLines.size(); i++) {
			line.addLineItem((ILineItem) subLines.get(i));
		}
		ArrayList all = container.getAllLineItems();
		for (int i = 0; i < all.size(); i++) {
			ILineItem sub = (ILineItem) all.get(i);
			sub.setQuantity(sub.getQuantity() * line.getQuantity());
		}
	}

	/**
	 * An external property goes on the line of its path, or, when no line has that path, on the
	 * major line under its full name (path.name).
	 */
	protected void addExternalInputProperties() {
		// Nothing is placed without a major line, even properties whose path has a line of its
		// own.
		if (m_externalInputProperties == null || m_container.getMajorLineItem() == null) {
			return;
		}
		Map lines = m_container.getLineItemMap();
		for (IStateEntry entry : m_externalInputProperties) {
			IProperty prop = entry.getProperty();
			// Entries without a property or value are skipped rather than written as null.
			if (prop == null || prop.getValue() == null) {
				continue;
			}
			LineItem line = (LineItem) lines.get(entry.getPath());
			if (line != null) {
				line.setExternalInputProperty(prop.getName(), prop.getValue());
			} else {
				((LineItem) m_container.getMajorLineItem()).setExternalInputProperty(entry.getPath() + "." + prop.getName(),
						prop.getValue());
			}
		}
	}

	/**
	 * Returns the list for a path, creating and storing an empty one on first use.
	 */
	private static List<IStateEntry> entriesOf(Map<String, List<IStateEntry>> map, String path) {
		List<IStateEntry> list = map.get(path);
		if (list == null) {
			list = new ArrayList<IStateEntry>();
			map.put(path, list);
		}
		return list;
	}
}
