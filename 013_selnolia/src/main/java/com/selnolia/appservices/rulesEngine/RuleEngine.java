/*
 * Runs a list of rules against a shared IState and carries out the actions that fire. Rules first
 * pass through every registered IRuleFilter, and then through a start/end date window. Each
 * remaining rule is evaluated with the engine's function handlers. Any actions it returns are
 * performed on the state, in order. testRules evaluates rules against a clone of the state without
 * performing actions, and only reports whether any returned action is flagged as an error.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class RuleEngine implements IRuleEngine {
	/**
	 * Handlers are keyed by their function name, so adding a second handler with the same name
	 * replaces the first.
	 */
	private HashMap m_functions = new HashMap();
	private boolean m_verbose = false;
	private boolean m_haltOnExceptions = false;
	/**
	 * Captured once at construction, so every run without an explicit date uses this same instant,
	 * not the time of the call.
	 */
	private long m_now = System.currentTimeMillis();
	private ArrayList m_filterList = new ArrayList();

	public RuleEngine() {
	}

	public void setHaltOnExceptions(boolean h) {
		m_haltOnExceptions = h;
	}

	public boolean getHaltOnExceptions() {
		return m_haltOnExceptions;
	}

	public void setVerbose(boolean v) {
		m_verbose = v;
	}

	public boolean getVerbose() {
		return m_verbose;
	}

	private void clearRunFlag(ArrayList currentRules) {
		for (int i = 0; i < currentRules.size(); i++) {
			IRule aRule = (IRule) currentRules.get(i);
			aRule.setHasFired(false);
		}
	}

	/**
	 * Returns the input list itself when no filters exist. Otherwise it builds a new list holding
	 * only the rules that every filter accepts, stopping at the first filter that rejects a rule.
	 */
	private ArrayList filterRules(ArrayList rules) {
		ArrayList ret = null;
		if (m_filterList.size() > 0) {
			ret = new ArrayList();
			for (int i = 0; i < rules.size(); i++) {
				IRule aRule = (IRule) rules.get(i);
				boolean addit = true;
				for (int j = 0; j < m_filterList.size() && addit; j++) {
					IRuleFilter filter = (IRuleFilter) m_filterList.get(j);
					if (!filter.isRuleRunnable(aRule))
						addit = false;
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
	 * Delegates with the engine's halt flag, so a rule failure only propagates when halting is
	 * enabled.
	 */
	public IState runRules(IState currentState, ArrayList ruleset, Timestamp effectiveDate) {
		RuntimeException exceptionToThrow = null;
		try {
			currentState = runRules(currentState, ruleset, effectiveDate, m_haltOnExceptions);
		} catch (Throwable t) {
			// With halting off, the throwable is dropped and the state reference passed in is
			// returned.
			if (m_haltOnExceptions) {
				exceptionToThrow = new RuleEngineHaltedException(t);
			}
		}
		if (exceptionToThrow != null)
			throw exceptionToThrow;
		return currentState;
	}

	public IState runRules(IState currentState, ArrayList ruleset) {
		return runRules(currentState, ruleset, new Timestamp(this.m_now));
	}

	/**
	 * Runs the current set of rules once against the current state, skipping rules
	 * that are not effective on the given date.
	 *
	 * @param currentState IState the current state to compare with.
	 * @param ruleset ArrayList the set of rules to run.
	 * @param effectiveDate Timestamp the date to effectively run the rules on.
	 * @param bThrowExceptionOnError boolean will throw an exception on error.
	 * @return IState the new state after running all the rules.
	 */
	public IState runRules(IState currentState, ArrayList ruleset, Timestamp effectiveDate,
		boolean bThrowExceptionOnError) throws Exception {
		Long effectiveDateInMillis = null;
		Exception exceptionToThrow = null;
		// A null date falls back to the construction-time instant.
		if (effectiveDate != null) {
			effectiveDateInMillis = effectiveDate.getTime();
		} else {
			effectiveDateInMillis = m_now;
		}

		if (ConfiguratorLogger.isDebugEnabled(getClass())) {
			DateFormat simple = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z");
			ConfiguratorLogger.debug(getClass(),
				"Rules are getting evaluated as per Current Date : " + simple.format(new Date(m_now)));
		}

		// The loop stops early once the state requests a stop, or once an exception has been
		// recorded while bThrowExceptionOnError is set.
		ArrayList currentRules = filterRules(ruleset);
		currentState.setFunctionHandlers(m_functions);

		// run each of the rules...
		for (int i = 0; i < currentRules.size() && !currentState.getStopFiring() && (exceptionToThrow == null); i++) {
			IRule aRule = (IRule) currentRules.get(i);
			long start = 0;
			if (currentState.getLog() != null) {
				start = System.currentTimeMillis();
			}

			// The start date is inclusive and an end date of 0 means open-ended. For an effective
			// time of 1000 with a start of 500, an end of 0 runs the rule, while an end of 900
			// skips it.
			if (effectiveDateInMillis < aRule.getStartDate()
				|| (aRule.getEndDate() != 0 && effectiveDateInMillis > aRule.getEndDate())) {
				continue; // this rule doesn't apply.
			}
			currentState.setCurrentRule(aRule);

			ArrayList actions = null;

			aRule.setState(currentState);
			aRule.setFunctionHandlers(m_functions);

			try {
				actions = aRule.evaluate();
				if (ConfiguratorLogger.isDebugEnabled(getClass())) {
					ConfiguratorLogger.debug(getClass(), "Evaluating rule " + aRule.getRuleName());
					if (actions == null)
						ConfiguratorLogger.debug(getClass(), "Returned no actions.");
					else
						ConfiguratorLogger.debug(getClass(), "Returned actions.");
				}
				if (actions != null) {
					aRule.setHasFired(true);
					for (int j = 0; j < actions.size(); j++) {
						IAction action = (IAction) actions.get(j);

						// The error flag is raised on the state before the action runs, so the
						// action itself can see it.
						if (action.getIsError()) {
							currentState.setIsError(true);
						}

						action.perform(currentState);
					}
				} else {
					aRule.setHasFired(false);
				}
			} catch (Exception t) {
				// A failing rule's stack trace goes into the state's log. Later rules still run
				// unless the exception is being kept to rethrow.
				StringWriter mem = new StringWriter();
				PrintWriter pw = new PrintWriter(mem);
				t.printStackTrace(pw);
				pw.close();
				currentState.log(mem.toString());
				if (bThrowExceptionOnError)
					exceptionToThrow = t;
			}
			if (currentState.getLog() != null) {
				long diff = System.currentTimeMillis() - start;
				currentState.log("took " + diff + "ms.");
			}
		}
		// Cleared before any rethrow, so the state never keeps pointing at the last rule.
		currentState.setCurrentRule(null);
		if (exceptionToThrow != null)
			throw exceptionToThrow;
		return currentState;
	}

	/**
	 * Returns true as soon as any evaluated rule yields an action marked as an error. The actions
	 * are never performed, but each rule's fired flag is still updated.
	 */
	public boolean testRules(IState currentState, ArrayList currentRules) {
		// make copy of state
		boolean ret = false;
		// The rules evaluate against this clone, so changes made during evaluation do not reach
		// the caller's state.
		IState newState = (IState) currentState.clone();

		currentState.setFunctionHandlers(m_functions);

		// run each of the rules...
		for (int i = 0; i < currentRules.size() && !ret; i++) {
			IRule aRule = (IRule) currentRules.get(i);
			ArrayList actions = null;

			aRule.setState(newState);
			aRule.setFunctionHandlers(m_functions);
			actions = aRule.evaluate();

			if (actions != null) {
				aRule.setHasFired(true);
				for (int j = 0; j < actions.size() && !ret; j++) {
					IAction action = (IAction) actions.get(j);

					if (action.getIsError()) {
						ret = true;
					}
				}
			} else {
				aRule.setHasFired(false);
			}
		}
		return ret;
	}

	public Iterator getFunctionsIterator() {
		return m_functions.values().iterator();
	}

	public Iterator getFunctionNames() {
		return m_functions.keySet().iterator();
	}

	public void addFunctionHandler(IRuleFunctionHandler handler) {
		m_functions.put(handler.getFuncName(), handler);
	}

	public void setFunctionHandlers(HashMap functionHandlers) {
		// Merges into the existing map. Entries with matching names are overwritten and others are
		// kept.
		m_functions.putAll(functionHandlers);
	}

	/**
	 * Filters are consulted in the order they were added.
	 */
	public void addFilter(IRuleFilter f) {
		m_filterList.add(f);
	}

	public void removeFilter(IRuleFilter f) {
		m_filterList.remove(f);
	}

	public void clearFilters() {
		m_filterList.clear();
	}

}
