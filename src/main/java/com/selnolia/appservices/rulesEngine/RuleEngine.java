/*
 * Runs an ordered list of rules against a shared state object. The public entry points pick an
 * effective date, drop rules rejected by the registered filters, then evaluate each rule whose
 * date window covers that date and perform the actions it returns on the same state. The function
 * handler map and the filter list are engine fields kept across runs, so handlers and filters
 * added between runs affect later runs. A separate dry run evaluates rules against a clone of the
 * state and only reports whether any fired rule produced an error action.
 */
package com.selnolia.appservices.rulesEngine;

import com.selnolia.api.appservices.rulesEngine.IAction;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IRuleEngine;
import com.selnolia.api.appservices.rulesEngine.IRuleFilter;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.RuleEngineHaltedException;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Level;

public class RuleEngine implements IRuleEngine {
  /**
   * Handlers are keyed by their function name, so a later handler with the same name replaces an
   * earlier one. This map object itself is handed to the state and to each evaluated rule.
   */
  private HashMap m_functions = new HashMap();
  private boolean m_verbose = false;
  /**
   * The three-argument runRules passes this as the inner run's throw flag and also checks it to
   * decide whether a caught failure is rethrown.
   */
  private boolean m_haltOnExceptions = false;
  // currently added rule filters.
  private ArrayList m_filterList = new ArrayList();

  public void setHaltOnExceptions(boolean haltOnExceptions) {
    m_haltOnExceptions = haltOnExceptions;
  }

  public boolean getHaltOnExceptions() {
    return m_haltOnExceptions;
  }

  public void setVerbose(boolean verbose) {
    m_verbose = verbose;
  }

  public boolean getVerbose() {
    return m_verbose;
  }

  private void clearRunFlag(ArrayList currentRules) {
    for (int i = 0; i < currentRules.size(); i++) {
      IRule aRule = (IRule)currentRules.get(i);
      aRule.setHasFired(false);

    }
  }

  /**
   * we check to see if any filters are specified.
   * if none are specified, we pass the list straight back
   * otherwise, create a new list to return.
   * we then iterate over the list of run filters,
   * creating a boolean representing if the current
   * rule has passed the filters. If this flag is still true
   * at the end, we add it to the return list.
   */
  private ArrayList filterRules(ArrayList rules) {
    ArrayList ret = null;
    if (m_filterList.size() > 0) {
      ret = new ArrayList();
      for(int i =0;i<rules.size(); i++) {
        IRule aRule = (IRule) rules.get(i);
        boolean addit = true;
        // Checking stops at the first filter that rejects the rule, so later filters are not asked
        // about it.
        for(int j=0;j<m_filterList.size() && addit; j++) {
          IRuleFilter filter = (IRuleFilter)m_filterList.get(j);
          if (!filter.isRuleRunnable(aRule)) {
            addit = false;
          }
        }
        if (addit) {
          ret.add(aRule);
        }
      }
    } else {
      ret = rules;
    }
    return ret;
  }

  /**
   * Any Throwable from the full run is wrapped in RuleEngineHaltedException when halting is on,
   * and it is thrown only after the catch block. If the call throws and halting is off, the state
   * passed in is returned, since the assignment in the try never completed.
   */
  public IState runRules(IState currentState, ArrayList ruleset,
                           Timestamp effectiveDate) {
    RuntimeException exceptionToThrow = null;
    try {
      currentState = runRules(currentState,ruleset,effectiveDate,m_haltOnExceptions);
    } catch (Throwable t) {
      //to halt or not to halt that is the question:
      // when not halting, the exception is swallowed
      if (m_haltOnExceptions) {
        exceptionToThrow = new RuleEngineHaltedException(t);
      }
    }
    if (exceptionToThrow != null) {
      throw exceptionToThrow;
    }
    return currentState;
  }

  public IState runRules(IState currentState, ArrayList ruleset) {
    return runRules(currentState,ruleset,new Timestamp(System.currentTimeMillis()));
  }


  public IState runRules(IState currentState,
                         ArrayList ruleset,
                         Timestamp effectiveDate,
                         boolean bThrowExceptionOnError) throws Exception {
    // A null effective date falls back to the current time, so each rule's window is checked
    // against now.
    Long effectiveDateInMillis = null;
    Exception exceptionToThrow = null;
    if (effectiveDate != null) {
      effectiveDateInMillis = Long.valueOf(effectiveDate.getTime());
    } else {
      effectiveDateInMillis = Long.valueOf(System.currentTimeMillis());
    }
    ArrayList currentRules = filterRules(ruleset);
    // if we need state transfer for functions
    currentState.setFunctionHandlers(this.m_functions);

    // Rules are taken in list order; the loop ends early once the state reports getStopFiring or
    // once a failure has been recorded for rethrow.
    for (int i=0;i<currentRules.size() && !currentState.getStopFiring()  && exceptionToThrow==null; i++) {
      IRule aRule = (IRule)currentRules.get(i);
      long start=0;
      if (ConfiguratorLogger.isLoggingEnabled(this.getClass(),Level.DEBUG)) {
        start = System.currentTimeMillis();
      }
      // Both ends are inclusive and an end date of 0 means open-ended. Example: start 1000 with
      // end 0 runs for any date of 1000 or later, while start 1000 with end 5000 is skipped for
      // date 6000.
      if ((effectiveDateInMillis.longValue() >= aRule.getStartDate()) &&
          ((aRule.getEndDate() == 0) ||
           (effectiveDateInMillis.longValue() <= aRule.getEndDate()))
          ) {
        // The state records the active rule while it and its actions run; after the loop it is
        // reset to null, including when a failure is about to be rethrown.
        currentState.setCurrentRule(aRule);
        ArrayList actions = null;
        aRule.setState(currentState);
        aRule.setFunctionHandlers(this.m_functions);
        try {
          actions = aRule.evaluate();
          if (ConfiguratorLogger.isDebugEnabled(this.getClass()) ) {
            ConfiguratorLogger.debug(this.getClass(), "Evaluating rule "+aRule.getRuleName());
            if (actions == null ) {
              ConfiguratorLogger.debug(this.getClass(), "Returned no actions.");
            } else {
              ConfiguratorLogger.debug(this.getClass(), "Returned actions.");
            }
          }
          // A non-null action list counts as firing even when it is empty; only null marks the
          // rule as not fired.
          if (actions !=null) {
            aRule.setHasFired(true);
            for (int j=0;j<actions.size();j++) {
              IAction action = (IAction)actions.get(j);
              // The error flag is set before the action runs and is not cleared here, so one error
              // action leaves the state in error for the rest of the run.
              if (action.getIsError()) {
                currentState.setIsError(true);
              }
              action.perform(currentState);
            }
          } else {
            aRule.setHasFired(false);
          }
        } catch (Exception t) {
          StringWriter mem = new StringWriter();
          PrintWriter pw = new PrintWriter(mem);
          t.printStackTrace(pw);
          pw.close();
          currentState.log(mem.toString());
          if (bThrowExceptionOnError) {
            exceptionToThrow = t;
          }
        }
        // start is only set when debug logging was enabled at the top of this iteration, so the
        // timing line is written only under the same check.
        if (ConfiguratorLogger.isLoggingEnabled(this.getClass(),Level.DEBUG)
            &&
            currentState.getLog()!=null) {
          long diff = System.currentTimeMillis()-start;
          currentState.log("took "+diff+"ms.");
        }
      }
    }
    currentState.setCurrentRule(null);
    if (exceptionToThrow!=null) {
      throw exceptionToThrow;
    } else {
      return currentState;
    }
  }

  /* Tests whether the rules would cause an error against a clone of the
     current state. Stops as soon as a fired rule yields an error action,
     otherwise continues until the end of the rule list.

     returns false if all rules cause no errs,true otherwise
   */
  public boolean testRules(IState currentState, ArrayList currentRules) {
    boolean ret = false;
    // Rules are evaluated against the clone, and their actions are only checked for the error
    // flag; perform is never called on them.
    IState newState = (IState)currentState.clone();
    currentState.setFunctionHandlers(this.m_functions);

    // Both loops stop as soon as ret becomes true, so rules after the first error action are not
    // evaluated. No filters or date windows are applied in this pass.
    for (int i = 0; i < currentRules.size() && !ret; i++) {
      IRule aRule = (IRule) currentRules.get(i);
      ArrayList actions = null;
      aRule.setState(newState);
      aRule.setFunctionHandlers(this.m_functions);
      actions = aRule.evaluate();
      if (actions != null) {
        // Firing flags are set on the shared rule objects, so a test pass leaves them marked just
        // as a real run would.
        aRule.setHasFired(true);
        for (int j = 0; j < actions.size() && !ret; j++) {
          IAction action = (IAction) actions.get(j);
          if (action.getIsError()) {
            ret = true;
          }
        }
      }
      else {
        aRule.setHasFired(false);
      }
    }
    return ret;
  }

  public Iterator getFunctionsIterator() {
    return this.m_functions.values().iterator();
  }

  public Iterator getFunctionNames() {
    return m_functions.keySet().iterator();
  }

  public void addFunctionHandler(IRuleFunctionHandler handler) {
    m_functions.put(handler.getFuncName(), handler);
  }

  //Adds the specified functions to the rule engine
  @SuppressWarnings("unchecked")
  public void setFunctionHandlers(HashMap functionHandlers) {
    // Entries are copied into the existing map rather than replacing it, so earlier handlers stay
    // unless a name collides.
    m_functions.putAll(functionHandlers);
  }

  public void addFilter(IRuleFilter filter) {
    m_filterList.add(filter);
  }

  public void removeFilter(IRuleFilter filter) {
    // Only the first entry equal to the given filter is removed.
    m_filterList.remove(filter);
  }

  public void clearFilters() {
    m_filterList.clear();
  }
}
