/*
 * Merges Cloneable and Serializable so that value, list and state types can declare both at once.
 */
package com.selnolia.api.appservices.rulesEngine;

import java.io.Serializable;

public interface ICloneAndSerializable extends Cloneable, Serializable {
      // Marker interface.
}
