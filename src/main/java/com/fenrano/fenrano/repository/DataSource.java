package com.fenrano.fenrano.repository;

import com.fenrano.fenrano.repository.specification.Specification;

import java.util.List;

/**
 * A source of T picked by a Specification. A source that cannot store leaves the writing methods
 * doing nothing.
 */
public interface DataSource<T> {

    T get(Specification specification);

    List<T> getList(Specification specification);

    void remove(Specification specification);

    void addAll(List<T> items);

    /** Runs the change to stored objects where the source allows changes. */
    void update(Runnable change);

    void close();
}
