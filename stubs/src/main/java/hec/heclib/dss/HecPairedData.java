// Stand-in for the maker's hec.heclib.dss.HecPairedData: reads and writes DSS paired-data records.
package hec.heclib.dss;

import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;

public class HecPairedData extends HecDataManager {
    /** Paired data have no time window; the times are taken and not used. */
    public void setStartTime(HecTime time) {
    }

    public void setEndTime(HecTime time) {
    }

    /** Reads the record into the container; returns 0, or -1 when there is no such record. */
    public int read(PairedDataContainer pdc) {
        DssFile f = file();
        PairedDataContainer stored = f == null ? null : f.pairedData(_pathname);
        if (stored == null) {
            return -1;
        }
        for (java.lang.reflect.Field field : PairedDataContainer.class.getFields()) {
            try {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.set(pdc, field.get(stored));
                }
            } catch (IllegalAccessException e) {
                return -1;
            }
        }
        for (java.lang.reflect.Field field : hec.io.DataContainer.class.getFields()) {
            try {
                field.set(pdc, field.get(stored));
            } catch (IllegalAccessException e) {
                return -1;
            }
        }
        pdc.fileName = _fileName;
        return 0;
    }

    /** Writes the container to its pathname in this file; returns 0 on success. */
    public int write(PairedDataContainer pdc) {
        DssFile f = file();
        if (f == null) {
            return -1;
        }
        if (pdc.fullName == null) {
            pdc.fullName = _pathname;
        }
        return f.write(pdc);
    }
}
