package com.fenrano.fenrano.model.language;

/**
 * A language of the app: its code (an enums.Language name), its title in itself, and whether it
 * is the chosen one. Languages are equal when their codes are.
 */
public class Language {

    private final String title;

    private final String code;

    private boolean selected;

    public Language(String title, String code) {
        this.title = title;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && code.equals(((Language) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
