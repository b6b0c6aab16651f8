package com.selnolia.appservices.rulesEngine;

import com.selnolia.api.appservices.rulesEngine.IListType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ListType implements IListType
{
  private String name = null;
  private ArrayList values = new ArrayList();
  
  public ListType()
  {
  }
  
  public ListType(String name, String value)
  {
    setListName(name);
    setListValue(value);
  }
  /**
   * Sets the representative name of this data type
   * @param name String
   */
  public void setListName(String name)
  {
    this.name = name;
  }
  /**
   * Stores a newline delimited list of values in the ArrayList
   * @param value String
   */
  public void setListValue(String value)
  {
    // Blank lines yield no token and are dropped; other tokens are trimmed, so "a\n\n b " becomes
    // [a, b]. Values append to any already held, and a null value throws.
    StringTokenizer st = new StringTokenizer(value, "\n");
    while (st.hasMoreTokens())
    {
      values.add(st.nextToken().trim());
    }
  }
  /**
   * Adds a single value to the ArrayList
   * @param value String
   */
  public void addListValue(String value)
  {
    values.add(value.trim());
  }
  /**
   * Removes every occurrence of a value from the ArrayList
   * @param value String
   */
  public void removeListValue(String value)
  {
    // Walks backwards so removing index i never shifts an index still to be visited.
    for (int i = values.size() - 1; i >= 0; --i)
    {
      String v = (String) values.get(i);
      // Stored values are trimmed, so the argument is trimmed before comparing; " x" removes "x".
      if (v.equals(value.trim()))
      {
        values.remove(i);
      }
    }
  }
  /**
   * Clears out all values from the list
   *
   */
  public void clear()
  {
    values.clear();
  }
  /**
   * Returns the name of this list value.
   * @return String the representative name of the data list
   */
  public String getListName()
  {
    return name;
  }
  /**
   * Returns the list of values
   * @return List
   */
  public List getValues()
  {
    // Returns the backing list itself, so changes through it alter this object.
    return (List) values;
  }

  /**
   * Converts a List into a string for printing/writing out
   * @return String
   */
  public String toString()
  {
    StringBuffer out = new StringBuffer();
    
    for (int i = 0; i < values.size(); ++i)
    {
      String v = (String) values.get(i);
      if (i > 0)
      {
        out.append("\n");
    }
      out.append(v);
    }
    return out.toString();
  }
  
  /**
   * Any IListType with the same newline-joined values is equal, whatever its name or class.
   * hashCode is not overridden to match.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof IListType)
    {
      // Compares only the joined text, so [a, b] equals a single value "a\nb".
      return obj.toString().equals(this.toString());
    }
    
    return super.equals(obj);
  }
}
