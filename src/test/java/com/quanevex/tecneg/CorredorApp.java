package com.quanevex.tecneg;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import servidor.Servidor;

/**
 * Runs a test in Robolectric with the backend and licence stand-ins (stubs/servidor) up. The stand-ins'
 * classes stay outside the sandbox, so every test class sees the same running servers; each test starts
 * with the stand-in's data reloaded and nothing posted, as a fresh device does.
 */
public class CorredorApp extends RobolectricTestRunner {

    public CorredorApp(Class<?> clase) throws InitializationError {
        super(clase);
        Servidor.arranca();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod metodo) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(metodo))
                .doNotAcquirePackage("servidor").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod metodo, Method metodoEnSandbox) throws Throwable {
        super.beforeTest(sandbox, metodo, metodoEnSandbox);
        Servidor.reinicia();
    }
}
