// Stand-in for the maker's map library: an ESRI shape file (.shp shapes with the .dbf attribute table) read into memory.
package hec.map.aishape;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hec.geometry.WorldPt;
import hec.map.MapIdentifier;
import hec.map.MapObject;
import hec.map.WorldLine;
import hec.map.WorldRect;

public class AiShapeMap extends MapObject {
    private Object _fileOpener;
    private final List<AiShapeObject> _shapes = new ArrayList<>();
    private final List<AiShapeFieldDescriptor> _fields = new ArrayList<>();
    private final List<Attribute> _attributes = new ArrayList<>();

    /** What opens the map's files for the workspace (the files are read from the local file system here). */
    public void setFileOpener(Object opener) {
        _fileOpener = opener;
    }

    public List<AiShapeObject> getShapes() {
        return Collections.unmodifiableList(_shapes);
    }

    public List<AiShapeFieldDescriptor> getFieldDescriptors() {
        return Collections.unmodifiableList(_fields);
    }

    /** The attribute rows, in shape order. */
    public List<Attribute> getAttributes() {
        return Collections.unmodifiableList(_attributes);
    }

    /** Reads the .shp file named by the map identifier and its .dbf table, when there is one. */
    @Override
    public void load() throws IOException {
        unload();
        MapIdentifier id = getMapIdentifier();
        if (id == null || id.getPath() == null) {
            throw new IOException("No shape file given");
        }
        File shp = new File(id.getPath());
        if (!shp.getName().toLowerCase().endsWith(".shp") && new File(id.getPath() + ".shp").isFile()) {
            shp = new File(id.getPath() + ".shp");
        }
        if (!shp.isFile()) {
            throw new IOException("Shape file not found: " + shp);
        }
        readShapes(ByteBuffer.wrap(Files.readAllBytes(shp.toPath())));
        String base = shp.getPath().substring(0, shp.getPath().length() - 4);
        File dbf = new File(base + ".dbf");
        if (!dbf.isFile()) {
            dbf = new File(base + ".DBF");
        }
        if (dbf.isFile()) {
            readTable(ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())));
            for (int i = 0; i < _shapes.size() && i < _attributes.size(); i++) {
                _shapes.get(i)._attribute = _attributes.get(i);
            }
        }
    }

    @Override
    public void unload() {
        _shapes.clear();
        _fields.clear();
        _attributes.clear();
    }

    private void readShapes(ByteBuffer b) throws IOException {
        if (b.limit() < 100 || b.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) {
            throw new IOException("Not a shape file");
        }
        b.order(ByteOrder.LITTLE_ENDIAN);
        setExtent(new WorldRect(b.getDouble(36), b.getDouble(60), b.getDouble(52), b.getDouble(44)));
        int pos = 100;
        while (pos + 12 <= b.limit()) {
            int contentBytes = b.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
            int start = pos + 8;
            pos = start + contentBytes;
            if (pos > b.limit()) {
                break;
            }
            b.order(ByteOrder.LITTLE_ENDIAN);
            int type = b.getInt(start);
            List<WorldLine> parts = new ArrayList<>();
            switch (type % 10) {
                case 1: { // point
                    WorldLine l = new WorldLine();
                    l.pts.add(new hec.map.WorldPt(b.getDouble(start + 4), b.getDouble(start + 12)));
                    parts.add(l);
                    _shapes.add(new AiShapeObject(type, parts));
                    break;
                }
                case 8: { // multipoint
                    int n = b.getInt(start + 36);
                    WorldLine l = new WorldLine();
                    for (int i = 0; i < n; i++) {
                        int p = start + 40 + 16 * i;
                        l.pts.add(new hec.map.WorldPt(b.getDouble(p), b.getDouble(p + 8)));
                    }
                    parts.add(l);
                    _shapes.add(new AiShapeObject(type, parts));
                    break;
                }
                case 3: // polyline
                case 5: { // polygon
                    int numParts = b.getInt(start + 36);
                    int numPoints = b.getInt(start + 40);
                    int ptStart = start + 44 + 4 * numParts;
                    for (int k = 0; k < numParts; k++) {
                        int from = b.getInt(start + 44 + 4 * k);
                        int to = k + 1 < numParts ? b.getInt(start + 48 + 4 * k) : numPoints;
                        WorldLine l = new WorldLine();
                        for (int i = from; i < to; i++) {
                            int p = ptStart + 16 * i;
                            l.pts.add(new hec.map.WorldPt(b.getDouble(p), b.getDouble(p + 8)));
                        }
                        parts.add(l);
                    }
                    _shapes.add(type % 10 == 3 ? new AiShapeArc(type, parts) : new AiShapeObject(type, parts));
                    break;
                }
                default: // null shape: keeps the row numbering
                    _shapes.add(new AiShapeObject(type, parts));
            }
        }
    }

    private void readTable(ByteBuffer b) {
        b.order(ByteOrder.LITTLE_ENDIAN);
        int records = b.getInt(4);
        int headerLength = b.getShort(8) & 0xffff;
        int recordLength = b.getShort(10) & 0xffff;
        for (int p = 32; p + 32 <= headerLength && b.get(p) != 0x0d; p += 32) {
            byte[] name = new byte[11];
            b.position(p);
            b.get(name);
            int len = 0;
            while (len < 11 && name[len] != 0) {
                len++;
            }
            _fields.add(new AiShapeFieldDescriptor(new String(name, 0, len, StandardCharsets.ISO_8859_1).trim(),
                    (char) b.get(p + 11), b.get(p + 16) & 0xff, b.get(p + 17) & 0xff));
        }
        for (int r = 0; r < records; r++) {
            int p = headerLength + r * recordLength;
            if (p + recordLength > b.limit()) {
                break;
            }
            int offset = p + 1;
            List<Field> row = new ArrayList<>();
            for (AiShapeFieldDescriptor f : _fields) {
                String text = new String(b.array(), offset, f._length, StandardCharsets.ISO_8859_1).trim();
                offset += f._length;
                Object value = text;
                if ((f._type == 'N' || f._type == 'F') && !text.isEmpty()) {
                    try {
                        value = Double.valueOf(text);
                    } catch (NumberFormatException e) {
                        value = null;
                    }
                } else if ((f._type == 'N' || f._type == 'F')) {
                    value = null;
                }
                row.add(new Field(f, value));
            }
            _attributes.add(new Attribute(row));
        }
    }

    static WorldPt pt(WorldLine l, int i) {
        return (WorldPt) l.pts.get(i);
    }
}
