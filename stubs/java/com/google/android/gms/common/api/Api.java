// Stand-in for Google Play services' Api (Play services is not on the host): names an API a client adds.
package com.google.android.gms.common.api;

/** O is the type of the options the API takes when added. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
