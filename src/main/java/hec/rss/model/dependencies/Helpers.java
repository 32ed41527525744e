/*
 * Static helpers for reading a Python syntax tree parsed by Jython. They turn a module or list
 * into statements, find a top-level function definition by name, and read a call's receiver name,
 * method name, arguments and assignment targets. Literal nodes are reduced to plain Java values
 * through unwrapValue. Each name-returning helper gives null when the node lacks the expected
 * shape, so callers compare results with Objects.equals instead of dereferencing them. The class
 * holds no state.
 */
package hec.rss.model.dependencies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.python.antlr.PythonTree;
import org.python.antlr.ast.Assign;
import org.python.antlr.ast.Attribute;
import org.python.antlr.ast.Call;
import org.python.antlr.ast.FunctionDef;
import org.python.antlr.ast.Module;
import org.python.antlr.ast.Name;
import org.python.antlr.ast.Num;
import org.python.antlr.ast.Str;
import org.python.antlr.runtime.tree.CommonTree;
import org.python.core.PyBoolean;
import org.python.core.PyFloat;
import org.python.core.PyInteger;
import org.python.core.PyLong;
import org.python.core.PyObject;
import org.python.core.PyString;

public class Helpers {

    private Helpers() {
    }

    /**
     * Returns the module body when the tree is a Module whose body is a List, or the tree itself
     * when it is already a List. Any other input gives null, including null itself, because
     * instanceof is false for null. The cast is unchecked, so elements are whatever nodes the
     * parser stored.
     */
    public static List<Object> asStatementList(PyObject ast) {
        List<Object> statements = null;
        if (ast instanceof Module) {
            Module module = (Module) ast;
            PyObject body = module.getBody();
            if (body instanceof List) {
                statements = (List<Object>) body;
            }
        } else if (ast instanceof List) {
            statements = (List<Object>) ast;
        }
        return statements;
    }

    /**
     * Searches only the given statements and not nested bodies, so a function defined inside a
     * class or another function is not found. Returns the first match in list order, or null when
     * the list is null or nothing matches.
     */
    public static FunctionDef findFunctionDef(String functionName, List<Object> statementList) {
        FunctionDef function = null;
        if (statementList != null) {
            Optional<FunctionDef> findFirst = statementList.stream()
                    .filter(FunctionDef.class::isInstance)
                    .map(FunctionDef.class::cast).filter(t -> isFunctionNamed(t, functionName))
                    .findFirst();
            function = findFirst.orElse(null);
        }
        return function;
    }

    /**
     * A null function gives a null name, so it matches only when funcName is also null.
     */
    public static boolean isFunctionNamed(FunctionDef function, String funcName) {
        String namedString = getFunctionName(function);
        return Objects.equals(namedString, funcName);
    }

    /**
     * For a call such as obj.method(x) the callee is an Attribute and the result is "method". For
     * a bare call such as f(x) the callee is a Name, and the result is null.
     */
    public static String getAttributeName(Call call) {
        String name = null;
        PyObject func = call.getFunc();
        if (func instanceof Attribute) {
            Attribute attribute = (Attribute) func;
            PyObject attr = attribute.getAttr();
            String attrStr = asString(attr);
            name = attrStr;
        }
        return name;
    }

    /**
     * Gives a string only for Str nodes and PyString values, which go through unwrapValue.
     * Numbers, booleans, other nodes and null all give null.
     */
    public static String asString(PyObject pystr) {
        String str = null;
        Object a = unwrapValue(pystr);
        if (a instanceof String) {
            str = (String) a;
        }
        return str;
    }

    public static boolean isAttributeNamed(Call call, String attribName) {
        String attributeName = getAttributeName(call);
        return Objects.equals(attribName, attributeName);
    }

    /**
     * A null collection gives false.
     */
    public static boolean isAttributeNamedIn(Call call, Collection<String> attribNames) {
        boolean named = false;
        String attributeName = getAttributeName(call);
        if (attribNames != null) {
            named = attribNames.contains(attributeName);
        }
        return named;
    }

    /**
     * For network.getTimeSeries(...) the receiver is "network". A chained receiver such as a.b.c()
     * has an Attribute rather than a Name as its value and gives null.
     */
    public static boolean isReceiverNamed(Call call, String receiverName) {
        String receiver = getReceiverName(call);
        return Objects.equals(receiverName, receiver);
    }

    /**
     * A null collection gives false without reading the call.
     */
    public static boolean isReceiverNamedIn(Call call, Collection<String> receiverName) {
        boolean named = false;
        if (receiverName != null) {
            String receiver = getReceiverName(call);
            named = receiverName.contains(receiver);
        }
        return named;
    }

    public static String getReceiverName(Call call) {
        String name = null;
        PyObject func = call.getFunc();
        if (func instanceof Attribute) {
            Attribute attribute = (Attribute) func;
            PyObject value = attribute.getValue();
            if (value instanceof Name) {
                Name name2 = (Name) value;
                PyObject attr = name2.getId();
                String attrStr = asString(attr);
                name = attrStr;
            }
        }
        return name;
    }

    /**
     * A null definition gives null instead of throwing.
     */
    public static String getFunctionName(FunctionDef functionDef) {
        String str = null;
        if (functionDef != null) {
            PyObject name = functionDef.getName();
            String fname = asString(name);
            str = fname;
        }
        return str;
    }

    /**
     * Adds one entry per positional argument, in order. A bare name becomes its identifier string,
     * and an attribute becomes dotted text. Anything else goes through unwrapValue, so literals
     * become boxed Java values, while calls and other expressions become null entries; the list
     * keeps one slot per argument either way. Keyword arguments are not read. The result is never
     * null and is empty for a null call or a non-list argument set.
     */
    public static List<Object> getArgumentValues(Call call) {
        List<Object> values = new ArrayList<>();
        if (call != null) {
            PyObject args = call.getArgs();
            if (args instanceof List) {
                List<Object> argValues = (List<Object>) args;
                for (Object obj : argValues) {
                    if (obj instanceof Name) {
                        Name name = (Name) obj;
                        String idStr = asString(name.getId());
                        values.add(idStr);
                    } else if (obj instanceof Attribute) {
                        Attribute attrib = (Attribute) obj;
                        final StringBuilder sb = new StringBuilder();
                        // The text starts from the node's toString, and ".attr" is appended only
                        // when the attribute name is non-empty. The dot is added only when
                        // something precedes it.
                        final CommonTree node = attrib.getNode();
                        if (node != null) {
                            sb.append(node.toString());
                        }
                        final PyObject attr = attrib.getAttr();

                        if (attr != null) {
                            final String str = attr.toString();
                            if (str != null && !str.isEmpty()) {
                                if (sb.length() > 0) {
                                    sb.append('.');
                                }
                                sb.append(str);
                            }
                        }
                        values.add(sb.toString());
                    } else {
                        Object value = unwrapValue(obj);
                        values.add(value);
                    }
                }
            }
        }
        return values;
    }

    /**
     * True only when the direct parent is an Assign, as in x = f(). A call nested deeper, as in x
     * = g(f()), gives false.
     */
    public static boolean isAssignedCall(Call call) {
        boolean t = false;
        if (call != null) {
            PythonTree parent = call.getParent();
            t = parent instanceof Assign;
        }
        return t;
    }

    /**
     * Collects the simple Name targets of the directly enclosing Assign, so a = b = f() gives [a,
     * b]. Tuple targets such as a, b = f() and attribute targets are not Name nodes and are
     * skipped. A call that is not assigned gives an empty list.
     */
    public static List<String> getAssignedNames(Call call) {
        List<String> strings = new ArrayList<>();
        Assign assing = getParentOfType(call, Assign.class);
        if (assing != null) {
            List<Object> targets = asObjectList(assing.getTargets());
            if (targets != null) {
                for (Object t : targets) {
                    if (t instanceof Name) {
                        Name name = (Name) t;
                        String string = asString(name.getId());
                        if (string != null) {
                            strings.add(string);
                        }
                    }
                }
            }
        }
        return strings;
    }

    /**
     * Checks only the immediate parent, not further ancestors. Because isAssignableFrom is used,
     * subclasses of type also match. A null node gives null.
     */
    public static <T> T getParentOfType(PythonTree call, Class<T> type) {
        T t = null;
        if (call != null) {
            PythonTree parent = call.getParent();
            if (parent != null && type.isAssignableFrom(parent.getClass())) {
                t = (T) parent;
            }
        }
        return t;
    }

    /**
     * Gives null when the object is not a List.
     */
    public static List<Object> asObjectList(PyObject pyobj) {
        List<Object> objs = null;
        if (pyobj instanceof List) {
            objs = (List<Object>) pyobj;
        }
        return objs;
    }

    /**
     * Works in two stages. Str and Num nodes are first replaced by the Python value they wrap,
     * then that value is converted to a Java value. PyBoolean is tested before PyInteger because
     * Jython's PyBoolean is a subclass of PyInteger and would otherwise come out as 0 or 1. Any
     * other type, including null, gives null.
     */
    public static Object unwrapValue(Object obj) {
        Object value = null;
        if (obj instanceof Str) {
            Str str = (Str) obj;
            obj = str.getS();
        }
        if (obj instanceof Num) {
            Num num = (Num) obj;
            obj = num.getN();
        }
        if (obj instanceof PyBoolean) {
            PyBoolean boolVal = (PyBoolean) obj;
            value = boolVal.getBooleanValue();
        } else if (obj instanceof PyInteger) {
            PyInteger integer = (PyInteger) obj;
            value = integer.getValue();
        } else if (obj instanceof PyString) {
            PyString pstr = (PyString) obj;
            value = pstr.toString();
        } else if (obj instanceof PyFloat) {
            PyFloat flt = (PyFloat) obj;
            value = flt.getValue();
        } else if (obj instanceof PyLong) {
            PyLong val = (PyLong) obj;
            value = val.getValue();
        }
        return value;
    }

    /**
     * Reads the arguments through getArgumentValues. A bare name argument, as in f(loc), therefore
     * also gives its identifier "loc", not only string literals. Numeric first arguments give
     * null.
     */
    public static String getFirstArgumentString(Call call) {
        String firstArgStr = null;
        if (call != null) {
            List<Object> args = getArgumentValues(call);
            if (args != null && !args.isEmpty()) {
                Object get = args.get(0);
                if (get instanceof String) {
                    firstArgStr = (String) get;
                }
            }
        }
        return firstArgStr;
    }
}
