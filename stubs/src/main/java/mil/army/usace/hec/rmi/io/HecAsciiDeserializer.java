// Stand-in for the maker's mil.army.usace.hec.rmi.io.HecAsciiDeserializer: reads back what HecAsciiSerializer writes.
package mil.army.usace.hec.rmi.io;

import hec.io.AsciiSerializable;
import hec.io.Identifier;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

/**
 * Reads the text HecAsciiSerializer writes into a given object (deserializeObject), making the
 * objects it holds. Class names can be mapped to others (addClassMapping) for text written by
 * older versions; fields the class no longer has are skipped. An AsciiSerializable sets its fields
 * through setFieldObject, and an object with a cleanupFromDeSerialization method has it called once
 * read. Relative Identifier paths are made absolute in the workspace folder.
 */
public class HecAsciiDeserializer
{
	private BufferedReader _reader;
	private String _workspacePath;
	private RmiFileManager _fileManager;
	private DSSManager _dssFileManager;
	private final Map<String, String> _classMappings = new HashMap<>();
	private final Map<Integer, Object> _read = new HashMap<>();
	private final List<Object> _cleanup = new ArrayList<>();

	public HecAsciiDeserializer(BufferedReader reader)
	{
		_reader = reader;
	}

	public void reset(BufferedReader reader)
	{
		_reader = reader;
		_read.clear();
	}

	/** Reads objects stored under class oldName as class newName. */
	public void addClassMapping(String oldName, String newName)
	{
		_classMappings.put(oldName, newName);
	}

	public void setWorkspacePath(String path)
	{
		_workspacePath = path == null ? null : path.replace('\\', '/');
	}

	public void setFileManager(RmiFileManager fileManager)
	{
		_fileManager = fileManager;
	}

	public RmiFileManager getFileManager()
	{
		return _fileManager;
	}

	public void setDssFileManager(DSSManager dssFileManager)
	{
		_dssFileManager = dssFileManager;
	}

	public DSSManager getDssFileManager()
	{
		return _dssFileManager;
	}

	/**
	 * Reads the next object of the text into target (its fields, or its elements for a collection
	 * or map).
	 *
	 * @return false when the text could not be read into it
	 */
	public boolean deserializeObject(Object target)
	{
		_read.clear();
		_cleanup.clear();
		String line;
		try
		{
			// lines before the first object (a file's own heading, such as "System Name=...") are skipped
			do
			{
				line = nextLine();
			}
			while (line != null && !(line.endsWith("{") || line.endsWith("[")));
		}
		catch (IOException e)
		{
			System.out.println("HecAsciiDeserializer: failed to read " + e);
			return false;
		}
		if (line == null || target == null)
		{
			return false;
		}
		try
		{
			Header h = header(line);
			if (h == null)
			{
				return false;
			}
			if (h.id >= 0)
			{
				_read.put(h.id, target);
			}
			fill(target, h);
			for (int i = _cleanup.size() - 1; i >= 0; i--)
			{
				HecAsciiSerializer.callHook(_cleanup.get(i), "cleanupFromDeSerialization");
			}
			return true;
		}
		catch (ReflectiveOperationException | IOException | RuntimeException e)
		{
			System.out.println("HecAsciiDeserializer: failed to read " + target.getClass().getName() + " " + e);
			return false;
		}
	}

	private String nextLine() throws IOException
	{
		String line;
		do
		{
			line = _reader.readLine();
		}
		while (line != null && line.trim().isEmpty());
		return line == null ? null : line.trim();
	}

	/** The start of an object, collection or array: "class #id {" or "class #id [". */
	private static class Header
	{
		String className;
		int id = -1;
		boolean object;
	}

	private Header header(String text)
	{
		if (!(text.endsWith("{") || text.endsWith("[")))
		{
			return null;
		}
		Header h = new Header();
		h.object = text.endsWith("{");
		String[] parts = text.substring(0, text.length() - 1).trim().split("\\s+");
		h.className = map(parts[0]);
		if (parts.length > 1 && parts[1].startsWith("#"))
		{
			h.id = Integer.parseInt(parts[1].substring(1));
		}
		return h;
	}

	private String map(String className)
	{
		String mapped = _classMappings.get(className);
		return mapped != null ? mapped : className;
	}

	@SuppressWarnings("unchecked")
	private void fill(Object target, Header h) throws IOException, ReflectiveOperationException
	{
		if (!h.object)
		{
			if (target instanceof Map)
			{
				Map<Object, Object> m = (Map<Object, Object>) target;
				String line;
				while ((line = nextLine()) != null && !line.equals("]"))
				{
					Object key = value(line, Object.class);
					m.put(key, value(nextLine(), Object.class));
				}
			}
			else
			{
				Collection<Object> c = (Collection<Object>) target;
				String line;
				while ((line = nextLine()) != null && !line.equals("]"))
				{
					c.add(value(line, Object.class));
				}
			}
			return;
		}
		List<Field> fields = HecAsciiSerializer.fields(target.getClass());
		String line;
		while ((line = nextLine()) != null && !line.equals("}"))
		{
			int eq = line.indexOf('=');
			if (eq < 0)
			{
				continue;
			}
			String name = line.substring(0, eq);
			String text = line.substring(eq + 1);
			Field f = field(fields, name);
			Object v = value(text, f == null ? Object.class : f.getType());
			if (f == null)
			{
				continue;
			}
			if (target instanceof Identifier && name.equals("_path") && v instanceof String)
			{
				v = absolute((String) v);
			}
			set(target, f, v);
		}
		_cleanup.add(target);
	}

	private static Field field(List<Field> fields, String name)
	{
		Field found = null;
		for (Field f : fields)
		{
			if (f.getName().equals(name))
			{
				found = f;
			}
		}
		return found;
	}

	private static void set(Object target, Field f, Object v) throws IllegalAccessException
	{
		if (v == null && f.getType().isPrimitive())
		{
			return;
		}
		v = convert(v, f.getType());
		if (target instanceof AsciiSerializable && ((AsciiSerializable) target).setFieldObject(f, v))
		{
			return;
		}
		if (Modifier.isFinal(f.getModifiers()))
		{
			return;
		}
		f.setAccessible(true);
		if (v == null || wrap(f.getType()).isInstance(v))
		{
			f.set(target, v);
		}
	}

	private String absolute(String path)
	{
		if (_workspacePath == null || path.isEmpty() || new File(path).isAbsolute() || path.startsWith("/"))
		{
			return path;
		}
		return _workspacePath + "/" + path;
	}

	/** Reads the value of text (and of the lines after it, for an object or collection). */
	private Object value(String text, Class<?> type) throws IOException, ReflectiveOperationException
	{
		if (text == null || text.equals("null"))
		{
			return null;
		}
		if (text.startsWith("\""))
		{
			return unquote(text);
		}
		if (text.startsWith("@"))
		{
			return _read.get(Integer.parseInt(text.substring(1)));
		}
		if (text.endsWith("{") || text.endsWith("["))
		{
			Header h = header(text);
			Object obj;
			if (h.className.endsWith("[]"))
			{
				List<Object> items = new ArrayList<>();
				String line;
				while ((line = nextLine()) != null && !line.equals("]"))
				{
					items.add(value(line, Object.class));
				}
				Class<?> comp = classFor(h.className.substring(0, h.className.length() - 2));
				obj = Array.newInstance(comp, items.size());
				for (int i = 0; i < items.size(); i++)
				{
					Object item = convert(items.get(i), comp);
					if (item != null || !comp.isPrimitive())
					{
						Array.set(obj, i, item);
					}
				}
				if (h.id >= 0)
				{
					_read.put(h.id, obj);
				}
				return obj;
			}
			obj = newInstance(Class.forName(h.className));
			if (h.id >= 0)
			{
				_read.put(h.id, obj);
			}
			fill(obj, h);
			return obj;
		}
		int paren = text.indexOf('(');
		if (paren > 0 && text.endsWith(")"))
		{
			return simple(map(text.substring(0, paren)), text.substring(paren + 1, text.length() - 1));
		}
		return primitive(text, type);
	}

	private static Class<?> classFor(String name) throws ClassNotFoundException
	{
		switch (name)
		{
			case "int": return int.class;
			case "long": return long.class;
			case "double": return double.class;
			case "float": return float.class;
			case "short": return short.class;
			case "byte": return byte.class;
			case "char": return char.class;
			case "boolean": return boolean.class;
			default: return Class.forName(name);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object simple(String className, String text) throws ClassNotFoundException
	{
		switch (className)
		{
			case "java.lang.Integer": return Integer.valueOf(text);
			case "java.lang.Long": return Long.valueOf(text);
			case "java.lang.Double": return Double.valueOf(text);
			case "java.lang.Float": return Float.valueOf(text);
			case "java.lang.Short": return Short.valueOf(text);
			case "java.lang.Byte": return Byte.valueOf(text);
			case "java.lang.Boolean": return Boolean.valueOf(text);
			case "java.lang.Character": return (char) Integer.parseInt(text);
			case "java.math.BigDecimal": return new java.math.BigDecimal(text);
			case "java.math.BigInteger": return new java.math.BigInteger(text);
			case "java.io.File": return new File(text);
			case "java.nio.file.Path": return java.nio.file.Paths.get(text);
			case "java.awt.Color": return new Color(Integer.parseInt(text), true);
			case "java.lang.Class": return Class.forName(text);
			case "java.time.Duration": return java.time.Duration.parse(text);
			case "java.awt.Font":
				String[] p = text.split(",");
				return new Font(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			default:
				Class<?> c = Class.forName(className);
				if (c.isEnum())
				{
					return Enum.valueOf((Class<Enum>) c, text);
				}
				if (Date.class.isAssignableFrom(c))
				{
					return new Date(Long.parseLong(text));
				}
				return null;
		}
	}

	private static Object primitive(String text, Class<?> type)
	{
		if (type == int.class || type == Integer.class) return Integer.valueOf(text);
		if (type == long.class || type == Long.class) return Long.valueOf(text);
		if (type == double.class || type == Double.class) return Double.valueOf(text);
		if (type == float.class || type == Float.class) return Float.valueOf(text);
		if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(text);
		if (type == short.class || type == Short.class) return Short.valueOf(text);
		if (type == byte.class || type == Byte.class) return Byte.valueOf(text);
		if (type == char.class || type == Character.class) return (char) Integer.parseInt(text);
		return text;
	}

	/** Numbers are read back in the type of the field or array they go in. */
	private static Object convert(Object v, Class<?> type)
	{
		if (!(v instanceof Number))
		{
			return v;
		}
		Number n = (Number) v;
		Class<?> t = wrap(type);
		if (t == Integer.class) return n.intValue();
		if (t == Long.class) return n.longValue();
		if (t == Double.class) return n.doubleValue();
		if (t == Float.class) return n.floatValue();
		if (t == Short.class) return n.shortValue();
		if (t == Byte.class) return n.byteValue();
		return v;
	}

	private static Class<?> wrap(Class<?> c)
	{
		if (!c.isPrimitive()) return c;
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == double.class) return Double.class;
		if (c == float.class) return Float.class;
		if (c == boolean.class) return Boolean.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		return Character.class;
	}

	private static String unquote(String text)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < text.length() - 1; i++)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() - 1)
			{
				char n = text.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** A new object of the class: through its no-argument constructor, else made bare as Java serialization does. */
	private static Object newInstance(Class<?> c) throws ReflectiveOperationException
	{
		try
		{
			Constructor<?> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		}
		catch (NoSuchMethodException e)
		{
			Constructor<?> ctor = sun.reflect.ReflectionFactory.getReflectionFactory()
					.newConstructorForSerialization(c, Object.class.getDeclaredConstructor());
			return ctor.newInstance();
		}
	}
}
