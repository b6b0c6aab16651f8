package com.pelmevel.yfc.date;

/**
 * A YDate whose value is fixed once it is built: setTime, and so changeDate, then throw.
 */
public class YDateImmutableImpl extends YDate {

	private static final long serialVersionUID = 1L;

	/**
	 * Java assigns this field only after the YDate constructor returns, so it is still false while
	 * that constructor calls setTime.
	 */
	private boolean m_built;

	YDateImmutableImpl(long millis) {
		super(millis);
		m_built = true;
	}

	YDateImmutableImpl(String date) {
		super(date);
		m_built = true;
	}

	public void setTime(long time) {
		// The YDate constructors set the value through setTime, so only later calls are refused.
		if (m_built) {
			throw new IllegalArgumentException();
		}
		super.setTime(time);
	}
}
