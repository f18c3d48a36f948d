package com.fenrano.fenrano.activity;

import a.a.a.a_2;
import a.a.b.g;

import com.fenrano.fenrano.services.MessageIntentBuilder;

/**
 * Makes a new MessageIntentBuilder on each a() or create() call; StartPageActivity reaches it only
 * through its delegate.
 */
final class ServiceFactory extends g implements a_2 {

    /**
     * Factory that creates the instance of notification router.
     */
    public static final ServiceFactory INSTANCE = new ServiceFactory();

    @Override
    public Object a() {
        return create();
    }

    public final MessageIntentBuilder create() {
        return new MessageIntentBuilder();
    }

    ServiceFactory() {
        super(0);
    }
}
