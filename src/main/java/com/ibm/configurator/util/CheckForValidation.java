/*
 * Decides whether a bill of materials must be revalidated by comparing its lines with the items
 * met while walking a configuration model. The constructor records each line with positive
 * quantity in nameLineMap under an id::SKU::UOM::name key, initially unmatched. onItemEntry marks
 * matching model items and stops the walk once an item's end date calls for validation.
 * onFinishTraversal flags validation if any recorded line was never matched, and
 * getNeedsValidation reports the result.
 */
package com.ibm.configurator.util;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.appservices.configuredItem.LineItem;
import com.ibm.configurator.dataobjects.ValidateBOMInput;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  This class implements the WalkModel pattern to walk the model and gather information
 *  to see if the BOM needs validation.
 * @see WalkModel
 */
public class CheckForValidation extends WalkModel {
	 protected IModelBean m_model = null;
	 protected boolean needsValidation = false;
	 /**
	  * Maps each BOM key to whether a model item with the same key has been seen.
	  */
	 protected HashMap<String , Boolean> nameLineMap = new HashMap<String,Boolean> ();
	 long startDate = 0;
	 long endDate = 0;
	 ValidateBOMInput configuratorBOM;  
	 
	 public CheckForValidation(IModelBean model, ValidateBOMInput configuratorBOM, long effStartDate, long effEndDate){
		  super(model);
		  m_model = model;
		  startDate = effStartDate;
		  endDate = effEndDate;
		  this.configuratorBOM = configuratorBOM;
		  loadPicksFromBOM();
	 }

	private void loadPicksFromBOM(){
		List<LineItem> bomLineList = configuratorBOM.getLineItem();
		Iterator<LineItem> iter = bomLineList.iterator();
		while (iter.hasNext()){
			LineItem bomLine = iter.next();
			// Lines with zero or negative quantity are not required to exist in the model. Lines
			// sharing a key collapse into one entry.
			if (bomLine.getQuantity() > 0) {
				// Key is built from item ID, SKU, UOM and name so that lines with the same name stay distinct
				String key = new StringBuffer(bomLine.getItemId().toString())
				.append("::")
				.append(bomLine.getSku() == null ? "" : bomLine.getSku())
				.append("::")
				.append(bomLine.getUOM() == null ? "" : bomLine.getUOM())
				.append("::")
				.append(bomLine.getName())
				.toString();

				nameLineMap.put(key, new Boolean(false));
			}
		}
	}
	public int onItemEntry(IItemBean item) {

		// Same key layout as in loadPicksFromBOM
		String key = new StringBuffer(Long.toString(item.getId()))
				.append("::")
				.append(item.getSKU() == null ? "" : item.getSKU())
				.append("::")
				.append(item.getStringProperty("UI: PRODUCT UOM") == null ? "" : item.getStringProperty("UI: PRODUCT UOM"))
				.append("::")
				.append(item.getName())
				.toString();
		
		// Marking happens before the date checks, so an item counts as present even when it also
		// stops the walk. The model side reads UOM from a string property where the BOM uses
		// getUOM, with null becoming an empty segment on both sides so the keys still match.
		if (nameLineMap.containsKey(key)){
			nameLineMap.put(key, new Boolean(true));
		}
		
		long itemEndDate = item.getEndDate();
		if ( itemEndDate == 0 ){
			// continue walking
			return 0;
		}
		else if (itemEndDate > startDate && itemEndDate < endDate){
			// With startDate 100 and endDate 200, an end date of 150 lands here, but 100 or 200 do
			// not, since both bounds are exclusive.
			needsValidation = true;
			// stop walking
			return 2;
		}
		
		else if (nameLineMap.containsKey(key)){
			// Reached when the item has an end date outside the window and is also on the BOM.
			ConfiguratorLogger.info(this.getClass(), " Item : " + key +" is expired MODEL definition, hence the BOM needs validation");
			needsValidation = true;
			return 2;
		}
		
		// Items with an end date outside the window that are not on the BOM do not affect the
		// result.
		return 0;
	}
    public void onFinishTraversal() {
		Iterator<Map.Entry<String, Boolean>> iter = nameLineMap.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, Boolean> anEntry = iter.next();
			// Logs and flags the first line never matched during the walk; one such line is
			// enough, so the loop stops there.
			if (!anEntry.getValue().booleanValue()) {
				ConfiguratorLogger.info(this.getClass(), " Item : " + anEntry.getKey() +" doesn't exist in MODEL definition, hence the BOM needs validation");
				needsValidation = true;
				break;
			}
		}
	}
	public boolean getNeedsValidation() {
		return needsValidation;
	}
 }
