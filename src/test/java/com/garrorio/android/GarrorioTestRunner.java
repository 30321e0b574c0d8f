package com.garrorio.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

import stubserver.Backend;

/**
 * Runs the app in Robolectric with the stand-in server (stubserver.Backend) up in the same JVM,
 * started once for all test classes. Apache's HTTP classes come from the JVM's class path rather
 * than the sandbox, which DefaultHttpClient over HTTPS needs; so do the server's classes, so that
 * tests read the one running server's state.
 */
public class GarrorioTestRunner extends RobolectricTestRunner {

    public GarrorioTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Backend.start();
    }

    /** The app's process ends with each test (AppHost.endProcess, in the test's sandbox), before Robolectric tears it down. */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(AppHost.class.getName()).getMethod("endProcess").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .doNotAcquirePackage("stubserver.")
                .build();
    }
}
