package com.selnolia.api.apps.configurator;

import java.util.Date;

/**
 * Parses a user-entered date value.
 */
public interface IUEVDateFormatHandler
{
    /**
     * Returns a Date; what an unparsable value gives is up to the implementation.
     */
    public Date parseDate(String value);
}
