package com.selnolia.api.initialization;

import javax.servlet.ServletConfig;

  /**
   * The interface of the initialization strategy.
   * Derived class must implement this init()method.
   */
  public interface InitStrategy {
    /**
     * Initializes the derived class.
     *
     * @param config a reference to the ServletConfig
     * @exception Exception
     */
    public void init(ServletConfig config) throws Exception;
  }
