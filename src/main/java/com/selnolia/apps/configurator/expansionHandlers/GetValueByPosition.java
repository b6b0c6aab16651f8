/*
 * Returns one item, counted from 1, out of a string that joins items with a delimiter, for use as
 * a configurator expansion handler. Each of the three arguments is resolved in turn: first as a
 * string property on the state's current item, then as a property of the configuration state, and
 * finally as the literal argument text itself. When nothing resolves, the delimiter defaults to
 * "|" and the position to 1. The resolved string is split on the delimiter, and the chosen item,
 * or an empty string, is returned.
 */
package com.selnolia.apps.configurator.expansionHandlers;

import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.main.ConfigState;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;

/** 
 Methods to retrieve values from delimited string which has used a specifying delimeter to join a list of unknown nmber or items
 */
public class GetValueByPosition implements IExpansionHandler
{		
	@Override
	public String handle(IState iState, ArrayList args) 
	{ 		
		ConfiguratorLogger.beginTimer(GetValueByPosition.class,"GetValueByPosition handle method");
		// The handler needs a ConfigState; any other IState implementation fails this cast.
		ConfigState state = (ConfigState)iState;			
		String returnString = "";			
		
		// ZERO indexing for arguments
		//		1. The property containing the delimited string list
		//		2. The property containing the delimiter which was used by the delimited string.
		//		3. The property containing the position within the delimited string to return. 		
		
		
		if (args!=null && args.size()>0)
		{	
			
			String delimitedStrPropName =  (args.size()>=1)?(String)args.get(0):null; 
			String delimiterPropName =  (args.size()>=2)?(String)args.get(1):null; 
			// The position name is read only when exactly three arguments are given; with four or
			// more it stays null and the position falls back to 1.
			String positionPropName =  (args.size()==3)?(String)args.get(2):null; 
			
			// Now determine values supplied taking from state parameters only if necessary
			IItemBean curItem = (IItemBean)iState.getCurrentObject() ;
			
			String delimitedStr = "";
			String delimiter = "|";
			String positionStr = "1";
						
			// check if they exist on the itembean
			delimitedStr = (delimitedStrPropName!=null)?curItem.getStringProperty(delimitedStrPropName):null;
			// An empty item property counts as missing, so the state lookup below is tried next.
			delimiter = (delimiterPropName!=null)?curItem.getStringProperty(delimiterPropName):null;
			positionStr = (positionPropName!=null)?curItem.getStringProperty(positionPropName):null;
			
			ConfiguratorLogger.debug(GetValueByPosition.class,"Property Values from Current Object " +
							                        "delimitedStr:"+delimitedStr+
							                        ", delimiter:"+delimiter+
												    ", positionStr:"+positionStr);
			
			if (delimitedStr==null || "".equals(delimitedStr))
			{
				 // A name with no matching state property is used as the value itself, so an
				 // argument may hold either a property name or a literal, e.g. ";" resolves to
				 // ";".
				 IProperty delimitedStrProp = (delimitedStrPropName!=null)?state.getProperty(delimitedStrPropName):null; 
				 delimitedStr = (delimitedStrProp!=null && delimitedStrProp.getValue()!=null)?
					                   delimitedStrProp.getValue().toString():
					                  delimitedStrPropName;
				 if (delimitedStr==null || "".equals(delimitedStr)) delimitedStr = "";
			}
			
			if (delimiter==null || "".equals(delimiter))
			{
				IProperty delimiterProp = (delimiterPropName!=null)?state.getProperty(delimiterPropName):null; 
				delimiter = (delimiterProp!=null && delimiterProp.getValue()!=null)?
                                 delimiterProp.getValue().toString():
                                delimiterPropName;
				if (delimiter==null || "".equals(delimiter)) delimiter = "|";				
			}
			
			if (positionStr==null || "".equals(positionStr))
			{
			    IProperty positionProp = (positionPropName!=null)?state.getProperty(positionPropName):null; 
			    positionStr =  (positionProp!=null && positionProp.getValue()!=null)?
                                 positionProp.getValue().toString():
                                 positionPropName;
			    if (positionStr==null || "".equals(positionStr))	positionStr ="1";
			}
			
			ConfiguratorLogger.debug(GetValueByPosition.class,"Final Property Values " +
						                                      "delimitedStr:"+delimitedStr+
                                                              ", delimiter:"+delimiter+
                                                              ", positionStr:"+positionStr );
				
			int position = 1;
			try
			{ 
				// A non-numeric position such as "abc" falls back to the first item.
				position = Integer.parseInt(positionStr);
			}
			catch (Exception ex)
			{
				position = 1;
			}
			
			// The backslash makes a one-character delimiter like "|" match literally instead of
			// acting as a regex operator; "a|b|c" splits into a, b, c.
			String tokens[] = delimitedStr.split("\\"+delimiter);
			// Positions are 1-based, so 2 picks "b" from a|b|c, while 0 or 4 return "".
			returnString = (position >= 1 && position <= tokens.length)?tokens[position - 1]:"";
		}

		ConfiguratorLogger.endTimer(GetValueByPosition.class,"GetValueByPosition handle method");
		
		return returnString;		
		
	}
   	
	/**
	 * Runs the same split and lookup on fixed sample values: "1;2" with ";" at position 2 prints
	 * 2.
	 */
	public static void main(String args[])
	{
        String delimitedStr = "1;2";	
	    String delimiter = ";";
	    int position = 2;
	    
	    String tokens[] = delimitedStr.split("\\"+delimiter);
	    String returnString = (position <= tokens.length)?tokens[position - 1]:"";
	    			
	    System.out.println(returnString);
    }
}
