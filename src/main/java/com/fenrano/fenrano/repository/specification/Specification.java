package com.fenrano.fenrano.repository.specification;

/**
 * Says which items a DataSource should give; each source reads the kinds it knows.
 */
public interface Specification {
}
