package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

/**
 * The rule state of one configuration run on a model.
 */
public interface IConfigState extends IState
{
    /**
     * The model this run configures; its definitions decide which entries getOutputProperties
     * returns.
     */
    public IModelBean getModel();
    public void setModel(IModelBean model);
    /** Copies of the state entries whose names are output properties of the model. */
    public ArrayList getOutputProperties();
}
