package com.pelmevel.yfc.core;

import java.util.Iterator;

/**
 * An iterator that can also stand in a for-each loop.
 */
public interface YFCIterable<T> extends Iterator<T>, Iterable<T> {
}
