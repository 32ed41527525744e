// Stand-in for the maker's dBase file library (CodeBase): a dBase III (.dbf) data file, read into memory when opened and written when created.
package codebase;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class Data4jni {
    /**
     * The session is stored but never consulted by this stub, unlike CodeBase, where the session's
     * settings govern how files are opened and created.
     */
    private final Code4jni _codebase;
    private String _path;
    private final List<Field4info.Field> _fields = new ArrayList<>();
    private final List<Tag4info.Tag> _tags = new ArrayList<>();
    private final List<byte[]> _records = new ArrayList<>();
    private int _recordLength = 1;

    /** A data file not yet created. */
    public Data4jni(Code4jni codebase) {
        _codebase = codebase;
    }

    /** Opens the dBase file and reads its fields and records. */
    public Data4jni(Code4jni codebase, String path) throws IOException {
        _codebase = codebase;
        _path = path;
        File f = new File(path);
        if (!f.isFile()) {
            throw new Error4file("No such dBase file: " + path);
        }
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (b.limit() < 32) {
            throw new Error4unexpected("Not a dBase file: " + path, -1);
        }
        int count = b.getInt(4);
        int headerLength = b.getShort(8) & 0xffff;
        _recordLength = b.getShort(10) & 0xffff;
        for (int p = 32; p + 32 <= headerLength && b.get(p) != 0x0d; p += 32) {
            int n = 0;
            while (n < 11 && b.get(p + n) != 0) {
                n++;
            }
            String name = new String(b.array(), p, n, StandardCharsets.ISO_8859_1).trim();
            _fields.add(new Field4info.Field(name, (char) b.get(p + 11), b.get(p + 16) & 0xff, b.get(p + 17) & 0xff));
        }
        for (int r = 0; r < count; r++) {
            int p = headerLength + r * _recordLength;
            if (p + _recordLength > b.limit()) {
                break;
            }
            byte[] rec = new byte[_recordLength];
            System.arraycopy(b.array(), p, rec, 0, _recordLength);
            // Every record is copied into memory at open, whereas CodeBase reads a record only
            // when positioned to it.
            _records.add(rec);
        }
    }

    /** Creates (replacing) an empty dBase file with the fields; the tags are kept with this object. */
    public void create(String path, Field4info fields, Tag4info tags) throws IOException {
        if (fields == null || fields.fields.isEmpty()) {
            throw new Error4usage("A dBase file needs at least one field");
        }
        _path = path;
        _fields.clear();
        _fields.addAll(fields.fields);
        _tags.clear();
        if (tags != null) {
            _tags.addAll(tags.tags);
        }
        _records.clear();
        _recordLength = 1;
        for (Field4info.Field f : _fields) {
            _recordLength += f.length;
        }
        write();
    }

    private void write() throws IOException {
        int headerLength = 32 + 32 * _fields.size() + 1;
        ByteBuffer b = ByteBuffer.allocate(headerLength + _records.size() * _recordLength + 1)
                .order(ByteOrder.LITTLE_ENDIAN);
        LocalDate today = LocalDate.now();
        b.put(0, (byte) 0x03);
        b.put(1, (byte) (today.getYear() - 1900));
        b.put(2, (byte) today.getMonthValue());
        b.put(3, (byte) today.getDayOfMonth());
        b.putInt(4, _records.size());
        b.putShort(8, (short) headerLength);
        b.putShort(10, (short) _recordLength);
        int p = 32;
        for (Field4info.Field f : _fields) {
            byte[] name = f.name.getBytes(StandardCharsets.ISO_8859_1);
            for (int i = 0; i < Math.min(10, name.length); i++) {
                b.put(p + i, name[i]);
            }
            b.put(p + 11, (byte) f.type);
            b.put(p + 16, (byte) f.length);
            b.put(p + 17, (byte) f.decimals);
            p += 32;
        }
        b.put(p++, (byte) 0x0d);
        for (byte[] rec : _records) {
            for (int i = 0; i < rec.length; i++) {
                b.put(p + i, rec[i]);
            }
            p += _recordLength;
        }
        b.put(p, (byte) 0x1a);
        try {
            Files.write(new File(_path).toPath(), b.array());
        } catch (IOException e) {
            throw new Error4file("Cannot write " + _path + ": " + e.getMessage());
        }
    }

    /** The place of the named field, or -1. */
    int fieldIndex(String name) {
        for (int i = 0; i < _fields.size(); i++) {
            if (_fields.get(i).name.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
