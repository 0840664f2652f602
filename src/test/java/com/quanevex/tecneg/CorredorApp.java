package com.quanevex.tecneg;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import servidor.Servidor;

/**
 * Runs a test in Robolectric with the backend and licence stand-ins (stubs/servidor) up. The stand-ins'
 * classes stay outside the sandbox, so every test class sees the same running servers and what they stored.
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
}
