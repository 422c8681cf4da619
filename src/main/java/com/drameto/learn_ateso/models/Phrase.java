/*
 * Carries one Ateso phrase with its translation; there are no setters, so values come from the
 * two-argument constructor, and the empty constructor leaves both null.
 */
package com.drameto.learn_ateso.models;

/**
 * A phrase search result: an Ateso phrase and its English translation.
 */
public class Phrase {

    private String ateso_phrase;
    private String translation;

    /** Makes an empty phrase. */
    public Phrase() {
    }

    /** Makes a phrase from the Ateso text and its translation. */
    public Phrase(String atesoPhrase, String translation) {
        // Both values are stored as given, without null checks.
        this.ateso_phrase = atesoPhrase;
        this.translation = translation;
    }

    /** Returns the Ateso phrase. */
    public String getAtesoPhrase() {
        return ateso_phrase;
    }

    /** Returns the phrase's English translation. */
    public String getTranslation() {
        return translation;
    }
}
