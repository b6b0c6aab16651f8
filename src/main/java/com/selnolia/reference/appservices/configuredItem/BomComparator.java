package com.selnolia.reference.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IBomComparator;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.InvalidConfigurationKeyException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IPresProperty;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.appservices.configuredItem.BomDifference;
import com.selnolia.appservices.configuredItem.LineItem;
import com.selnolia.appservices.configuredItem.SortedConfigComparatorArrayList;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import com.selnolia.api.appservices.rulesEngine.IProperty;

/**
 * Comparator class to compare BOMs. 
 * This class provides an interface to compare two 
 * {@link com.selnolia.api.appservices.configuredItem.ILineItemContainer ILineItemContainer} objects
 */
public class BomComparator implements IBomComparator
{
  // Scale rounding constants for price
  private static int SCALE    = 8;
  private static int ROUNDING = BigDecimal.ROUND_HALF_UP;

  private ILineItemContainer m_containerSource = null;
  private ILineItemContainer m_containerTarget = null;


  /**
   * Instantiates a BomComparator object with given source and target Boms
   */
  public BomComparator(ILineItemContainer source, ILineItemContainer target)
  {
    m_containerSource = source;
    m_containerTarget = target;
  }

  /**
   * Compares the two BOMs.
   *
   * @return Differences between the two BOMs.
   * @exception {@link com.selnolia.api.appservices.configuredItem.ConfiguredItemException ConfiguredItemException}
   */
  public List compare() throws ConfiguredItemException
  {
    // Results are collected in a SortedConfigComparatorArrayList, including the list returned from
    // storeLineItems.
    List arrDifference = new SortedConfigComparatorArrayList();
    try{
        // The model names must match. This failure and any other exception, including a null
        // source model name, reach the caller wrapped in ConfiguredItemException.
        if(!m_containerSource.getModelName().equals(m_containerTarget.getModelName())){
           throw new InvalidConfigurationKeyException("Models do not match");
        }
        arrDifference = storeLineItems();
    }catch(Exception e){
          throw new ConfiguredItemException(e);
    }
    return arrDifference;
  }

  /*
   * Creates HashMap of lineItems from Source and Target BOM for comparision
   */
  private List storeLineItems() throws ObjMgrException
  {
    m_containerSource.getAllLineItems();
    m_containerTarget.getAllLineItems();

    //Create hash of lineItem from source to compare with target
    HashMap srcHashMap = populateHashMap("Source ",m_containerSource.getMajorLineItem(),null, null);
    //Create hash of lineItem from Target to compare with Source
    HashMap trgHashMap = populateHashMap("Target ",m_containerTarget.getMajorLineItem(),null, null);
    SortedConfigComparatorArrayList arrDifference = compareLineItemProperties(srcHashMap,trgHashMap);
    
    return arrDifference;
  }

  /**
   * Recursive method to create HashMap for given <code>ILineItem</code> object
   *
   * @return HashMap of line item full names to maps of their attribute values
   */
  private HashMap populateHashMap(String name, ILineItem lineItem, HashMap hashMap, Boolean inheritedPricelockFlag)
  {
    if(hashMap == null)
      hashMap = new HashMap();
    HashMap attrValMap = new HashMap();
    if(lineItem != null){
       if(ConfiguratorLogger.isDebugEnabled(getClass())) 
          ConfiguratorLogger.debug(getClass(), name + "LineItem : "+lineItem.getFullName());

       // Every key starts with the item's full name, so one flat map per item can be compared by
       // key. Properties are stored after the core entries, so a property named Quantity, Value,
       // SKU, UOM or Price replaces the core value.
       attrValMap.put(lineItem.getFullName() +"."+ "Quantity", new Integer(lineItem.getQuantity()));
       attrValMap.put(lineItem.getFullName() +"."+ "Value", lineItem.getValue());
       attrValMap.put(lineItem.getFullName() +"."+ "SKU", lineItem.getSku());
       attrValMap.put(lineItem.getFullName() + ".UOM", lineItem.getUOM());
       //Set price lock flag if none at item's level
       Boolean derivedPricelockFlag = lineItem.getPriceLockedFlag() == null ? inheritedPricelockFlag : lineItem.getPriceLockedFlag();
       if (derivedPricelockFlag != null)
         attrValMap.put(lineItem.getFullName() + ".lockprice", derivedPricelockFlag);

      // Prices are set to 8 decimal places with half-up rounding, so difference text has a uniform
      // form. For example, 1.5 becomes 1.50000000.
      BigDecimal price = lineItem.getPrice().setScale(SCALE,ROUNDING);
      
      attrValMap.put(lineItem.getFullName() +"."+ "Price", price);

       List srcProperties = lineItem.getProperties();
       if(srcProperties !=null){
          for(int k = 0; k< srcProperties.size(); k++){
            IPresProperty property = (IPresProperty)srcProperties.get(k);
            // type 6: timestamp
            if(property.getType() == IProperty.DATE){
              // Timestamp values (type 6) are held as Long epoch milliseconds and wrapped as
              // Timestamp, so equals compares the instants.
              Timestamp value = new Timestamp(((Long)property.getValue()).longValue());
              attrValMap.put(lineItem.getFullName() + "." + property.getName(),value);
            }else{
              attrValMap.put(lineItem.getFullName() + "." + property.getName(),property.getValue());
            }
        }
      }
      // If two items share a full name, the one visited later replaces the earlier map.
      hashMap.put(lineItem.getFullName(),attrValMap);

      Iterator iter = lineItem.getLineItems().iterator();
      while( iter.hasNext() ) 
         populateHashMap(name, (LineItem)iter.next(), hashMap, derivedPricelockFlag);
    }
    return hashMap;
  }

  /**
   * Method loops through HashMap for Source and Target to compare each LineItems attributes
   */
  private SortedConfigComparatorArrayList compareLineItemProperties(HashMap srcLineItem, HashMap trgLineItem) throws ObjMgrException
  {
    SortedConfigComparatorArrayList arrDifference = new SortedConfigComparatorArrayList();

    Iterator nameIter = srcLineItem.keySet().iterator();
    while(nameIter.hasNext())
    {
        String fullName = (String)nameIter.next();
        if(trgLineItem.containsKey(fullName))
        {
           HashMap srcLineAttrMap = (HashMap)srcLineItem.get(fullName);
           HashMap trgLineAttrMap = (HashMap)trgLineItem.get(fullName);
           Iterator attrIter = srcLineAttrMap.keySet().iterator();

          // Get the two property flags
          String pricelockProperty = fullName + ".lockprice";
          String priceProperty = fullName + "." + "Price";
          boolean bSkipPriceComparision = false;

          // A missing lock flag counts as unlocked.
          Boolean trgPriceLocked = trgLineAttrMap.get(pricelockProperty) == null ? Boolean.FALSE : (Boolean)trgLineAttrMap.get(pricelockProperty);
          Boolean srcPriceLocked = srcLineAttrMap.get(pricelockProperty) == null ? Boolean.FALSE : (Boolean)srcLineAttrMap.get(pricelockProperty);

          // If either price is locked then compare prices
          // Otherwise explicitly skip price comparison
          if ((trgPriceLocked == true) || (srcPriceLocked == true))
            bSkipPriceComparision = false;
          else
            bSkipPriceComparision = true;

          while (attrIter.hasNext())
          {
            String fullPath = (String) attrIter.next();

            // If we are going to skip this conditional then skip the comparision for the core price properties
            if(  bSkipPriceComparision && ( fullPath.equals(priceProperty) || fullPath.equals(pricelockProperty) ) ) 
               continue;

            if(trgLineAttrMap.containsKey(fullPath))
            {
               // When the source value is null or empty, a change is recorded only if the target
               // value is non-null and non-empty.
               if(srcLineAttrMap.get(fullPath)!= null && !"".equals(srcLineAttrMap.get(fullPath))) 
               {
                  //If two values are not same and not null then add to difference list
                  if(srcLineAttrMap.get(fullPath) instanceof BigDecimal) 
                  {
                      BigDecimal o = (BigDecimal) srcLineAttrMap.get(fullPath);
                      // compareTo ignores scale, so 1.50 and 1.5 count as equal. A target that is
                      // not a BigDecimal is always reported as changed.
                      if( trgLineAttrMap.get(fullPath) instanceof BigDecimal && o.compareTo( (BigDecimal) trgLineAttrMap.get(fullPath) ) == 0) {
                         continue;
                      }
                      else
                    	  arrDifference.add(changedBomDifference(fullPath,srcLineAttrMap.get(fullPath),trgLineAttrMap.get(fullPath)));
                      
                  }
                  else if(srcLineAttrMap.get(fullPath) instanceof IListType){
                  	 // List-type values are compared by their toString text.
                  	 if(trgLineAttrMap.get(fullPath) !=null && srcLineAttrMap.get(fullPath).toString().equals(trgLineAttrMap.get(fullPath).toString())){
                       continue;
                  	 }
                  	 else{
                  		 arrDifference.add(changedBomDifference(fullPath,srcLineAttrMap.get(fullPath),trgLineAttrMap.get(fullPath)));
                  	 }
                  }
                  else if(!srcLineAttrMap.get(fullPath).equals(trgLineAttrMap.get(fullPath)))
                  {
                    arrDifference.add(changedBomDifference(fullPath,srcLineAttrMap.get(fullPath),trgLineAttrMap.get(fullPath)));
                  }
               }
               else
               {
                  //If source value is null and target is not then add to difference list 
                  if(trgLineAttrMap.get(fullPath)!= null && !"".equals(trgLineAttrMap.get(fullPath)))
                  {
                    arrDifference.add(changedBomDifference(fullPath,srcLineAttrMap.get(fullPath),trgLineAttrMap.get(fullPath)));
                  }
               }
            }
            else
            {
              //If Full path is not found in target list, get difference from source list
              arrDifference.add(removedBomDifference(fullPath,srcLineAttrMap.get(fullPath)));
            }
          }// end while(attrIter.hasNext())

          // add to difference if key present in new value
          Set trgAttrKeySet = trgLineAttrMap.keySet();
          Iterator trgAttrIter = trgAttrKeySet.iterator();
          // Target attributes missing from the source are reported as added. Shared keys were
          // already handled in the loop above.
          while (trgAttrIter.hasNext())
          {
            String trgFullPath = (String)trgAttrIter.next();
            //Check to skip to core price differences of prices are not locked
            if ((  bSkipPriceComparision && (trgFullPath.equals(priceProperty) || trgFullPath.equals(pricelockProperty)   )   ) || srcLineAttrMap.containsKey(trgFullPath))
              continue;
            arrDifference.add(addBomDifference(trgFullPath, trgLineAttrMap.get(trgFullPath)));
          }
        }
        else
        {
          //If fullname is not found in target list, get difference from source list
          arrDifference.add(removedBomDifference(fullName, ""));
        }
    }//end while

    //Get the values from target item
    Set trgKeySet = trgLineItem.keySet();
    Iterator trgIter = trgKeySet.iterator();

    while(trgIter.hasNext())
    {
      String trgFullName = (String)trgIter.next();
      //If fullname is in target but not in source then add to difference list
      if(!srcLineItem.containsKey(trgFullName))
      {
        // An item found only in the target gives one added entry with an empty value.
        arrDifference.add(addBomDifference(trgFullName,""));
      }
    }
    
    return arrDifference;
  }
  
  /**
   * Gets BOM Difference when only source has the piece of data
   */
  private BomDifference removedBomDifference(String fullPath, Object orgValue) throws ObjMgrException
  {
    // Difference types used here are 0 added, 1 removed and 2 changed. Null values leave the
    // original or new value unset.
    BomDifference bomDifference = (BomDifference) OMWrapper.getObject(BomDifference.class);
    // 1: removed
    bomDifference.setDifferenceType(1);
    if(orgValue != null)
      bomDifference.setOriginalValue(orgValue.toString());
    bomDifference.setAttributeName(fullPath);
    return bomDifference;
  }

  /**
   * Gets BOM Difference when only target has the piece of data
   */
  private BomDifference addBomDifference(String fullPath, Object newValue) throws ObjMgrException
  {
    BomDifference bomDifference = (BomDifference) OMWrapper.getObject(BomDifference.class);
    // 0: added
    bomDifference.setDifferenceType(0);
    if(newValue != null)
      bomDifference.setNewValue(newValue.toString());
    bomDifference.setAttributeName(fullPath);
    return bomDifference;
  }

  /**
   * Gets BOM Difference when both target and source have the piece of data but have different values
   */
  private BomDifference changedBomDifference(String attName, Object orgValue, Object newValue) throws ObjMgrException
  {
   BomDifference bomDifference = (BomDifference) OMWrapper.getObject(BomDifference.class);
   // 2: changed
   bomDifference.setDifferenceType(2);
   if(orgValue != null)
     bomDifference.setOriginalValue(orgValue.toString());
   if(newValue != null)
     bomDifference.setNewValue(newValue.toString());
   bomDifference.setAttributeName(attName);
   return bomDifference;
  }
}
