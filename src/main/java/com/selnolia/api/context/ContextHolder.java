package com.selnolia.api.context;

/**
 * Static class to hold thread-based {@link IApplicationContext} objects. Once a
 * context is <strong>set</strong> for a thread it is available anywhere in
 * that thread until it is cleared.
 * 
 * <br><br>
 * <strong>It is important that the context data is released</strong>
 * after the processing ends in order to avoid memory leaks. Always call
 * {@link #clear()} at the end of a thread.
 * 
 */
public class ContextHolder {

    /**
     * One context per thread; pooled threads keep a stale context until clear() is called.
     */
    protected static ThreadLocal<IApplicationContext> m_contextHolder = new ThreadLocal<IApplicationContext>();

    /**
     * Sets the {@link IApplicationContext} data to this thread.
     * 
     * @param val
     *            The new context value
     */
    public static void set(IApplicationContext val) {
        m_contextHolder.set(val);
    }

    /**
     * Gets the context value
     * 
     * @return The context value
     */
    public static IApplicationContext get() {
        return m_contextHolder.get();
    }

    /**
     * Clears the context data from this thread.  Always call this method at the 
     * end of a thread.
     */
    public static void clear() {
        // remove() is used rather than set(null), so the thread's map entry is dropped.
        m_contextHolder.remove();
    }
}
