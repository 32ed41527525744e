// Stand-in for the maker's rma.util.rmaTokenizer: a string tokenizer that can return empty tokens between delimiters.
package rma.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Splits text at any of the delimiter characters. Unlike java.util.StringTokenizer, two delimiters
 * in a row give an empty token; with returnDelims the delimiters are tokens too.
 */
public class rmaTokenizer implements Enumeration<Object> {
    private final List<String> _tokens = new ArrayList<>();
    private int _next;

    public rmaTokenizer(String text, String delims) {
        this(text, delims, false);
    }

    public rmaTokenizer(String text, String delims, boolean returnDelims) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (delims.indexOf(c) >= 0) {
                _tokens.add(token.toString());
                token.setLength(0);
                if (returnDelims) {
                    _tokens.add(String.valueOf(c));
                }
            } else {
                token.append(c);
            }
        }
        if (token.length() > 0 || !text.isEmpty() && delims.indexOf(text.charAt(text.length() - 1)) >= 0) {
            _tokens.add(token.toString());
        }
    }

    public boolean hasMoreTokens() {
        return _next < _tokens.size();
    }

    public String nextToken() {
        if (!hasMoreTokens()) {
            throw new java.util.NoSuchElementException();
        }
        return _tokens.get(_next++);
    }

    public int countTokens() {
        return _tokens.size() - _next;
    }

    @Override
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    @Override
    public Object nextElement() {
        return nextToken();
    }
}
