/*
 * Configuration that also carries a name, read through getName.
 */
package com.ibm.configurator.ddm;

public class NamedConfiguration extends Configuration {
	String name;

	public String getName() {
		return name;
	}

}
