package com.selnolia.api.appservices.configuredItem;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Reads and writes the ConfiguratorBOM XML form of a bill of material, and compares two.
 */
public interface IConfiguredItem {
    public ILineItemContainer parse(String xml) throws ConfiguredItemException;
    public ILineItemContainer parse(YFCElement root) throws ConfiguredItemException;
    public String toXML(ILineItemContainer container, String aEncoding) throws ConfiguredItemException;
    /**
     * Unlike toXML, this takes no encoding argument.
     */
    public String toXMLElement(ILineItemContainer container) throws ConfiguredItemException;
    /**
     * InvalidConfigurationKeyException, a subclass of ConfiguredItemException, stands for source
     * and target of different models.
     */
    public IBomComparator buildComparison(ILineItemContainer source, ILineItemContainer target) throws ConfiguredItemException;
}
