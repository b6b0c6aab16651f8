package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.IAdditionalLinePrice;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.appservices.configuredItem.AdditionalLinePrice;
import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.pricing.adapter.PricingAdapter;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entitlements and prices of the priced items of a model (the items with a "UI: PRICING SKU").
 * doWalk builds an IPricingCache: each item starts with the price of the model file and as
 * entitled, then the catalog adapter of the organization answers the entitlements and its pricing
 * adapter the prices. Items already in the cache given with setPrices are kept as they are. When
 * an adapter cannot answer (for example no provider is configured), the error is logged and the
 * model's own values stay. apply() writes the cache onto the items of the model.
 */
public class SetEntitlement extends WalkModel {
	/**
	 * Pricing context, copied into every cache that doWalk builds.
	 */
	protected String m_currency = null;
	protected String m_customerId = null;
	protected String m_enterpriseCode = null;
	protected String m_organizationCode = null;
	protected Timestamp m_configurationDate = null;
	protected boolean m_ignoreCustomerEntitlements = false;
	protected List<String> m_attrValues = null;
	/**
	 * Before doWalk this is the cache given with setPrices. After doWalk it is the cache just
	 * built.
	 */
	protected IPricingCache m_prices = null;

	/** true while apply() walks the model, false while doWalk() builds the cache */
	protected boolean m_applying = false;
	/**
	 * The cache given before this walk. Its entry for a path is reused as is and not fetched
	 * again.
	 */
	protected IPricingCache m_existing = null;
	/**
	 * Only the items new in this walk are sent to the catalog and pricing adapters.
	 */
	protected List<IPriceItem> m_toFetch = new ArrayList<IPriceItem>();
	/**
	 * Path to the "UI: PRODUCT UOM" value. It is read only for paths in m_toFetch, and those paths
	 * are written in the same walk.
	 */
	protected Map<String, String> m_uoms = new java.util.HashMap<String, String>();

	public SetEntitlement(IModelBean model, String currency, String customerId, String enterpriseCode,
			String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, List<String> attrValues) {
		super(model);
		m_currency = currency;
		m_customerId = customerId;
		m_enterpriseCode = enterpriseCode;
		m_organizationCode = organizationCode;
		m_configurationDate = configurationDate;
		m_ignoreCustomerEntitlements = ignoreCustomerEntitlments;
		m_attrValues = attrValues;
	}

	public void setPrices(IPricingCache prices) {
		m_prices = prices;
	}

	public IPricingCache getPrices() {
		return m_prices;
	}

	/**
	 * Builds the pricing cache of the model, reusing the entries of the cache set before.
	 */
	@Override
	public void doWalk() throws ConfiguratorException {
		m_applying = false;
		// The previous cache is read during the walk and a fresh cache replaces it, so paths no
		// longer found in the model drop out.
		m_existing = m_prices;
		m_toFetch.clear();
		m_prices = new PricingCache(m_root.getModelName(), m_root.getLastModified(), m_currency, m_customerId,
				m_enterpriseCode, m_organizationCode, m_configurationDate, m_ignoreCustomerEntitlements, m_attrValues);
		super.doWalk();
	}

	/**
	 * Sets the entitlement, price and auxiliary prices of every item found in the pricing cache.
	 */
	public void apply() throws ConfiguratorException {
		// Nothing is applied before a cache has been built or set.
		if (m_prices == null) {
			return;
		}
		m_applying = true;
		try {
			super.doWalk();
		} finally {
			m_applying = false;
		}
	}

	@Override
	public int onItemEntry(IItemBean item) throws ConfiguratorException {
		String path = item.getFullName();
		if (m_applying) {
			IPriceItem pi = m_prices.get(path);
			if (pi != null) {
				// An item is entitled when customer entitlements are ignored, or when the cache
				// does not say FALSE. A null value counts as entitled.
				item.setEntitlement(m_ignoreCustomerEntitlements || !Boolean.FALSE.equals(pi.getIsEntitled()));
				// A null price keeps the item's own price.
				if (pi.getPrice() != null) {
					item.setPrice(pi.getPrice().doubleValue());
				}
				// The auxiliary prices are replaced even when the cached list is null.
				item.setAuxPrices(pi.getAuxillaryPrices());
			}
			return CONTINUE;
		}
		String sku = item.getSKU();
		// Items without a pricing SKU stay out of the cache, so apply leaves them unchanged.
		if (sku == null || sku.trim().length() == 0) {
			return CONTINUE;
		}
		IPriceItem pi = (m_existing == null) ? null : m_existing.get(path);
		if (pi == null) {
			pi = new PriceItem();
			pi.setPath(path);
			pi.setSKU(sku);
			// A new entry starts from the model's price and auxiliary prices. These remain when an
			// adapter cannot answer.
			pi.setPrice(BigDecimal.valueOf(item.getPrice()));
			pi.setIsEntitled(Boolean.TRUE);
			pi.setAuxillaryPrices(item.getAuxPrices());
			m_toFetch.add(pi);
			m_uoms.put(path, item.getStringProperty("UI: PRODUCT UOM"));
		}
		// Reused entries are put as well, so the new cache holds every priced item of the model.
		m_prices.put(pi);
		return CONTINUE;
	}

	@Override
	public void onFinishTraversal() throws ConfiguratorException {
		// Nothing is fetched while applying, or when every item was taken from the previous cache.
		if (m_applying || m_toFetch.isEmpty()) {
			return;
		}
		// The resolved organization code wins. With none, the model's catalog org code is used.
		String tenant = ConfiguratorUtils.resolveOrganizationCode(m_organizationCode);
		if (tenant == null) {
			tenant = m_root.getCatalogOrgCode();
		}
		ConfiguratorContext context = (ConfiguratorContext) ContextHolder.get();
		String localeCode = (context == null || context.getCurrentLocale() == null) ? null : context.getCurrentLocale().toString();
		String buyerUserId = (context == null) ? null : (String) context.getAttribute("YIC_BUYER_USER_ID");
		Map<String, String> extraParams = (context == null) ? null : (Map<String, String>) context.getAttribute("CLIENT_PROPERTIES");
		// Without a configuration date, the current time is used for both entitlements and prices.
		Timestamp date = (m_configurationDate == null) ? new Timestamp(System.currentTimeMillis()) : m_configurationDate;

		// When customer entitlements are ignored, the catalog is not asked and new items stay
		// entitled.
		if (!m_ignoreCustomerEntitlements) {
			fetchEntitlements(tenant, localeCode, date, buyerUserId, extraParams);
		}
		fetchPrices(tenant, localeCode, date, buyerUserId, extraParams);
	}

	/**
	 * An item is entitled when the catalog returns its SKU (in the item's unit of measure, when it
	 * has one) as entitled on the configuration date. An empty answer means the catalog knows no
	 * entitlements, and every item stays entitled.
	 */
	protected void fetchEntitlements(String tenant, String localeCode, Timestamp date, String buyerUserId,
			Map<String, String> extraParams) {
		List<String> skus = new ArrayList<String>();
		for (IPriceItem pi : m_toFetch) {
			// Each SKU is asked once, even when several items share it.
			if (!skus.contains(pi.getSKU())) {
				skus.add(pi.getSKU());
			}
		}
		Map<String, Boolean> entitlements = null;
		try {
			CatalogAdapter catalog = AdapterFactoryHelper.getCatalogAdapter(tenant);
			entitlements = catalog.getEntitlements(skus, tenant, localeCode, date, m_customerId, buyerUserId,
					m_ignoreCustomerEntitlements, extraParams);
		} catch (Exception ex) {
			ConfiguratorLogger.error(getClass(), "Cannot get the entitlements of model " + m_root.getModelName(), ex);
		}
		if (entitlements == null || entitlements.isEmpty()) {
			return;
		}
		for (IPriceItem pi : m_toFetch) {
			String uom = m_uoms.get(pi.getPath());
			boolean entitled = false;
			for (Map.Entry<String, Boolean> entry : entitlements.entrySet()) {
				String key = entry.getKey();
				// Keys have the form "SKU:UOM". With a unit the key must match exactly; without
				// one, any unit of the SKU counts. For example, SKU "A" with no unit matches
				// "A:EA" and "A:BOX" but not "AB:EA".
				boolean sameItem = (uom != null && uom.length() > 0) ? key.equals(pi.getSKU() + ":" + uom)
						: key.startsWith(pi.getSKU() + ":");
				// One entitled match is enough. In a non-empty answer, a SKU with no entitled
				// match leaves the item not entitled.
				if (sameItem && Boolean.TRUE.equals(entry.getValue())) {
					entitled = true;
				}
			}
			pi.setIsEntitled(Boolean.valueOf(entitled));
		}
	}

	/**
	 * Asks the unit price (quantity 1) of every item; the price and the additional prices of the
	 * answer replace the model's, matched by item path.
	 */
	protected void fetchPrices(String tenant, String localeCode, Timestamp date, String buyerUserId,
			Map<String, String> extraParams) {
		List<com.ibm.configurator.pricing.adapter.PriceItem> request = new ArrayList<com.ibm.configurator.pricing.adapter.PriceItem>();
		for (IPriceItem pi : m_toFetch) {
			com.ibm.configurator.pricing.adapter.PriceItem line = new com.ibm.configurator.pricing.adapter.PriceItem();
			line.setSku(pi.getSKU());
			// Asking for quantity 1 yields unit prices. PriceAndAvailabilityWalk multiplies them
			// by the item quantity.
			line.setQuantity(Double.valueOf(1.0));
			line.setUom(m_uoms.get(pi.getPath()));
			// The path is sent so each answer line can be matched back to its item.
			line.setPath(pi.getPath());
			request.add(line);
		}
		List<com.ibm.configurator.pricing.adapter.PriceItem> answer = null;
		try {
			PricingAdapter pricing = AdapterFactoryHelper.getPricingAdapter(tenant);
			answer = pricing.getItemPrices(request, tenant, localeCode, date, m_currency, m_customerId, buyerUserId,
					extraParams);
		} catch (Exception ex) {
			ConfiguratorLogger.error(getClass(), "Cannot get the prices of model " + m_root.getModelName(), ex);
		}
		// With no answer, or after a failure, the model's prices stay.
		if (answer == null) {
			return;
		}
		for (com.ibm.configurator.pricing.adapter.PriceItem line : answer) {
			IPriceItem pi = m_prices.get(line.getPath());
			// Answer lines whose path is not in the cache are ignored.
			if (pi == null) {
				continue;
			}
			// getPrice wins over getUnitPrice. When both are null, the existing price stays.
			if (line.getPrice() != null) {
				pi.setPrice(line.getPrice());
			} else if (line.getUnitPrice() != null) {
				pi.setPrice(BigDecimal.valueOf(line.getUnitPrice().doubleValue()));
			}
			// A null list keeps the existing auxiliary prices, while an empty list clears them.
			if (line.getAdditionalLinePrices() != null) {
				List<IAdditionalLinePrice> aux = new ArrayList<IAdditionalLinePrice>();
				for (com.ibm.configurator.pricing.adapter.AdditionalLinePrice alp : line.getAdditionalLinePrices()) {
					IAdditionalLinePrice price = new AdditionalLinePrice();
					price.setPrice(Double.valueOf(alp.getPrice()));
					price.setPriceLocked(alp.isPriceLocked());
					price.setPriceTypeName(alp.getPriceTypeName());
					aux.add(price);
				}
				pi.setAuxillaryPrices(aux);
			}
		}
	}
}
