package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IRuleFirer;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IRuleEngine;
import com.selnolia.api.appservices.rulesEngine.IRuleFilter;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.MessageBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.modelloader.RuleProxy;
import com.selnolia.apps.configurator.rules.AbstractConfigRule;
import com.selnolia.apps.configurator.util.SortedRuleArrayList;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Evaluate the execution order for rules and execute them in the rules engine.
 * This class collects the rules and constraint tables of the model and then
 * fires the rules, applies the picks and the constraints.
 */

public class FireRules
	extends WalkModel
	implements IRuleFirer {

	protected static final int MAX_FIRES = 100;
    protected Timestamp m_configurationDate = null;
    protected boolean m_ignoreCustomerEntitlements = false;
	protected IState m_state = null;

	protected IRuleEngine m_ruleEngine = null;
	protected Map m_picks = null;
	protected boolean m_usingXmlPicks = false;
	protected ExpandPicks m_pickExpander = null;
	protected String m_firingPhase = null;
	protected HashMap m_hints = new HashMap();
	protected ArrayList m_messages = new ArrayList();
	protected ArrayList m_tables = new ArrayList();
	protected Map m_remainingPicks = null;

	/**
	 * @param model
	 *            the model on which this walk is to be applied.
	 * @param state
	 *            the state of the configuration
	 * @param handlers
	 *            the handlers for the rules engine
	 * @param picks
	 *            the picks which have been made as a map
	 * @param usingXml
	 *            true if the picks are in XML format, false otherwise
	 * @param currency
	 *            the code of the currency being used
	 * @param customerId
	 *            the unique identifier for the customer
	 * @param enterpriseCode
	 *            the unique code for the company which is making the
	 *            configuration
	 * @param organizationCode
	 *            the unique code for the organization within the company
	 * @throws com.selnolia.api.apps.configurator.ConfiguratorException
	 *             if there are problems in other parts of the application
	 */
	public FireRules(
	                 IModelBean model,
	                 IState state,
	                 HashMap handlers,
	                 Map picks,
	                 boolean usingXml,
	                 String currency,
	                 String customerId,
	                 String enterpriseCode,
	                 String organizationCode,
	                 java.sql.Timestamp configurationDate,
	                 boolean ignoreCustomerEntitlements)
		throws ConfiguratorException {
		super(model);
		m_picks = picks;
		m_usingXmlPicks = usingXml;
		m_rootName = model.getName();
		m_ruleEngine =
			(IRuleEngine)OMWrapper.getObjectByName(
			                                       "com.selnolia.api.appservices.rulesEngine.IRuleEngine");
		m_ruleEngine.setFunctionHandlers(handlers);
		m_currency = currency;
		m_customerId = customerId;
		m_enterpriseCode = enterpriseCode;
		m_organizationCode = organizationCode;
		m_state = state;
        m_configurationDate = configurationDate;
        m_ignoreCustomerEntitlements = ignoreCustomerEntitlements;
		m_pickExpander = new ExpandPicks(model, state, configurationDate);
	}

	/**
	 * @param model
	 *            the model on which this walk is to be applied.
	 * @param state
	 *            the state of the configuration
	 * @param handlers
	 *            the handlers for the rules engine
	 * @param picks
	 *            the picks which have been made as a map
	 * @param usingXml
	 *            true if the picks are in XML format, false otherwise
	 * @param remainingPicks
	 *            the picks remaining to be applied
	 * @param currency
	 *            the code of the currency being used
	 * @param customerId
	 *            the unique identifier for the customer
	 * @param enterpriseCode
	 *            the unique code for the company which is making the
	 *            configuration
	 * @param organizationCode
	 *            the unique code for the organization within the company
	 * @throws com.selnolia.api.apps.configurator.ConfiguratorException
	 *             if there are problems in other parts of the application
	 */
	public FireRules(
	                 IModelBean model,
	                 IState state,
	                 HashMap handlers,
	                 Map picks,
	                 boolean usingXml,
	                 Map remainingPicks,
	                 String currency,
	                 String customerId,
	                 String enterpriseCode,
	                 String organizationCode,
	                 java.sql.Timestamp configurationDate,
	                 boolean ignoreCustomerEntitlements)
		throws ConfiguratorException {
		super(model);
		m_picks = picks;
		m_usingXmlPicks = usingXml;
		m_rootName = model.getName();
		m_ruleEngine =
			(IRuleEngine)OMWrapper.getObjectByName(
			                                       "com.selnolia.api.appservices.rulesEngine.IRuleEngine");
		m_ruleEngine.setFunctionHandlers(handlers);
		m_state = state;
		m_currency = currency;
		m_customerId = customerId;
		m_enterpriseCode = enterpriseCode;
		m_organizationCode = organizationCode;
        m_configurationDate = configurationDate;
        m_ignoreCustomerEntitlements = ignoreCustomerEntitlements;
		m_pickExpander = new ExpandPicks(model, state, configurationDate);
		m_remainingPicks = remainingPicks;
	}

	/**
	 * @param phase
	 *            set the phase which is to be run.
	 */
	public void setFiringPhase(String phase) {
		m_firingPhase = phase;
	}

	/**
	 * Encounters an item in the model
	 * 
	 * @param item
	 *            the {@link IItemBean} on which the walk is to be applied
	 * @return indicates whether the caller is allowed to continue descending
	 *         into the tree
	 *         <ul>
	 *         <li>0 -- OK to descend</li>
	 *         <li>1 -- need to skip children</li>
	 *         </ul>
	 */
	public int onItemEntry(IItemBean item) {
	    // Pick up all the constraint tables first.
		ArrayList tables = item.getConstraintTables();
		int count = 0;
        // Tables and rules count only when the configuration date falls in the item's window:
        // start inclusive, and an end date of 0 means no end. m_configurationDate must be
        // non-null, or every item entry throws.
        if (m_configurationDate.getTime() >= item.getStartDate() &&
            (item.getEndDate() == 0 || item.getEndDate() >= m_configurationDate.getTime()))
        {
		    if (tables != null && tables.size() > 0) {
            	// need to collapse the tables before applying them
            	tables = filterTables(tables);
            	if (tables.size() > 0) {
                	m_tables.addAll(tables);
            	}
		    }
		}
		// A selected item always lets the walk descend, even when a skip-rule property is set; the
		// skip check applies only to unselected items.
		if (item.getIsSelected()){
			return 0;
		}
		// Returning 1 skips the children. For the "including self" property,
		// isSkipRulePropertyPresent also sets bSkipRuleFireFlag, so onItemExit drops this item's
		// own rules.
		if (isSkipRulePropertyPresent(item)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Exits from an item and collects its rules
	 * 
	 * @param item
	 *            the {@link IItemBean} which this walker just left
	 * @return always 0
	 */
	public int onItemExit(IItemBean item) {
		// The flag is consumed by the first exit after it is set; with children skipped, that is
		// the exit of the same item. Resetting it here keeps it from suppressing rules of later
		// items.
		if (this.bSkipRuleFireFlag) {
			this.bSkipRuleFireFlag = false;
			return 0;
		}
		ArrayList itemRules = item.getRulesList();
		if(m_configurationDate.getTime() >= item.getStartDate() &&
		   (item.getEndDate() == 0 || item.getEndDate() >= m_configurationDate.getTime()))
		{
			if (itemRules != null) {                
                // Only the first proxy is checked, on the assumption that the whole list was
                // stamped together. The list must be non-empty; an empty, non-null list throws
                // here.
                RuleProxy rp = (RuleProxy) itemRules.get(0);

                // associate the rules with this item and its parent
                
                if (rp.getCurrentItem() != item)
                {
                    Iterator ri = itemRules.iterator();
                    while (ri.hasNext())
                    {
                        RuleProxy aRule = (RuleProxy) ri.next();
                        aRule.setParentItem(getParent());
                        aRule.setCurrentItem(item);
                    }
                }
                m_rulesList.addAll(itemRules);
			}
        }
		return 0;
	}

	/**
	 * Called when the walk finishes with this phase of the walk.
	 * 
	 * @throws com.selnolia.api.apps.configurator.ConfiguratorException
	 *             requires application specific knowledge for handling exported
	 *             errors
	 */
	public void onFinishTraversal() throws ConfiguratorException {
		ConfigState configState = (ConfigState)m_state;
		IState newState = null;
		long firingStarted = 0;
		if (ConfiguratorLogger.isLoggingEnabled(getClass(), Level.DEBUG)) {
			firingStarted = System.currentTimeMillis();
		}

		int index = 0;
		int count = 0;
		// The working list is a copy, so rules removed after firing leave m_rulesList intact for
		// later traversals.
		ArrayList rulesList = new ArrayList(m_rulesList);

		// define the property we use to sequence the firing of the rules
		ConfigProperty cp = new ConfigProperty("_sequence", new Double(count), 1);
		ApplyPicks applyPicks = null;
		boolean repeatFiring = false;
		boolean picksChanged = false;

		m_totalRuleCount = rulesList.size();
		m_firedRuleCount = 0;

		String repeatFiringString = null;

		try {
			// Repeat firing is turned on only when the state property is "yes" or "true", in any
			// case. A failure reading it is logged, and firing goes on as a single pass.
			if ((repeatFiringString = m_state.getStringProperty("CONFIG: REPEAT FIRING")) != null) {
				if (repeatFiringString.equalsIgnoreCase("yes") || repeatFiringString.equalsIgnoreCase("true")) {
					repeatFiring = true;
				}
			}
		} catch (Exception e) {
			ConfiguratorLogger.error(getClass(), "error firing rules", e);
		}

		// The _sequence property is created once per root and then reused, so its value carries
		// across calls and is reset per pass below.
		if (m_state.getStateEntry(m_rootName, "_sequence") == null) {
			m_state.add(m_rootName, cp, 1);
		}
		else {
			cp = (ConfigProperty)m_state.getStateEntry(m_rootName, "_sequence").getProperty();
		}

		do {
			long start = 0;
			if (ConfiguratorLogger.isLoggingEnabled(getClass(), Level.DEBUG)) {
				start = System.currentTimeMillis();
			}
			count = 0;

			picksChanged = false;
			// Picks are applied on the first pass, and on later passes only while picks remain
			// pending. With remaining picks null or empty, one ApplyPicks serves all passes.
			if (applyPicks == null || (m_remainingPicks != null && m_remainingPicks.size() > 0)) {
				applyPicks = new ApplyPicks(m_state, (IModelBean)getRoot(), m_picks, m_usingXmlPicks, m_configurationDate, m_ignoreCustomerEntitlements);
				if (m_remainingPicks != null) {
					applyPicks.setRemainingPicks(m_remainingPicks);
				}
				if (m_state.getLog() != null) {
					m_state.log("  Applying picks");
				}
				applyPicks.doWalk();
				// A pick change on pass 0 does not count as a reason to repeat firing. Only
				// changes after rules have fired at least once do.
				if (index > 0) {
					if (m_state.getLog() != null) {
						m_state.log("  done");
					}
					if (applyPicks.getHasStateChanged()) {
						picksChanged = true;
					}
				}
				m_remainingPicks = applyPicks.getRemainingPicks();
			}

			if (m_state.getLog() != null) {
				m_state.log("Firing phase [" + index + "]:begin");
			}
			// mark the current sequence count so that new attributes
			// are associated with this iteration
			cp.setValue(new Double(index));
			// The sequence number is set on both the state property and the root item. For
			// example, on pass 2 both hold 2.0, tying attributes created now to this pass.
			getRoot().set("_sequence", (double)index);
			// add the filter to the rules engine to ignore rules which
			// do not exist in this phase
			if (m_firingPhase != null && m_firingPhase.trim().length() > 0) {
				// The filter is added before each run and cleared right after. This keeps filters
				// from piling up across passes or leaking into other uses of the shared engine.
				m_ruleEngine.addFilter(new FilterRulePhases(m_firingPhase.trim()));
			}

			// pass control to the rules engine to fire the rules
			newState = m_ruleEngine.runRules(m_state, rulesList, m_configurationDate);
			if (m_firingPhase != null && m_firingPhase.trim().length() > 0) {
				m_ruleEngine.clearFilters();
			}
			if (newState.getIsError()) {
				m_hasErrors = true;
			}
			if (ConfiguratorLogger.isLoggingEnabled(getClass(), Level.DEBUG)) {
				if (m_state.getLog() != null) {
					long diff = (System.currentTimeMillis() - start);
					m_state.log("took " + diff + "ms.");
				}
			}
			if (m_state.getLog() != null) {
				m_state.log(" Summary of rules fired during this pass");
			}

			// remove all the rules which successfully fired in this pass
			for (int i = rulesList.size() - 1; i >= 0 && !m_state.getStopFiring(); i--) {
				IRule aRule = (IRule)rulesList.get(i);
				if (aRule.getHasFired()) {
					if (m_state.getLog() != null) {
						m_state.log("  rule: "+aRule.getRuleName());
					}
					count++;
					rulesList.remove(i);
				}
			}

			if (m_state.getLog() != null) {
				m_state.log("  Applying Constraints");
			}
			// Constraints are applied without resolution during passes; resolution happens once,
			// after firing ends.
			applyConstraints(false);
			if (m_state.getLog() != null) {
				m_state.log("  done");
			}
			if (m_state.getLog() != null) {
				m_state.log("  Expanding Picks");
			}
			m_pickExpander.doWalk();
			if (m_state.getLog() != null) {
				m_state.log("  done");
			}
			if (m_pickExpander.getHasStateChanged()) {
				picksChanged = true;
			}
			if (m_state.getLog() != null) {
				if (picksChanged) {
					m_state.log("Firing phase [" + index + "]:end (rules fired=" + count + ") picks were added");
				}
				else {
					m_state.log("Firing phase [" + index + "]:end (rules fired=" + count + ")");
				}
			}
			index++;
		} while (repeatFiring && (picksChanged || count > 0) && !m_state.getStopFiring() && rulesList.size() > 0 &&
		         index < MAX_FIRES);

		// Without repeat firing, one rule pass is followed by pick and constraint passes until the
		// state settles. index goes on from the rule passes, so both loops together are capped at
		// MAX_FIRES.
		if (!repeatFiring && (picksChanged || count > 0) && !m_state.getStopFiring()) {
			boolean hasStateChanged = false;

			if (m_state.getLog() != null) {
				m_state.log("Applying picks");
			}
			do {
				if (m_remainingPicks != null && m_remainingPicks.size() > 0) {
					applyPicks = new ApplyPicks(m_state, (IModelBean)getRoot(), m_picks, m_usingXmlPicks, m_configurationDate, m_ignoreCustomerEntitlements);
					if (m_remainingPicks != null) {
						applyPicks.setRemainingPicks(m_remainingPicks);
					}
					if (m_state.getLog() != null) {
						m_state.log("  Applying picks");
					}
					applyPicks.doWalk();
					if (index > 0) {
						if (m_state.getLog() != null) {
							m_state.log("  done");
						}
					}
					m_remainingPicks = applyPicks.getRemainingPicks();
					// hasStateChanged is only reassigned when picks remain. Otherwise it keeps its
					// previous value, and only the pick expander can set it true.
					hasStateChanged = applyPicks.getHasStateChanged();
				}
				if (m_state.getLog() != null) {
					m_state.log("  Applying Constraints");
				}
				applyConstraints(false);
				if (m_state.getLog() != null) {
					m_state.log("  done");
					m_state.log("  Expanding Picks");
				}
				m_pickExpander.doWalk();
				if (m_state.getLog() != null) {
					m_state.log("  done");
				}
				if (m_pickExpander.getHasStateChanged()) {
					hasStateChanged = true;
				}

				index++;
			} while (hasStateChanged && (index < MAX_FIRES));
			if (m_state.getLog() != null) {
				m_state.log("done");
			}
		}

		if (m_state.getLog() != null) {
			m_state.log("Applying Constraints");
		}
		// This final pass is the only one that may resolve constraints, and then only if the state
		// asks for it.
		applyConstraints(true);
		if (m_state.getLog() != null) {
			m_state.log("done");
		}
		if (applyPicks != null) {
			applyPicks.handleSubConfigurations(configState, m_currency, m_customerId, m_enterpriseCode, m_organizationCode);
		}
		applyMessages();
		m_pickExpander.applyMessages();
		// _errorsInModel is always written, 1 or 0, so callers find the flag after every
		// traversal.
		if (configState.getModel().getHasErrors()) {
			configState.add(configState.getModel().getName(),
							new ConfigProperty("_errorsInModel", new Integer(1), 1),
							1);
		}
		else {
			configState.add(configState.getModel().getName(),
							new ConfigProperty("_errorsInModel", new Integer(0), 1),
							1);
		}
		if (ConfiguratorLogger.isLoggingEnabled(getClass(), Level.DEBUG)) {
			if (m_state.getLog() != null) {
				long diff = (System.currentTimeMillis() - firingStarted);
				m_state.log("took " + diff + "ms.");
			}
		}
		// Rules that never fired stay in rulesList. For example, with 10 collected and 3 left, the
		// fired count is 7.
		m_firedRuleCount = m_totalRuleCount - rulesList.size();
	}

	public boolean getHasErrors() {
		return m_hasErrors;
	}

	public void applyMessages() {
		Iterator messageReferences = m_messages.iterator();
		IModelBean model = (IModelBean)getRoot();
		MessageBean msg = null;

		while (messageReferences.hasNext()) {
			ItemReference ref = (ItemReference)messageReferences.next();
			IItemBean messageItem = null;

			try {
				// Each message is applied on its own; a failure is logged and the rest still go
				// on.
				messageItem = model.getObject(ref.getPickName());
				msg = new MessageBean(messageItem, null, ref.getMessageType(), ref.getMessage());

				if (ref.isResolvableConstraint()) {
					msg.setIsResolvableConstraint(true);
					msg.setConstraintItem(ref.getConstraintItem());
				}
				model.setMessage(msg);
			}
			catch (Exception ce) {
				ConfiguratorLogger.error(getClass(), "error firing rules", ce);
			}
		}
	}

	void applyConstraints(boolean resolve) throws ConfiguratorException {
		// if there aren't any constraints then there is nothing to do
		if (m_tables.size() > 0) {
			boolean resolveConstraints = false;
			String resolveItemName = null;

			if (resolve)
			{
				// Resolution needs both state entries. The flag must be a type-0 property with the
				// value "yes" or "true"; unlike the repeat-firing check, this match is case
				// sensitive.
				if (m_state.exists("_model.resolveConstraints") && m_state.exists("_model.resolveItemName"))
				{
					IStateEntry resolveConstraintsEntry = m_state.getStateEntry("_model.resolveConstraints");
					IStateEntry resolveItemNameEntry = m_state.getStateEntry("_model.resolveItemName");
					IProperty prop = resolveConstraintsEntry.getProperty();
					IProperty itemNameProp = resolveItemNameEntry.getProperty();
					String itemName = itemNameProp.getValue().toString();
					if (prop != null && prop.getType() == IProperty.STRING && (prop.getValue().toString().equals("yes") ||
					                            prop.getValue().toString().equals("true")))
					{
						if (itemName != null)
						{
						    resolveConstraints = true;
						    resolveItemName = itemName;
						}
					}
				}
			}

			// remove any messages from the previous pass
			m_messages.clear();
			m_hints.clear();
			ArrayList picks = getPicks();

			for (int i = 0; i < m_tables.size(); i++) {
				ConstraintTable table = (ConstraintTable)m_tables.get(i);
				int count = 0;

                table.setEvaluationTime(m_configurationDate);
                table.setModel((IModelBean)getRoot());
                count = table.perform(picks, m_state);

                // Resolution is attempted only for tables whose message type is non-zero.
                if (resolveConstraints && table.getMessageType() != 0)
                {
                    table.resolve(picks, resolveItemName, m_state);
                }
                addHints(table.getHints());
				addMessages(table);
			}

			Iterator hintReferences = m_hints.values().iterator();
			IModelBean model = (IModelBean)getRoot();

			while (hintReferences.hasNext()) {
				ItemReference ref = (ItemReference)hintReferences.next();

				try {
					String n = ref.getPickName();
					IItemBean item = model.getObject(n);
					if (item != null) {
						item.setIsConstrained(true);
						item.setConstraintType(ref.getMessageType());
						item.setConstraintMessage(ref.getMessage());
						// Only message types above 1 mark the item as resolvable. The property is
						// transient, and any earlier copy is removed first so a single value
						// remains.
						if (ref.getMessageType() > 1) {
							ConfigProperty resolvableProperty =
								new ConfigProperty("_resolvableConstraint", "yes", 0);
							// remove any existing property before setting it
							item.getProperties().remove("_resolvableConstraint");
							resolvableProperty.setTransient();
							item.set(resolvableProperty);
						}
					}
				}
				catch (Exception ce) {
					ConfiguratorLogger.error(getClass(), "error firing rules", ce);
				}
			}
		}
	}

	protected void addHints(ArrayList newHints) {
		ItemReference ref = null;

		if (newHints != null) {
			for (int i = 0; i < newHints.size(); i++) {
				ref = (ItemReference)newHints.get(i);
				ItemReference item = null;

				if (ref == null) {
					ConfiguratorLogger
						.debug(getClass(),
						       "The ItemReference is null,  Skipping the step to avoid throwing an exception. Should be reviewed for funtionality");
				}
				else {
				    // Hints are keyed by pick name, and one hint per item is kept. It is replaced
				    // only when the new message type is strictly higher, so on a tie the earlier
				    // hint wins.
				    if ((item = (ItemReference) m_hints.get(ref.getPickName())) != null)
                    {
                        // overwrite existing hint only if new hint is of higher priority
                        if (ref.getMessageType() > item.getMessageType())
                        {
                            m_hints.put(ref.getPickName(), ref);
                        }
                    }
                    else
                    {
                         m_hints.put(ref.getPickName(), ref);
                    }
				}
			}
		}
	}

	protected void addMessages(ConstraintTable table) {
		ArrayList newMessages = table.getMessages();

		if (newMessages != null) {
			for (int i = 0; i < newMessages.size(); i++) {
				ItemReference ref = (ItemReference)newMessages.get(i);
				m_messages.add(ref);
			}
		}
	}

	public boolean isConstraintPick(String itemName) {
		boolean ret = true;
		try {
			ConfigState configState = (ConfigState)m_state;
			IModelBean model = configState.getModel();
			IItemBean item = model.getObject(itemName);
			IItemBean anItem = item;
			// A rule pick always counts toward constraints. Other items count only if they and
			// every ancestor up to id 0 are viewable. Any failure, such as an unknown name, gives
			// false.
			if (item.getIsRulePick()) {
				return true;
			}
			do {
				if (!item.getIsViewable()) {
					ret = false;
				}
                // Id 0 ends the climb at the top of the tree.
                if (item.getId() == 0) {
                   item = null;
                } else {
                   item = model.getParentObject(item.getId());
                }
            }
            while (item != null && ret);
		}
		catch (Exception ce) {
			ret = false;
		}
		return ret;
	}

	public ArrayList getPicks() {
		ArrayList picks = new ArrayList();
		IListType l = null;
		try {
			IModelBean m = (IModelBean)getRoot();
			l = m.getListProperty("_pickItems");
		}
		catch (BadTypeException bte) {
			ConfiguratorLogger.error(getClass(), "error firing rules", bte);
		}
		// If the list property is missing or of the wrong type, the result is an empty list.
		if (l != null) {
			List list = l.getValues();
			picks = new ArrayList(list.size());
			for (int i = 0; i < list.size(); i++) {
				String aPick = (String)list.get(i);
				if (isConstraintPick(aPick)) {
					picks.add(aPick);
				}
			}
		}
		return picks;
	}

	public int getTotalNumberOfRules() {
		return m_totalRuleCount;
	}

	public int getNumberOfFiredRules() {
		return m_firedRuleCount;
	}

	public ArrayList getMessages() {
		ConfigState configState = (ConfigState)m_state;
		IModelBean model = configState.getModel();
		return model.getMessages();
	}

	protected ArrayList filterTables(List tables) {
		ArrayList filteredList = new ArrayList();
		Iterator<ConstraintTable> iter = tables.iterator();

		while (iter.hasNext()) {
			ConstraintTable table = iter.next();
            // Unlike items, a table's end date has no "0 means open" case, so the configuration
            // date must fall within both bounds, inclusive.
            if (table.getStartDate() <= m_configurationDate.getTime() &&
                table.getEndDate() >= m_configurationDate.getTime())
            {
                boolean found = false;

                // only tables with more than one domain can be joined
                if (table.getDomainClasses() > 1)
                {
                    ConstraintTable existingTable;
                    // join with the last ones added to list
                    for (int i = filteredList.size() - 1; i >= 0 && !found; i--) {
                    	existingTable = (ConstraintTable)filteredList.get(i);

                        if (existingTable.isJoinable(table)) {
                            existingTable.join(table);
                            found = true;
                    	}
                    }
                }
                if (!found) {
                    filteredList.add(table);
                }
            }
        }
		return filteredList;
	}

	public boolean isSkipRulePropertyPresent(IItemBean item) {
		String property = item.getStringProperty(CONFIG_STOP_CHILD_RULE_FIRE_NOT_INCLUDING_SELF);
		// "Not including self" skips the children but still lets this item's rules fire. It is
		// checked first, so when both properties are set it wins.
		if (property != null && ("true".equalsIgnoreCase(property) || "yes".equalsIgnoreCase(property))) {
			return true;
		}
		property = item.getStringProperty(CONFIG_STOP_CHILD_RULE_FIRE_INCLUDING_SELF);
		if (property != null && ("true".equalsIgnoreCase(property) || "yes".equalsIgnoreCase(property))) {
			this.bSkipRuleFireFlag = true;
			return true;
		}
		return false;
	}

	protected SortedRuleArrayList m_rulesList = new SortedRuleArrayList();
	protected int m_totalRuleCount = -1;
	protected int m_firedRuleCount = -1;
	protected String m_currency = null;
	protected String m_customerId = null;
	protected String m_enterpriseCode = null;
	protected String m_organizationCode = null;
	protected boolean m_hasErrors = false;
	protected boolean bSkipRuleFireFlag = false;
	protected String m_rootName = null;
	public static String CONFIG_STOP_CHILD_RULE_FIRE_INCLUDING_SELF = "CONFIG: ON UNSELECT SKIP CHILD RULE AND CURR RULE FIRING";
	public static String CONFIG_STOP_CHILD_RULE_FIRE_NOT_INCLUDING_SELF = "CONFIG: ON UNSELECT SKIP CHILD RULE FIRE BUT FIRE CURR RULE";

	private class FilterRulePhases
		implements IRuleFilter {

		private String m_phase = null;

		public FilterRulePhases(String phase) {
			m_phase = phase;
		}

		public boolean isRuleRunnable(IRule aRule) {
			boolean ret = true;
			if (aRule instanceof AbstractConfigRule) {
				AbstractConfigRule cr = (AbstractConfigRule)aRule;
				String rulePhase = cr.getFiringPhase();
				if (rulePhase != null && rulePhase.length() > 0) {
					// A rule with a phase is runnable only if the current phase is a substring of
					// it; for example, phase "pre" matches rule phase "pre,post". Rules with no
					// phase, or that are not AbstractConfigRule, always run.
					if (rulePhase.indexOf(m_phase) < 0) {
						ret = false;
					}
				}
			}
			return ret;
		}
	}
}
