/*
 * A language id and name with its list of translations, all filled through setters by a separate
 * deserializer. The list is stored and returned as the same reference and is null until set.
 */
package nl.bririlio.fashionchick.model;

import java.util.List;

/**
 * A language with its dictionary (LanguageDeserializer).
 */
public class Language {

    private String id;
    private String name;
    private List<Translation> translations;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Translation> getTranslations() {
        return translations;
    }

    public void setTranslations(List<Translation> translations) {
        this.translations = translations;
    }
}
