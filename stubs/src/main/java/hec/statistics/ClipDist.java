// Stand-in for the maker's hec.statistics library (ClipDist): a distribution whose values are clipped to a minimum and/or maximum.
package hec.statistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;

public interface ClipDist extends ContDist
{
    ClipData getClipData();

    String[] getParamNames();

    double[] getParamVals();

    String[] getClipParamNames();

    double[] getClipParamVals();

    String getSummaryClip(String format);

    void read(BufferedReader reader);

    void write(BufferedWriter writer);
}
