package com.fenrano.fenrano.activity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.fenrano.fenrano.services.MessageIntentBuilder;

/**
 * Makes a new MessageIntentBuilder on each invoke() or create() call; StartPageActivity reaches it only
 * through its delegate.
 */
final class NotificationRouterFactory extends Lambda implements Function0 {

    /**
     * Factory that creates the instance of notification router.
     */
    public static final NotificationRouterFactory INSTANCE = new NotificationRouterFactory();

    @Override
    public Object invoke() {
        return create();
    }

    public final MessageIntentBuilder create() {
        return new MessageIntentBuilder();
    }

    NotificationRouterFactory() {
        super(0);
    }
}
