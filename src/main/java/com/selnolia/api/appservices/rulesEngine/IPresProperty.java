/*
 * Read-only typed value that also carries a property name.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IPresProperty extends IPresValue {
    public String getName();
}
