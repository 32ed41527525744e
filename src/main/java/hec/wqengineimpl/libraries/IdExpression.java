package hec.wqengineimpl.libraries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The constituents a parameter or option applies to, as written in a parameter file: ids in braces,
 * where a comma means "or", "&" means "and", "!" means "not" and inner braces group. For example
 * {1} holds when constituent 1 is selected, {101 & !2} when 101 is and 2 is not, and {1, {3 & 4}}
 * when 1 is or both 3 and 4 are. Empty braces hold always.
 */
public class IdExpression
{
    private final String text;
    private final Node root;

    public IdExpression(String expression)
    {
        text = expression == null ? "" : expression.replaceAll("\\s+", "");
        Parser parser = new Parser(text);
        root = parser.parseOr();
        if (parser.pos < text.length())
        {
            throw new IllegalArgumentException("Unexpected '" + text.charAt(parser.pos) + "' in " + expression);
        }
    }

    /**
     * Whether the expression holds for the selected constituent ids.
     */
    public boolean test(List<Integer> constituentIds)
    {
        return root.test(constituentIds);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IdExpression && text.equals(((IdExpression) o).text);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(text);
    }

    @Override
    public String toString()
    {
        return text;
    }

    private interface Node
    {
        boolean test(List<Integer> ids);
    }

    /** Recursive descent: or-list of and-terms of (possibly negated) ids or braced groups. */
    private static final class Parser
    {
        private final String s;
        private int pos;

        Parser(String s)
        {
            this.s = s;
        }

        Node parseOr()
        {
            List<Node> terms = new ArrayList<>();
            if (pos < s.length() && s.charAt(pos) != '}')
            {
                terms.add(parseAnd());
                while (pos < s.length() && s.charAt(pos) == ',')
                {
                    pos++;
                    terms.add(parseAnd());
                }
            }
            return ids -> terms.isEmpty() || terms.stream().anyMatch(t -> t.test(ids));
        }

        private Node parseAnd()
        {
            List<Node> factors = new ArrayList<>(Collections.singletonList(parseFactor()));
            while (pos < s.length() && s.charAt(pos) == '&')
            {
                pos++;
                factors.add(parseFactor());
            }
            return ids -> factors.stream().allMatch(f -> f.test(ids));
        }

        private Node parseFactor()
        {
            if (pos < s.length() && s.charAt(pos) == '!')
            {
                pos++;
                Node negated = parseFactor();
                return ids -> !negated.test(ids);
            }
            if (pos < s.length() && s.charAt(pos) == '{')
            {
                pos++;
                Node group = parseOr();
                expect('}');
                return group;
            }
            int start = pos;
            while (pos < s.length() && Character.isDigit(s.charAt(pos)))
            {
                pos++;
            }
            if (start == pos)
            {
                throw new IllegalArgumentException("Expected an id at " + pos + " in " + s);
            }
            int id = Integer.parseInt(s.substring(start, pos));
            return ids -> ids.contains(id);
        }

        private void expect(char c)
        {
            if (pos >= s.length() || s.charAt(pos) != c)
            {
                throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in " + s);
            }
            pos++;
        }
    }
}
