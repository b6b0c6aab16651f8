package com.pelmevel.yfc.util;

import com.ibm.icu.util.StringTokenizer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 Replaces the tokens in the description. Token should start with "{" and end with "}".
 */

public class YFCStringReplacer
{
	private String description = null;
	private Map map = null;

	/**
	 * Constructor.
	 * @param s description
	 * @param args replacement data, key is the token in the description, value is the value
	 */
	public YFCStringReplacer(String s, Map args)
	{
		description= s;
		map = args;
	}

	/**
	 * This method returns tokens found in the description
	 * @return Set with tokens
	 */
	public Set getTokens()
	{
		Set oSet = new HashSet();
		// Text is split on "{" and each piece up to its first "}" is a token, so "a {x} b {y}"
		// gives x and y.
		StringTokenizer oToken = new StringTokenizer(description, "{");
		while(oToken.hasMoreTokens())
		{
		  String sToken = oToken.nextToken();
		  if(sToken.indexOf("}") != -1)
		  {
		  	String token = sToken.substring(0, sToken.indexOf("}"));
		  	oSet.add(token);
		  }
		}

		return oSet;

	}

	/**
	 * This method replaces the tokens with values and returns the new description.
	 * @return New description
	 */
	public String replace()
	{
		if(map == null)
		{
			return description;
		}

		if(description == null)
		{
			return description;
		}

		if(description.indexOf("{") == -1)
		{
			return description;
		}

		// Text before the first "{" is copied unchanged.
		String start = description.substring(0, description.indexOf("{"));
		StringBuffer oBuf = new StringBuffer(start);
		String rest = description.substring(description.indexOf("{"));
		StringTokenizer oToken = new StringTokenizer(rest, "{");
		while(oToken.hasMoreTokens())
		{
		  String sToken = oToken.nextToken();
		  if(sToken.indexOf("}") != -1)
		  {
		  	String token = sToken.substring(0, sToken.indexOf("}"));
		  	String remain = sToken.substring(sToken.indexOf("}")+1);
		  	if(map.containsKey(token))
		  	{
		  	  // A null value in the map is appended as the text "null".
		  	  oBuf.append(map.get(token));
		  	}
		  	else
		  	{
		  	  // A token with no entry in the map is kept as written, braces included.
		  	  oBuf.append("{"+token+"}");
		  	}
		  	oBuf.append(remain);
		  }
		  else
		  {
		  	// A "{" with no closing "}" is put back followed by the rest of the text.
		  	oBuf.append("{"+sToken);
		  }

		}

		// An empty result with no "}" in the description means it held only "{" characters, so the
		// original is returned.
		if(oBuf.length() == 0 && description.indexOf("}") == -1)
		{
			return description;
		}
		else
		{
			return oBuf.toString();
		}

	}
}
