package com.fenrano.fenrano.repository.specification.language;

import com.fenrano.fenrano.repository.specification.Specification;

/**
 * The language chosen in the preferences.
 */
public class SelectedLanguageQuery implements Specification {
}
