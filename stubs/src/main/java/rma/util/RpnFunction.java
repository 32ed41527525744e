// Stand-in for the maker's rma.util.RpnFunction: arithmetic expressions turned to reverse Polish and evaluated.
package rma.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * An expression of numbers, arguments written "[ARG n]", + - * / ^, unary minus and parentheses.
 * algebraicToRpn gives the blank-separated reverse Polish form, with arguments as "ARGn" and unary
 * minus as "NEG"; calc evaluates it for argument values.
 */
public class RpnFunction {
    private final String[] _tokens;

    public RpnFunction(String rpn) {
        _tokens = rpn.trim().isEmpty() ? new String[0] : rpn.trim().split("\\s+");
    }

    private static int precedence(String op) {
        switch (op) {
            case "NEG": return 4;
            case "^": return 3;
            case "*": case "/": return 2;
            default: return 1;
        }
    }

    public static String algebraicToRpn(String expression) {
        List<String> out = new ArrayList<>();
        Deque<String> ops = new ArrayDeque<>();
        String s = expression.replaceAll("\\[\\s*ARG\\s*(\\d+)\\s*\\]", " ARG$1 ");
        int i = 0;
        boolean expectOperand = true;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c) || c == '.') {
                int j = i;
                while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.' || s.charAt(j) == 'E'
                        || s.charAt(j) == 'e' || (s.charAt(j) == '-' || s.charAt(j) == '+')
                        && (s.charAt(j - 1) == 'E' || s.charAt(j - 1) == 'e'))) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
                expectOperand = false;
            } else if (s.startsWith("ARG", i)) {
                int j = i + 3;
                while (j < s.length() && Character.isDigit(s.charAt(j))) {
                    j++;
                }
                out.add(s.substring(i, j));
                i = j;
                expectOperand = false;
            } else if (c == '(') {
                ops.push("(");
                i++;
                expectOperand = true;
            } else if (c == ')') {
                while (!ops.isEmpty() && !ops.peek().equals("(")) {
                    out.add(ops.pop());
                }
                if (!ops.isEmpty()) {
                    ops.pop();
                }
                i++;
                expectOperand = false;
            } else if ("+-*/^".indexOf(c) >= 0) {
                String op = expectOperand && c == '-' ? "NEG" : String.valueOf(c);
                if (!(expectOperand && c == '+')) {
                    boolean rightAssoc = op.equals("^") || op.equals("NEG");
                    while (!ops.isEmpty() && !ops.peek().equals("(") && (precedence(ops.peek()) > precedence(op)
                            || precedence(ops.peek()) == precedence(op) && !rightAssoc)) {
                        out.add(ops.pop());
                    }
                    ops.push(op);
                }
                i++;
                expectOperand = true;
            } else {
                throw new IllegalArgumentException("Unexpected '" + c + "' in " + expression);
            }
        }
        while (!ops.isEmpty()) {
            String op = ops.pop();
            if (!op.equals("(")) {
                out.add(op);
            }
        }
        return String.join(" ", out);
    }

    /** The value for the arguments; NEGATIVE_INFINITY when the expression cannot be evaluated. */
    public double calc(double[] args) {
        Deque<Double> stack = new ArrayDeque<>();
        try {
            for (String t : _tokens) {
                if (t.startsWith("ARG")) {
                    stack.push(args[Integer.parseInt(t.substring(3))]);
                } else if (t.equals("NEG")) {
                    stack.push(-stack.pop());
                } else if (t.length() == 1 && "+-*/^".contains(t)) {
                    double b = stack.pop();
                    double a = stack.pop();
                    switch (t) {
                        case "+": stack.push(a + b); break;
                        case "-": stack.push(a - b); break;
                        case "*": stack.push(a * b); break;
                        case "/": stack.push(a / b); break;
                        default: stack.push(Math.pow(a, b)); break;
                    }
                } else {
                    stack.push(Double.parseDouble(t));
                }
            }
            return stack.size() == 1 ? stack.pop() : Double.NEGATIVE_INFINITY;
        } catch (RuntimeException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }
}
