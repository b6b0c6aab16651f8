package com.selnolia.apps.configurator.main;

import com.selnolia.api.appservices.rulesEngine.IStateEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The state entries of a ConfigState kept sorted by property name, so all entries of one name
 * sit next to each other; entries of the same name stay in the order they were added. The list is
 * its own container: what is added through _getContainer() is sorted in as well.
 */
public class SortedStateEntriesList extends ArrayList
{
	/** The live list of entries. */
	public ArrayList _getContainer()
	{
		return this;
	}

	/** Inserts the entry after the last entry of the same or a smaller name. */
	public boolean add(Object entry)
	{
		// An entry without an IStateEntry name sorts as the empty string, so it comes first.
		String name = nameOf(entry);
		int low = 0, high = size();
		// first index whose name is greater than name
		while (low < high) {
			// The unsigned shift keeps the midpoint correct even if low + high overflows.
			int mid = (low + high) >>> 1;
			// With <= the new entry goes after all equal names, which keeps entries of one name in
			// the order they were added.
			if (nameOf(get(mid)).compareTo(name) <= 0)
				low = mid + 1;
			else
				high = mid;
		}
		// The order holds only for entries added through add and addAll. Indexed add and set,
		// inherited from ArrayList, place entries as given.
		super.add(low, entry);
		return true;
	}

	public boolean addAll(Collection entries)
	{
		boolean changed = false;
		for (Iterator i = entries.iterator(); i.hasNext();)
			changed |= add(i.next());
		// true for any non-empty collection, because add always returns true.
		return changed;
	}

	/** Index of the first entry with this property name, or -1. */
	public int findIndexOf(String name)
	{
		int low = 0, high = size();
		while (low < high) {
			int mid = (low + high) >>> 1;
			// Strict < stops at the first of the equal names, unlike add.
			if (nameOf(get(mid)).compareTo(name) < 0)
				low = mid + 1;
			else
				high = mid;
		}
		return (low < size() && nameOf(get(low)).equals(name)) ? low : -1;
	}

	/** Index of the last entry with this property name, or -1. */
	public int findLastIndexOf(String name)
	{
		int first = findIndexOf(name);
		if (first < 0)
			return -1;
		int last = first;
		// This is a linear scan from the first match, so its cost grows with the number of entries
		// of that name.
		while (last + 1 < size() && nameOf(get(last + 1)).equals(name))
			last++;
		return last;
	}

	private static String nameOf(Object entry)
	{
		String name = (entry instanceof IStateEntry) ? ((IStateEntry)entry).getName() : null;
		return name == null ? "" : name;
	}
}
