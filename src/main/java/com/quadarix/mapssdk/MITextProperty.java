/*
 * A text value under a key and a language, kept in three plain fields that can be reassigned after
 * construction, with a toString that prints all three.
 */
package com.quadarix.mapssdk;

import androidx.annotation.Keep;

@Keep
final class MITextProperty
{
    String language;
    String key;
    String value;

    public MITextProperty(String language, String key, String value)
    {
        this.language = language;
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "MITextProperty{" +
                "language=" + language +
                ",key=" + key +
                ",value=" + value +
                '}';
    }
}
