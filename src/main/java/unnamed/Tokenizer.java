package unnamed;

/** Hands out the pieces of a text between one delimiter, empty pieces included. */
public final class Tokenizer {
    private final String[] tokens;
    private int next;

    public Tokenizer(String text, String delimiter) {
        tokens = TextUtil.split(text, delimiter);
    }

    public boolean hasMoreTokens() {
        return next < tokens.length;
    }

    public String nextToken() {
        return tokens[next++];
    }
}
