package com.selnolia.api.context;

/**
 * The IApplicationContext interface provides a
 * generic way to access context data.
 */
public interface IApplicationContext {

    /* for methods/expressions that don't have access to the application
       context data. */
    public String adjustFileName(String fileName);

    /* this is how an object puts arbitrary DATA into the context */
    public Object getAttribute(String att);
    /**
     * Arbitrary per-context data, kept apart from session attributes.
     */
    public void setAttribute(String att, Object o);

    /* this provides access to the session data */
    public Object getSessionAttribute(String att);
    /**
     * Session-scoped data; implementations decide where it is stored.
     */
    public void setSessionAttribute(String att, Object o);

}
