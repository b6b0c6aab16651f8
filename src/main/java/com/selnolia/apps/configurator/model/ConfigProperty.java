package com.selnolia.apps.configurator.model;

import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.RuleEngineValue;

import java.math.BigDecimal;

/**
 * A named, typed value of a model item or of the rule state. Type codes: 0 string, 1 numeric
 * (Double), 2 list, 3 int (Integer), 4 long, 5 big decimal, 6 date (Long milliseconds). A number
 * or numeric text given for a numeric type is stored as that type's class, e.g. an Integer given
 * with type 1 is kept as a Double.
 *
 * The value given at construction is the model value: reset() brings it back. A property marked
 * transient exists only for one configuration run and is removed instead of reset.
 */
public class ConfigProperty extends RuleEngineValue implements IProperty
{
	protected String m_name;
	protected String m_scope = null;
	protected boolean m_transient = false;
	protected Object m_modelValue;
	protected int m_modelType;

	public ConfigProperty(String name, Object value, int type)
	{
		super(toType(value, type), type);
		m_name = name;
		m_modelValue = this.value;
		m_modelType = type;
	}

	/**
	 * Converts a number, or the text of one, to the class of the type code; anything else is
	 * kept as given. Blank text counts as 0 for the numeric types.
	 */
	public static Object toType(Object value, int type)
	{
		if (value == null)
			return null;
		if (type == STRING)
			return (value instanceof String) ? value : value.toString();
		if (type != NUMERIC && type != INTEGER && type != LONG && type != BIGNUMBER && type != DATE)
			return value;

		try {
			if (value instanceof String) {
				String s = ((String)value).trim();
				// Blank text counts as zero: "  " with type 3 gives Integer 0.
				if (s.length() == 0)
					s = "0";
				// BigDecimal accepts forms like "1e3". Narrowing truncates: "12.7" with type 3
				// gives 12. Values out of range keep only the low-order bits.
				BigDecimal d = new BigDecimal(s);
				return fromBigDecimal(d, type);
			}
			if (value instanceof Number) {
				Number n = (Number)value;
				switch (type) {
				case NUMERIC:
					return (n instanceof Double) ? n : Double.valueOf(n.doubleValue());
				case INTEGER:
					// intValue() drops the fraction: Double 2.9 becomes Integer 2.
					return (n instanceof Integer) ? n : Integer.valueOf(n.intValue());
				case BIGNUMBER:
					// Going through the text keeps Double 0.1 as 0.1 rather than its binary
					// expansion. NaN and Infinity make this throw, so they are kept as given.
					return (n instanceof BigDecimal) ? n : new BigDecimal(n.toString());
				default: // LONG, DATE
					return (n instanceof Long) ? n : Long.valueOf(n.longValue());
				}
			}
		} catch (NumberFormatException e) {
			// not a number: kept as given
		}
		return value;
	}

	private static Object fromBigDecimal(BigDecimal d, int type)
	{
		switch (type) {
		case NUMERIC:
			return Double.valueOf(d.doubleValue());
		case INTEGER:
			return Integer.valueOf(d.intValue());
		case BIGNUMBER:
			return d;
		default: // LONG, DATE
			return Long.valueOf(d.longValue());
		}
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public void setValue(Object value)
	{
		// The value is converted to the current type, so "5" on an int property is stored as
		// Integer 5.
		super.setValue(toType(value, getType()));
	}

	/** "global" for a property that is passed between a model and its sub-models. */
	public String getScope()
	{
		return m_scope;
	}

	public void setScope(String scope)
	{
		m_scope = scope;
	}

	public void setTransient()
	{
		m_transient = true;
	}

	public boolean isTransient()
	{
		return m_transient;
	}

	/** Restores the value and type the property was created with. */
	public void reset()
	{
		// Both fields are written directly, with no conversion.
		this.type = m_modelType;
		this.value = m_modelValue;
	}

	public Object clone()
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The checked exception becomes an unchecked one, so clone() needs no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
