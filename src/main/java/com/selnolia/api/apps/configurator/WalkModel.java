package com.selnolia.api.apps.configurator;

import java.util.ArrayList;

/**
 * Depth-first walk over a model. For every item onItemEntry is called, then (unless it asked to
 * skip them) the children of a container item are walked, then onItemExit. A hook returns
 * CONTINUE (0), SKIP_CHILDREN (1) or STOP (2); STOP ends the walk. onFinishTraversal is called
 * once the walk is over.
 */
public abstract class WalkModel
{
	public final static int CONTINUE = 0;
	public final static int SKIP_CHILDREN = 1;
	public final static int STOP = 2;

	protected IModelBean m_root = null;
	/** containers from the root down to the parent of the item being visited */
	protected ArrayList m_parents = new ArrayList();

	public WalkModel(IModelBean model)
	{
		m_root = model;
	}

	public void doWalk() throws ConfiguratorException
	{
		// Clearing first means a second doWalk on the same object starts with no parents.
		m_parents.clear();
		if (m_root != null)
			walk(m_root);
		m_parents.clear();
		// Also called when a hook returned STOP, but not when a hook threw.
		onFinishTraversal();
	}

	/** Returns false when the walk has to stop. */
	protected boolean walk(IItemBean item) throws ConfiguratorException
	{
		int ret = onItemEntry(item);
		if (ret == STOP)
			return false;

		// With SKIP_CHILDREN the children are left out, but onItemExit is still called for the
		// item.
		if (ret == CONTINUE && item instanceof IPresItemContainerBean) {
			ArrayList children = ((IPresItemContainerBean)item).getChildren();
			if (children != null) {
				// Pushed after onItemEntry of this item, so getParent() there still gives its own
				// container.
				m_parents.add(item);
				try {
					// the list is copied, so a hook may add or remove children of this item
					ArrayList copy = new ArrayList(children);
					for (int i = 0; i < copy.size(); i++) {
						if (!walk((IItemBean)copy.get(i)))
							return false;
					}
				} finally {
					// Popped before onItemExit, so getParent() there again gives this item's
					// container.
					m_parents.remove(m_parents.size() - 1);
				}
			}
		}
		// Any return other than STOP, SKIP_CHILDREN included, lets the walk go on.
		return onItemExit(item) != STOP;
	}

	public int onItemEntry(IItemBean item) throws ConfiguratorException
	{
		return CONTINUE;
	}

	public int onItemExit(IItemBean item) throws ConfiguratorException
	{
		return CONTINUE;
	}

	public void onFinishTraversal() throws ConfiguratorException
	{
	}

	/** The model being walked. */
	public IItemBean getRoot()
	{
		return m_root;
	}

	/** The container of the item being visited (null for the root). */
	public IItemBean getParent()
	{
		if (m_parents.isEmpty())
			return null;
		return (IItemBean)m_parents.get(m_parents.size() - 1);
	}
}
