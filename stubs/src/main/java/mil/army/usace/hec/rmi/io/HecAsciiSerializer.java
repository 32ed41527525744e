// Stand-in for the maker's mil.army.usace.hec.rmi.io.HecAsciiSerializer: writes an object graph as indented-by-nesting text, field by field.
package mil.army.usace.hec.rmi.io;

import hec.io.AsciiSerializable;
import hec.io.Identifier;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

/**
 * Writes an object and everything it holds. The text, read back by HecAsciiDeserializer, is one
 * line per value:
 *
 * <pre>
 * class #id {            an object, then its fields "name=value", then "}"
 * class [                a collection or array, then its elements ("key", "value" pairs for a map), then "]"
 * "text"                 a string (\n, \", \\ escaped)
 * class(text)            a number, boolean, character, enum, date, duration, file, path, color or font
 * &#64;id                    an object written before
 * null
 * </pre>
 *
 * Static and transient fields are not written. An AsciiSerializable gives its field values through
 * getFieldObject, and an object with a setupForSerialization method has it called first. The path
 * of an Identifier in the workspace folder is written relative to it.
 */
public class HecAsciiSerializer
{
	private BufferedWriter _writer;
	private String _workspacePath;
	private RmiFileManager _fileManager;
	private DSSManager _dssFileManager;
	private final Map<Object, Integer> _written = new IdentityHashMap<>();

	public HecAsciiSerializer(BufferedWriter writer)
	{
		_writer = writer;
	}

	/** Writes to another writer, forgetting the objects written so far. */
	public void reset(BufferedWriter writer)
	{
		_writer = writer;
		_written.clear();
	}

	public void setWorkspacePath(String path)
	{
		_workspacePath = path == null ? null : path.replace('\\', '/');
	}

	public String getWorkspacePath()
	{
		return _workspacePath;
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

	/** Writes the object; false when it could not be written. */
	public boolean serializeObject(Object obj)
	{
		_written.clear();
		try
		{
			writeValue(null, obj);
			_writer.flush();
			return true;
		}
		catch (ReflectiveOperationException | IOException | RuntimeException e)
		{
			System.out.println("HecAsciiSerializer: failed to write " + (obj == null ? null : obj.getClass().getName()) + " " + e);
			return false;
		}
	}

	private void line(String name, String text) throws IOException
	{
		_writer.write(name == null ? text : name + "=" + text);
		_writer.newLine();
	}

	static String quote(String s)
	{
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
		{
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** The text of a simple value ("class(text)"), or null when the value is not simple. */
	static String simple(Object v)
	{
		Class<?> c = v.getClass();
		if (v instanceof Number || v instanceof Boolean || v instanceof Character)
		{
			return c.getName() + "(" + (v instanceof Character ? Integer.toString((Character) v) : v.toString()) + ")";
		}
		if (v instanceof Enum)
		{
			return ((Enum<?>) v).getDeclaringClass().getName() + "(" + ((Enum<?>) v).name() + ")";
		}
		if (v instanceof Date)
		{
			return c.getName() + "(" + ((Date) v).getTime() + ")";
		}
		if (v instanceof File)
		{
			return "java.io.File(" + ((File) v).getPath() + ")";
		}
		if (v instanceof java.nio.file.Path)
		{
			return "java.nio.file.Path(" + v + ")";
		}
		if (v instanceof Color)
		{
			return "java.awt.Color(" + ((Color) v).getRGB() + ")";
		}
		if (v instanceof Font)
		{
			Font f = (Font) v;
			return "java.awt.Font(" + f.getName() + "," + f.getStyle() + "," + f.getSize() + ")";
		}
		if (v instanceof Class)
		{
			return "java.lang.Class(" + ((Class<?>) v).getName() + ")";
		}
		if (v instanceof java.time.Duration)
		{
			return "java.time.Duration(" + v + ")";
		}
		return null;
	}

	private void writeValue(String name, Object v) throws IOException, ReflectiveOperationException
	{
		if (v == null)
		{
			line(name, "null");
			return;
		}
		if (v instanceof String)
		{
			line(name, quote((String) v));
			return;
		}
		String s = simple(v);
		if (s != null)
		{
			line(name, s);
			return;
		}
		Integer id = _written.get(v);
		if (id != null)
		{
			line(name, "@" + id);
			return;
		}
		Class<?> c = v.getClass();
		if (c.isArray())
		{
			_written.put(v, _written.size());
			line(name, c.getComponentType().getName() + "[] #" + _written.get(v) + " [");
			for (int i = 0; i < Array.getLength(v); i++)
			{
				writeValue(null, Array.get(v, i));
			}
			line(null, "]");
			return;
		}
		if (v instanceof Collection)
		{
			_written.put(v, _written.size());
			line(name, c.getName() + " #" + _written.get(v) + " [");
			for (Object o : new ArrayList<>((Collection<?>) v))
			{
				writeValue(null, o);
			}
			line(null, "]");
			return;
		}
		if (v instanceof Map)
		{
			_written.put(v, _written.size());
			line(name, c.getName() + " #" + _written.get(v) + " [");
			for (Map.Entry<?, ?> e : new ArrayList<>(((Map<?, ?>) v).entrySet()))
			{
				writeValue(null, e.getKey());
				writeValue(null, e.getValue());
			}
			line(null, "]");
			return;
		}
		_written.put(v, _written.size());
		callHook(v, "setupForSerialization");
		line(name, c.getName() + " #" + _written.get(v) + " {");
		for (Field f : fields(c))
		{
			Object fv = fieldValue(v, f);
			if (v instanceof Identifier && f.getName().equals("_path") && fv instanceof String)
			{
				fv = relative((String) fv);
			}
			if (f.getType().isPrimitive() && fv != null)
			{
				line(f.getName(), f.getType() == char.class ? Integer.toString((Character) fv) : fv.toString());
			}
			else
			{
				writeValue(f.getName(), fv);
			}
		}
		line(null, "}");
	}

	private String relative(String path)
	{
		String p = path.replace('\\', '/');
		if (_workspacePath != null && p.startsWith(_workspacePath + "/"))
		{
			return p.substring(_workspacePath.length() + 1);
		}
		return path;
	}

	/** The fields written for a class: from its topmost superclass down, neither static nor transient. */
	static List<Field> fields(Class<?> c)
	{
		List<Class<?>> chain = new ArrayList<>();
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
		{
			chain.add(0, k);
		}
		List<Field> fields = new ArrayList<>();
		for (Class<?> k : chain)
		{
			if (k.getName().startsWith("java.") || k.getName().startsWith("javax."))
			{
				continue;
			}
			for (Field f : k.getDeclaredFields())
			{
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic())
				{
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static Object fieldValue(Object obj, Field f) throws IllegalAccessException
	{
		if (obj instanceof AsciiSerializable)
		{
			Object v = ((AsciiSerializable) obj).getFieldObject(f);
			if (v != null || Modifier.isPrivate(f.getModifiers()))
			{
				return v;
			}
		}
		f.setAccessible(true);
		return f.get(obj);
	}

	static void callHook(Object obj, String name)
	{
		try
		{
			Method m = obj.getClass().getMethod(name);
			m.invoke(obj);
		}
		catch (NoSuchMethodException e)
		{
			// the class has no such hook
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			System.out.println("HecAsciiSerializer: " + name + " of " + obj.getClass().getName() + " failed: " + e);
		}
	}
}
