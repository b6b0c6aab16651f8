/*
 * Evaluates a path expression against the current selections and returns the matching values. An
 * expression is a bean path prefix, optionally followed by a colon and a property name, and
 * $ModelName$ is replaced with the model's name. The selections are either a map keyed by bean id
 * or a line item container. Each selected option item whose full name starts with the path
 * contributes its SKU, or the named property's value when that value is not null.
 */
package com.ibm.configurator.ddm;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpressionEvaluator {

    private IModelBean model;
    /**
     * Either a pick map keyed by bean id or an ILineItemContainer; any other type makes evaluate
     * return an empty list.
     */
    private Object currentSelections;

    public ExpressionEvaluator(IModelBean model, Object currentSelections) {
        this.model = model;
        this.currentSelections = currentSelections;
    }

    /**
     * Example: with model name M, $ModelName$/Disks:Capacity splits into path M/Disks and property
     * Capacity, while an expression without a colon yields SKUs instead. Duplicate values are
     * kept.
     */
    public List<String> evaluate(String expression) throws ConfiguratorException {
        List<String> result = new ArrayList<String>();


        if (expression.indexOf("$ModelName$") > -1) {
            expression = expression.replace("$ModelName$", model.getName());
        }

        String propertyName = null;
        String parentPath = null;

        // A colon at index 0 does not count, so :X is treated entirely as a path.
        boolean hasProperty = expression.indexOf(":") > 0;
        if (hasProperty) {
            int index = expression.indexOf(":");
            propertyName = expression.substring(index + 1);
            parentPath = expression.substring(0, index);
        } else {
            parentPath = expression;
        }

        if (currentSelections instanceof Map) {
            Map picksMap = (Map) currentSelections;
            if (picksMap != null && !picksMap.isEmpty()) {
                for (Iterator<String> i = picksMap.keySet().iterator(); i.hasNext();) {
                    String key = i.next();

                    // Keys starting with uev or containing none are skipped. The remaining keys
                    // are parsed as integer bean ids, so any other non-numeric key throws
                    // NumberFormatException.
                    if (key != null && !key.startsWith("uev") && !key.contains("none")) {
                        IItemBean itemBean = model.getObject(new Integer(key).intValue());

                        if (itemBean != null && itemBean instanceof IOptionItemBean) {
                            // This is a plain string prefix match, so path M/Disk also matches
                            // M/Disks/A.
                            if (itemBean.getFullName().startsWith(parentPath)) {
                                if (hasProperty) {
                                    String propertyValue = itemBean.getStringProperty(propertyName);
                                    if (propertyValue != null) {
                                        result.add(propertyValue);
                                    }
                                } else {
                                    result.add(itemBean.getSKU());
                                }

                            }
                        }
                    }
                }
            }
        } else if (currentSelections instanceof ILineItemContainer) {
            ILineItemContainer lineItemContainer = (ILineItemContainer) currentSelections;
            
            List<ILineItem> lineItems = lineItemContainer.getAllLineItems();
            if (lineItems != null && !lineItems.isEmpty()) {
                for (ILineItem lineItem : lineItems) {
                    // Line items are matched to model beans by full name rather than by id.
                    IItemBean itemBean = model.getObject(lineItem.getFullName());
                    if (itemBean != null && itemBean instanceof IOptionItemBean) {
                            if (itemBean.getFullName().startsWith(parentPath)) {
                                if (hasProperty) {
                                    String propertyValue = itemBean.getStringProperty(propertyName);
                                    if (propertyValue != null) {
                                        result.add(propertyValue);
                                    }
                                } else {
                                    result.add(itemBean.getSKU());
                                }

                            }

                    }
                }
            }

        }

        return result;
    }
}
