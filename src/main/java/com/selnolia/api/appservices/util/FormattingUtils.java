package com.selnolia.api.appservices.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;

/**
 * Number formatting settings of the bill of material.
 */
public class FormattingUtils {

    /** configurator property giving the number of decimals of a list price */
    public static final String LIST_PRICE_DECIMAL_PRECISION = "listPriceDecimalPrecision";

    /** the precision of a list price when no property sets it (the ConfiguratorBOM writes 4 decimals) */
    public static final int DEFAULT_LIST_PRICE_DECIMAL_PRECISION = 4;

    /**
     * The scale of every line item price: the configurator property listPriceDecimalPrecision of
     * the current context, else 4. An unreadable value gives the default.
     */
    public static int getListPriceDecimalPrecision() {
        String value = null;
        // Outside a ConfiguratorContext no property is read and the default applies.
        if (ContextHolder.get() instanceof ConfiguratorContext)
            value = ConfiguratorContext.getProperty(LIST_PRICE_DECIMAL_PRECISION);
        if (value != null) {
            try {
                // Surrounding spaces are trimmed, so " 3 " gives 3.
                int precision = Integer.parseInt(value.trim());
                // A negative value such as -1 is ignored and gives the default 4, as does text
                // that does not parse, such as "two".
                if (precision >= 0)
                    return precision;
            } catch (NumberFormatException e) {
                // falls back to the default
            }
        }
        return DEFAULT_LIST_PRICE_DECIMAL_PRECISION;
    }
}
