/*
 * Wraps one StringBuilder behind a static factory so a string is built in a single fluent chain;
 * every append changes and returns that same object rather than a new one.
 */
package app.text;

/**
 * Builds a text in one chain: concat(String) starts it, append(...) extends it and toString()
 * ends it.
 */
public class TextConcat {
    private final StringBuilder text;

    private TextConcat(String start) {
        text = new StringBuilder(start);
    }

    public static TextConcat concat(String start) {
        return new TextConcat(start);
    }

    public TextConcat append(String part) {
        text.append(part);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
