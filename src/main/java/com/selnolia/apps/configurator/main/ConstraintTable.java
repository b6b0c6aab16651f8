package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A constraint table of the model (built by LoadConstraintTables from the "_constraint..."
 * properties of an item). The domain is a list of item full names; each row is a bit set over
 * the domain.
 * <ul>
 * <li>An exclusion row is a combination that may not be picked: when all its items are picked
 * the table is violated; when all but one are picked, the remaining one is constrained (a hint).</li>
 * <li>Inclusion rows are the combinations allowed: the picked items of the domain must all lie
 * in one row, else the table is violated; items outside every row that still fits the picks are
 * constrained.</li>
 * </ul>
 * A violation gives a message of the table's type and text on the item picked last in domain
 * order; resolution unpicks the items that conflict with the item the user chose.
 */
public class ConstraintTable
{
    protected String m_name;
    protected int m_messageType;
    protected String m_message;
    protected List m_domain;
    protected ArrayList m_inclusions;
    protected ArrayList m_exclusions;
    protected long m_startDate;
    protected long m_endDate;
    protected Timestamp m_evaluationTime = null;
    protected IModelBean m_model = null;
    protected ArrayList m_hints = new ArrayList();
    protected ArrayList m_messages = new ArrayList();

    public ConstraintTable(String name, int messageType, String message, List domain, ArrayList inclusions,
                           ArrayList exclusions, long startDate, long endDate)
    {
        m_name = name;
        m_messageType = messageType;
        m_message = message;
        // Null lists become empty so later loops need no null checks; non-null lists are kept as
        // given, so the caller's rows and domain are used directly.
        m_domain = domain == null ? new ArrayList() : domain;
        m_inclusions = inclusions == null ? new ArrayList() : inclusions;
        m_exclusions = exclusions == null ? new ArrayList() : exclusions;
        m_startDate = startDate;
        m_endDate = endDate;
    }

    public void setEvaluationTime(Timestamp time)
    {
        m_evaluationTime = time;
    }

    public void setModel(IModelBean model)
    {
        m_model = model;
    }

    public int getMessageType()
    {
        return m_messageType;
    }

    public long getStartDate()
    {
        return m_startDate;
    }

    public long getEndDate()
    {
        return m_endDate;
    }

    public ArrayList getHints()
    {
        return m_hints;
    }

    public ArrayList getMessages()
    {
        return m_messages;
    }

    /** The number of option classes (parents) the domain items belong to. */
    public int getDomainClasses()
    {
        Set parents = new HashSet();
        for (int i = 0; i < m_domain.size(); i++)
        {
            String n = (String)m_domain.get(i);
            int dot = n.lastIndexOf('.');
            // A name without a dot counts under one shared class, the empty string.
            parents.add(dot < 0 ? "" : n.substring(0, dot));
        }
        return parents.size();
    }

    /** Tables over the same domain with the same message can be evaluated as one. */
    public boolean isJoinable(ConstraintTable other)
    {
        // The domains must be equal in the same order, because row bits are positions in the
        // domain list. A null message matches only a null or "null" message.
        return other != this && m_domain.equals(other.m_domain) && m_messageType == other.m_messageType
               && String.valueOf(m_message).equals(String.valueOf(other.m_message));
    }

    /** Adds the rows of the other table that this one does not have yet. */
    public void join(ConstraintTable other)
    {
        // Rows are compared with BitSet.equals, so a duplicate row is not added twice. Added rows
        // are the other table's own BitSet objects.
        for (int i = 0; i < other.m_inclusions.size(); i++)
            if (!m_inclusions.contains(other.m_inclusions.get(i)))
                m_inclusions.add(other.m_inclusions.get(i));
        for (int i = 0; i < other.m_exclusions.size(); i++)
            if (!m_exclusions.contains(other.m_exclusions.get(i)))
                m_exclusions.add(other.m_exclusions.get(i));
    }

    protected BitSet selection(ArrayList picks)
    {
        // Bit i is set when domain item i is picked; picks outside the domain are ignored.
        BitSet ret = new BitSet(m_domain.size());
        for (int i = 0; i < m_domain.size(); i++)
            if (picks.contains(m_domain.get(i)))
                ret.set(i);
        return ret;
    }

    /**
     * True when every bit of inner is also set in outer; an empty inner always fits. Only a clone
     * is changed, so neither argument is modified.
     */
    protected static boolean contains(BitSet outer, BitSet inner)
    {
        BitSet rest = (BitSet)inner.clone();
        rest.andNot(outer);
        return rest.isEmpty();
    }

    protected String name(int i)
    {
        return (String)m_domain.get(i);
    }

    /**
     * Evaluates the table against the picked item names; fills the hints and messages and returns
     * the number of violations.
     */
    public int perform(ArrayList picks, IState state)
    {
        // New lists each call, so lists returned by an earlier call keep their contents.
        m_hints = new ArrayList();
        m_messages = new ArrayList();
        BitSet selected = selection(picks);
        int count = 0;
        boolean resolvable = m_messageType != 0;

        for (int r = 0; r < m_exclusions.size(); r++)
        {
            BitSet row = (BitSet)m_exclusions.get(r);
            // Skipped because an empty row would always count as fully picked.
            if (row.isEmpty())
                continue;
            BitSet missing = (BitSet)row.clone();
            missing.andNot(selected);
            // All items of the row are picked. The message goes on the row's highest-index item
            // and names its lowest. Example: row {1,3,4} fully picked puts the message on item 4,
            // naming item 1.
            if (missing.isEmpty())
            {
                count++;
                m_messages.add(new ItemReference(name(row.length() - 1), m_messageType, m_message, resolvable, name(row.nextSetBit(0))));
            }
            else if (missing.cardinality() == 1)
            {
                int i = missing.nextSetBit(0);
                m_hints.add(new ItemReference(name(i), m_messageType, m_message, resolvable, null));
            }
        }

        // With nothing picked, every row would fit, so no check is made and inclusions give no
        // hints.
        if (m_inclusions.size() > 0 && !selected.isEmpty())
        {
            BitSet allowed = new BitSet(m_domain.size());
            for (int r = 0; r < m_inclusions.size(); r++)
            {
                BitSet row = (BitSet)m_inclusions.get(r);
                // Allowed is the union of the rows holding every pick. Example: rows {0,1}, {0,2},
                // {3} with {0} picked allow {0,1,2}, so item 3 gets a hint.
                if (contains(row, selected))
                    allowed.or(row);
            }
            if (allowed.isEmpty())
            {
                count++;
                m_messages.add(new ItemReference(name(selected.length() - 1), m_messageType, m_message, resolvable,
                                                 name(selected.nextSetBit(0))));
            }
            else
            {
                for (int i = 0; i < m_domain.size(); i++)
                    if (!allowed.get(i) && !selected.get(i))
                        m_hints.add(new ItemReference(name(i), m_messageType, m_message, resolvable, null));
            }
        }
        if (count > 0 && state != null)
            state.log("  constraint " + m_name + " violated");
        return count;
    }

    /**
     * Resolves the violations in favour of itemName: the other picked items of a violated
     * exclusion row, or the picked items outside an inclusion row holding itemName, are unpicked.
     */
    public void resolve(ArrayList picks, String itemName, IState state)
    {
        int idx = m_domain.indexOf(itemName);
        // Nothing changes, and perform is not rerun, when itemName is outside the domain or no
        // model is set.
        if (idx < 0 || m_model == null)
            return;
        BitSet selected = selection(picks);
        BitSet drop = new BitSet(m_domain.size());
        for (int r = 0; r < m_exclusions.size(); r++)
        {
            BitSet row = (BitSet)m_exclusions.get(r);
            if (row.get(idx) && contains(selected, row))
                drop.or(row);
        }
        if (m_inclusions.size() > 0)
        {
            boolean fits = false;
            BitSet choice = null;
            // The scan stops at the first row that fits. Otherwise, choice is the first row
            // holding itemName.
            for (int r = 0; r < m_inclusions.size() && !fits; r++)
            {
                BitSet row = (BitSet)m_inclusions.get(r);
                fits = contains(row, selected);
                if (choice == null && row.get(idx))
                    choice = row;
            }
            // If no row holds itemName, inclusions unpick nothing.
            if (!fits && choice != null)
            {
                BitSet outside = (BitSet)selected.clone();
                outside.andNot(choice);
                drop.or(outside);
            }
        }
        // The item the user chose is never unpicked.
        drop.clear(idx);
        drop.and(selected);
        for (int i = drop.nextSetBit(0); i >= 0; i = drop.nextSetBit(i + 1))
        {
            IItemBean item = m_model.getChild(name(i));
            if (item != null)
            {
                item.setQuantity(0);
                item.setIsRulePick(false);
                item.setIsPickRemoved(true);
                if (state != null)
                    state.log("  constraint " + m_name + ": unpicked " + name(i) + " for " + itemName);
                ConfiguratorLogger.debug(getClass(), "resolved " + m_name + " by unpicking " + name(i));
            }
            // The caller's list is changed in place, even for names that have no item in the
            // model.
            picks.remove(name(i));
        }
        // Re-evaluates so the hints and messages match the reduced picks; the count is not
        // returned.
        perform(picks, state);
    }
}
