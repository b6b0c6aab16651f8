package com.selnolia.api.apps.configurator;

/**
 * An option class: a container of option items (or nested option classes) shown as one control.
 */
public interface IOptionClassBean extends IItemContainerBean
{
    /** Name of the "UI: CONTROL" of this class. */
    public String getControlName();
    public String getCatalogOrgCode();
    public boolean getIsSingleSelect();
    /**
     * Overloads removeChild(IItemBean); an argument whose static type is IOptionItemBean selects
     * this one.
     */
    public void removeChild(IOptionItemBean child);
}
