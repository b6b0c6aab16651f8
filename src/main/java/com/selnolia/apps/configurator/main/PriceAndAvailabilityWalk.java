package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.appservices.configuredItem.AdditionalLinePrice;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Totals of a configured model: the total price (quantity times price of every selected, viewable
 * item, plus the total of the nested configuration of a sub-model item times its quantity), the
 * lead time (the longest of the selected items) and the auxiliary prices totalled by price type.
 * With original line items set, a price-locked original line keeps its price.
 */
public class PriceAndAvailabilityWalk extends WalkModel {
	protected double m_totalPrice = 0.0;
	protected double m_leadTime = 0.0;
	protected Map<String, Double> m_auxTotals = new LinkedHashMap<String, Double>();
	/**
	 * Line items by full name. While this is null, every item is priced at its own price.
	 */
	protected Map m_originalLines = null;

	public PriceAndAvailabilityWalk(IModelBean model) {
		super(model);
	}

	public void setOriginalLineItems(ILineItemContainer original) {
		m_originalLines = (original == null) ? null : original.getLineItemMap();
	}

	@Override
	public void doWalk() throws ConfiguratorException {
		// The totals are reset on each walk, so walking the same instance again does not add to
		// the previous totals.
		m_totalPrice = 0.0;
		m_leadTime = 0.0;
		m_auxTotals.clear();
		super.doWalk();
	}

	@Override
	public int onItemEntry(IItemBean item) throws ConfiguratorException {
		int quantity = item.getQuantity();
		// Items with no positive quantity add nothing: no lead time, price, nested configuration
		// or auxiliary price.
		if (quantity <= 0) {
			return CONTINUE;
		}
		if (item.getLeadTime() > m_leadTime) {
			m_leadTime = item.getLeadTime();
		}
		// Only viewable items add their own price. A hidden item still adds its lead time, its
		// nested configuration and its auxiliary prices.
		if (item.getIsViewable()) {
			m_totalPrice += quantity * unitPrice(item);
		}
		String nested = item.getNestedConfiguration();
		if (nested != null && nested.trim().length() > 0) {
			addNestedConfiguration(nested, quantity);
		}
		List aux = item.getAuxPrices();
		// Entries that are not IAdditionalLinePrice are skipped, and a null price counts as 0. For
		// example, quantity 3 with price 2.5 adds 7.5 to that price type.
		for (int i = 0; aux != null && i < aux.size(); i++) {
			if (aux.get(i) instanceof IAdditionalLinePrice) {
				IAdditionalLinePrice price = (IAdditionalLinePrice) aux.get(i);
				addAux(price.getPriceTypeName(), quantity * (price.getPrice() == null ? 0.0 : price.getPrice().doubleValue()));
			}
		}
		return CONTINUE;
	}

	protected double unitPrice(IItemBean item) throws ConfiguratorException {
		// A price-locked original line with the same full name and a non-null price overrides the
		// item's price. Otherwise the item's own price is used.
		if (m_originalLines != null) {
			ILineItem original = (ILineItem) m_originalLines.get(item.getFullName());
			if (original != null && Boolean.TRUE.equals(original.getIsPriceLocked()) && original.getPrice() != null) {
				return original.getPrice().doubleValue();
			}
		}
		return item.getPrice();
	}

	/**
	 * A sub-model's configuration is priced per unit of the item that holds it.
	 */
	protected void addNestedConfiguration(String nested, int quantity) {
		try {
			IConfiguredItem parser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
			ILineItemContainer container = parser.parse(nested);
			// For example, a nested total of 40.0 with quantity 2 adds 80.0.
			m_totalPrice += quantity * container.getTotalPrice();
			if (container.getLeadTime() > m_leadTime) {
				m_leadTime = container.getLeadTime();
			}
		} catch (Exception ex) {
			ConfiguratorLogger.error(getClass(), "Cannot price a nested configuration", ex);
			throw new IllegalStateException("Cannot price a nested configuration", ex);
		}
	}

	protected void addAux(String typeName, double amount) {
		// The LinkedHashMap keeps price types in the order they were first seen, and
		// getTotalAuxPrice returns them in that order.
		Double sum = m_auxTotals.get(typeName);
		m_auxTotals.put(typeName, Double.valueOf((sum == null ? 0.0 : sum.doubleValue()) + amount));
	}

	public double getTotalPrice() {
		return m_totalPrice;
	}

	public double getLeadTime() {
		return m_leadTime;
	}

	/**
	 * @return one IAdditionalLinePrice per price type, with the total of that type
	 */
	public ArrayList getTotalAuxPrice() {
		ArrayList ret = new ArrayList();
		for (Map.Entry<String, Double> total : m_auxTotals.entrySet()) {
			IAdditionalLinePrice price = new AdditionalLinePrice();
			price.setPriceTypeName(total.getKey());
			price.setPrice(total.getValue());
			ret.add(price);
		}
		return ret;
	}
}
