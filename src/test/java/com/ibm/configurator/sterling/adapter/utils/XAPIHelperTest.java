package com.ibm.configurator.sterling.adapter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.BeforeClass;
import org.junit.Test;

public class XAPIHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OutsideServerStandIn.start();
    }

    /** The auth type set for a call applies to that call only, not to the next one. */
    @Test
    public void authTypeAppliesToOneCall() throws Exception {
        // The port is the one OutsideServerStandIn.start published.
        String url = "http://localhost:" + System.getProperty("outside.server.port") + "/api";
        XAPIHelper.setAuthType("jwt", null);
        // as JWT the password is taken for a private key, which it is not
        assertThrows(Exception.class, () -> XAPIHelper.invokeAPI(url, "getCurrencyList", "<Currency/>", null, null, "admin", "password"));
        // The same call without a new setAuthType succeeds, which shows the JWT setting was
        // dropped after one call.
        assertEquals("CurrencyList", XAPIHelper.invokeAPI(url, "getCurrencyList", "<Currency/>", null, null, "admin", "password")
                .getDocumentElement().getTagName());
    }
}
