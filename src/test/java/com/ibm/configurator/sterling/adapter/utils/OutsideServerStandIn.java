package com.ibm.configurator.sterling.adapter.utils;

import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * Test set-up: compiles and starts the order-management stand-in of stubs/ in this JVM on a free
 * port, and points the shipped repository (organization DEFAULT) at it through the setting
 * outside.server.port. Started once per JVM, before the tenant properties of DEFAULT are first read
 * (they are cached). The repository is the copy under target/ the other tests use.
 */
public class OutsideServerStandIn {

    public static final String ORG = "DEFAULT";

    private static HttpServer s_server;

    public static synchronized void start() throws Exception {
        // Every test class calls start(); only the first call compiles, starts and copies.
        if (s_server != null) {
            return;
        }
        File classes = new File("target/stub-classes");
        classes.mkdirs();
        // A result of 0 means success. The null streams send compiler messages to the console.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.getPath(), "stubs/StandInServer.java");
        if (rc != 0) {
            throw new IllegalStateException("stubs/StandInServer.java does not compile");
        }
        // A separate loader over target/stub-classes, because StandInServer is not on the test
        // class path.
        ClassLoader loader = new URLClassLoader(new URL[] {classes.toURI().toURL()});
        s_server = (HttpServer) loader.loadClass("StandInServer").getMethod("start", int.class, String.class)
                .invoke(null, 0, "stubs/data.xml");
        // The server was started on port 0, so the port it actually bound is published here.
        System.setProperty("outside.server.port", String.valueOf(s_server.getAddress().getPort()));
        File repository = new File("target/test-repository");
        // If the repository path is already set, that repository is used as it is and nothing is
        // copied. Test resources are copied after the shipped repository, so files with the same
        // name come from the tests.
        if (System.getProperty("configurator.repository.path") == null) {
            FileUtils.deleteDirectory(repository);
            FileUtils.copyDirectory(new File("repository"), repository);
            FileUtils.copyDirectory(new File("src/test/resources/repository"), repository);
            System.setProperty("configurator.repository.path", repository.getAbsolutePath());
        }
        // Runs after both system properties are set, because the object map is built from that
        // repository.
        ConfiguratorInitManager.getInstance().initObjectMap();
    }
}
