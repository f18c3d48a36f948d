package com.fenrano.fenrano.activity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.fenrano.fenrano.services.MessageIntentBuilder;

/**
 * Makes a new MessageIntentBuilder on each invoke() or create() call; StartPageActivity reaches it only
 * through its delegate.
 */
final class ServiceFactory extends Lambda implements Function0 {

    /**
     * Factory that creates the instance of notification router.
     */
    public static final ServiceFactory INSTANCE = new ServiceFactory();

    @Override
    public Object invoke() {
        return create();
    }

    public final MessageIntentBuilder create() {
        return new MessageIntentBuilder();
    }

    ServiceFactory() {
        super(0);
    }
}
