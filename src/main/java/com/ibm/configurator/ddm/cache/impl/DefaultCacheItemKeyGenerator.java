/*
 * Builds a string cache key by joining the item, customer, configuration day, entitlement flag,
 * locale, selection criteria and variable values with colons; the property list and extra
 * parameters are ignored, so requests that differ only in them share a key.
 */
package com.ibm.configurator.ddm.cache.impl;

import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.ibm.configurator.ddm.cache.AbstractCacheItemKeyGenerator;
import com.ibm.icu.text.SimpleDateFormat;
import com.pelmevel.yfc.core.YFCObject;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class DefaultCacheItemKeyGenerator extends AbstractCacheItemKeyGenerator {

	@Override
	public Object generateKey(String itemFullName,
			String resolvedSelectionCriteria,
			Map<String, String[]> variableValues,
			IPropertyList propertyList,
			String localeCode,
			Timestamp configurationDate,
			String customerId,
			String buyerUserId, boolean ignoreCustomerEntitlments,
			Map<String, String> extraParams) {
		// Key layout is item:customer:yyyyMMdd:flag:locale:criteria[:value...], for example
		// "ITEM1:C42:20240115:false:en_US:crit:red:large" with two variable values.
		StringBuilder cacheIdentifierBldr = new StringBuilder(itemFullName);
		cacheIdentifierBldr.append(":")
				.append(customerId).append(":")
				.append(new SimpleDateFormat("yyyyMMdd").format(new Date(configurationDate.getTime()))).append(":")
				.append(Boolean.toString(ignoreCustomerEntitlments)).append(":")
				.append(localeCode).append(":")
				.append(resolvedSelectionCriteria);

		if (!YFCObject.isVoid(variableValues)
				&& !YFCObject.isVoid(variableValues.values())) {
			Collection<String[]> values = variableValues.values();
			// Values are appended in the map's iteration order and without their variable names,
			// so the same value under two different variables yields the same key.
			for (String[] strArr : values) {
				for (String str : strArr) {
					cacheIdentifierBldr.append(":");
					cacheIdentifierBldr.append(str);
				}
			}
		}
		return cacheIdentifierBldr.toString();
	}

}
