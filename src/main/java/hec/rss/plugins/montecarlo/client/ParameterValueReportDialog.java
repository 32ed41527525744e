/*
 * Builds a plain-text report and a CSV export that describe each Monte Carlo input variable: its
 * name, location and parameter, its original values from the wizard parent, its distribution type,
 * its parameters as percentages (relative) and as those percentages applied to the original values
 * (absolute), and its min and max clip settings. The constructor calls buildControls, which
 * renders the text through generateReport, places it in a ParameterValueReportTextDialog and shows
 * that dialog. The text dialog later calls writeInputVariableCSVReport when the user exports.
 * Three column layouts recur throughout: one column pair per season start for seasonal
 * distributions, one pair per curve for rating curve variables with more than one curve label, and
 * a single RELATIVE/ABSOLUTE pair for everything else.
 */
package hec.rss.plugins.montecarlo.client;

import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.io.TextContainer;
import hec.rss.plugins.montecarlo.model.MCInputRatingCurveVariable;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.rss.plugins.montecarlo.model.SeasonalContinuousDistribution;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.MultiParametrizadDist;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import rma.swing.RmaJDialog;
import rma.swing.SearchableJEditorPane;

/**
 * This code never makes the dialog itself visible; it acts as the owner window and export callback
 * for the text dialog, and it holds the variables and the wizard the report is built from.
 */
public class ParameterValueReportDialog extends RmaJDialog {

    /**
     * Variables to report, in order. The CSV header is taken from element 0, so the export needs
     * at least one element.
     */
    private MCInputStochasticVariableImpl[] _variable;
    /**
     * Wizard that supplies the seasonal flag and the original (default) values, and that the
     * report window is centred on.
     */
    private MCVariableWizardDialog _parent;
    /**
     * Report window width in pixels. generateReport may overwrite it with 200 per season or curve
     * plus 150, and the last variable with such columns wins; for example, 3 seasons give 750.
     */
    private int _width = 350;
    private JMenuItem _exportButton;

    /**
     * Both fields must be assigned before buildControls runs, because generateReport reads both of
     * them.
     */
    public ParameterValueReportDialog(MCInputStochasticVariableImpl[] variables, MCVariableWizardDialog parent) {
        super();
        _variable = variables;
        _parent = parent;
        buildControls();
    }

    public void buildControls() {
        // This object is passed twice: as the target that the export calls back, and as the Swing
        // parent window.
        ParameterValueReportTextDialog _step1Dialog = new ParameterValueReportTextDialog(this, ParameterValueReportDialog.this, false);

        TextContainer tc = new TextContainer();
        tc.fullName = "Relative Input Variable Report";
        // The report is generated before setSize on purpose, because generating it can change
        // _width.
        tc.text = generateReport();

        _step1Dialog.initialize(tc, false);
        _step1Dialog.setSize(_width,400);
        _step1Dialog.setLocationRelativeTo(_parent);
        _step1Dialog.setAlwaysOnTop(true);
        _step1Dialog.setVisible(true);

        // Assumes the TextDialog content pane holds a scroll pane at index 0 whose view is the
        // editor pane; either cast throws if that layout differs.
        JScrollPane sp = (JScrollPane)_step1Dialog.getContentPane().getComponent(0); //scroll pane
        SearchableJEditorPane ep = (SearchableJEditorPane)sp.getViewport().getView();//editor pane
        ep.setCaretPosition(0); //Put cursor at top of report
    }

    /**
     * Concatenates one block per variable, framed by rows of '#'. Each block holds the variable
     * info, the original values, the distribution name, a parameter table and the min and max clip
     * sections. Lines end with the platform line separator. The padding idiom used throughout
     * formats 0 with a zero-padded width n and then turns the zeros into spaces, giving n spaces;
     * n must be at least 1, or String.format throws.
     */
    private String generateReport() {
        String TITLE = "Monte Carlo Relative Input Variable Report";
        String report = TITLE.concat(System.getProperty("line.separator"));

        for(int i = 0; i < _variable.length; i++) { //Variable report
            report = report.concat(System.getProperty("line.separator"));
            report = report.concat("##########################################");
            report = report.concat(System.getProperty("line.separator"));
            //Variable info
            report = report.concat("Variable Name: " + _variable[i].getVariableName());
            report = report.concat(System.getProperty("line.separator"));
            report = report.concat("Variable Location: " + _variable[i].getLocation());
            report = report.concat(System.getProperty("line.separator"));
            report = report.concat("Variable Parameter: " + _variable[i].getParameter());
            report = report.concat(System.getProperty("line.separator"));

            // The original values depend on the layout: per-season values from the wizard when it
            // is seasonal, every curve's values laid end to end for multi-curve rating variables,
            // and the wizard's default values otherwise.
            Double actualValues[];
            if(_parent.isSeasonal()) {
                // Seasonal mode requires every variable's distribution to be a
                // SeasonalContinuousDistribution; otherwise this cast throws.
                List<HecTime> newSeasonStart = ((SeasonalContinuousDistribution)_variable[i].getDist()).getHecTimes();
                actualValues = _parent.getDefaultValues(newSeasonStart, _variable[i].getParameterEqualString());
            } else if (_variable[i] instanceof MCInputRatingCurveVariable && ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length > 1) {
                String[] curveLabels = ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels();
                // valueCount is the length of the plain default values, and each index u below
                // goes to the indexed getDefaultValue overload.
                int valueCount = _parent.getDefaultValue(_variable[i].getType(),_variable[i].getLocation(),_variable[i].getParameter()).length;
                // The flat array has room for curveLabels.length values per index u, so each
                // indexed call must return no more than that.
                actualValues = new Double[valueCount*curveLabels.length];

                for(int u = 0; u < valueCount; u++) {
                    Double[] actualValuesTmp = _parent.getDefaultValue(_variable[i].getType(),_variable[i].getLocation(),_variable[i].getParameter(),u);
                    for(int j = 0; j < actualValuesTmp.length; j++) {
                        // Block u starts at u times the returned length. For example, with 2
                        // curves and valueCount 3 the array has 6 slots, and u=1 fills slots 2 and
                        // 3.
                        actualValues[(u*actualValuesTmp.length)+j]=actualValuesTmp[j];
                    }
                }
            } else {
                actualValues = _parent.getDefaultValue(_variable[i].getType(), _variable[i].getLocation(), _variable[i].getParameter());
            }

            report = report.concat("Original variable value = ");
            for(int ii = 0; ii < actualValues.length; ii++) {
                // A division by 10 equals its integer part only for multiples of 10, so values 0
                // to 9 share the first line and value 10 starts a new one.
                if ( ((double)ii/10) == (int)((double)ii/10) && ii != 0) {
                    report = report.concat(System.getProperty("line.separator"));
                }
                // The pattern #.## keeps at most two decimals and drops trailing zeros: 3.14159
                // prints 3.14 and 12.50 prints 12.5.
                report = report.concat(new DecimalFormat("#.##").format(actualValues[ii]) + " ");
            }

            if(_variable[i] instanceof MCInputRatingCurveVariable && ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length > 1) {
                // For multi-curve rating variables the flat array is swapped for one of the
                // per-index length, with null entries. The column loop below then runs once per
                // index k and fetches that index's values itself.
                actualValues = new Double[_parent.getDefaultValue(_variable[i].getType(),_variable[i].getLocation(),_variable[i].getParameter()).length];
            }

            report = report.concat(System.getProperty("line.separator"));
            report = report.concat("Distribution Type: " + _variable[i].getDistributionName());
            report = report.concat(System.getProperty("line.separator"));

            report = report.concat(System.getProperty("line.separator"));
            //Parameter Table Header
            Object dist = _variable[i].getDist();
            if (!(dist instanceof EmpiricalDist)) { //Empirical distributions get no parameter table
                String[] paramNames;
                double[] paramVals;
                // A multi-parametrized distribution set to parametrization 2 supplies its
                // alternate names and values. A seasonal distribution is resolved through its base
                // distribution using the same rule. Any other type is cast to AbstractContDist,
                // and that cast throws for a type that isn't one.
                if (dist instanceof MultiParametrizadDist && ((MultiParametrizadDist)dist).getParametrizationNumber() == 2) {
                    paramNames = ((MultiParametrizadDist)dist).getParamNames2();
                    paramVals = ((MultiParametrizadDist)dist).getParams2();
                } else if (dist instanceof SeasonalContinuousDistribution) {
                    // From the base distribution only the names are needed for the rows; the
                    // seasonal branch below fetches the values again for each season.
                    AbstractContDist newDist = ((SeasonalContinuousDistribution)dist).getDist();
                    if(newDist instanceof MultiParametrizadDist && ((MultiParametrizadDist)newDist).getParametrizationNumber() == 2) {
                        paramNames = ((MultiParametrizadDist)newDist).getParamNames2();
                        paramVals = ((MultiParametrizadDist)newDist).getParams2();
                    } else {
                        paramNames = newDist.getParamNames();
                        paramVals = newDist.getParamVals();
                    }

                } else {
                    paramNames = ((AbstractContDist) dist).getParamNames();
                    paramVals = ((AbstractContDist) dist).getParamVals();
                }
                if (dist instanceof SeasonalContinuousDistribution) {
                    List<HecTime> newSeasonStart = ((SeasonalContinuousDistribution)dist).getHecTimes();
                    String str = "           ";
                    for(int j = 0; j < newSeasonStart.size(); j++) {
                        // Centres each season label (the first five characters of date style 14)
                        // in a field of 21 characters: ceil(10.5)=11 spaces before it, and
                        // floor(10.5)=10 spaces plus one after it.
                        String formatStrStart = "%0" + (int)Math.ceil(21/2.0) + "d";
                        String spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                        String formatStrEnd = "%0" + (int)Math.floor(21/2.0) + "d";
                        String spacesEnd = (String.format(formatStrEnd,0)).replace("0", " ") + " ";
                        str = str.concat(spacesStart + newSeasonStart.get(j).date(14).substring(0, 5) + spacesEnd);
                    }
                    report = report.concat(str);
                    report = report.concat(System.getProperty("line.separator"));
                    report = report.concat("             ");
                    for(int j = 0; j < newSeasonStart.size(); j++) {
                        report = report.concat("RELATIVE     ABSOLUTE     ");
                    }
                    _width = newSeasonStart.size()*200+150;
                } else if(_variable[i] instanceof MCInputRatingCurveVariable && ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length > 1) {
                    String[] curveLabels = ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels();
                    String str = "           ";
                    for(int j = 0; j < curveLabels.length; j++) {
                        // Centres each curve label in a field of 26 characters. A 6-character
                        // label gets 10 spaces before it and 10 plus one after it. Both pads must
                        // be at least 1, so labels can have at most 24 characters.
                        String formatStrStart = "%0" + (int)Math.ceil((26- ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels()[j].toString().length())/2.0) + "d";
                        String spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                        String formatStrEnd = "%0" + (int)Math.floor((26- ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels()[j].toString().length())/2.0) + "d";
                        String spacesEnd = (String.format(formatStrEnd,0)).replace("0", " ") + " ";
                        str = str.concat(spacesStart + curveLabels[j] + spacesEnd);
                    }
                    report = report.concat(str);
                    report = report.concat(System.getProperty("line.separator"));
                    report = report.concat("             ");
                    for(int j = 0; j < curveLabels.length; j++) {
                        report = report.concat("RELATIVE     ABSOLUTE     ");
                    }
                    _width = curveLabels.length*200+150;
                } else {
                    report = report.concat("             RELATIVE     ABSOLUTE");
                }
                report = report.concat(System.getProperty("line.separator"));
                //Model params and actual variables
                for (int j = 0; j < paramNames.length; j++) { //Rows
                    // Pads the parameter name to 13 characters; "Mean" gets 9 spaces. A name of 13
                    // or more characters would make the width less than 1.
                    report = report.concat(paramNames[j]+(String.format("%0" + (13-paramNames[j].length()) + "d",0)).replace("0", " "));

                    // In the seasonal branch all seasons are written on one line when k is 0, and
                    // later values of k add nothing. The other two branches write one line for
                    // each k.
                    for (int k = 0; k < actualValues.length; k++) { //Columns
                        String units = "";
                        // Units are looked up from the parameter id in unit system 1 only when the
                        // id is non-negative; otherwise the absolute column shows no units.
                        if(_variable[i].getParamId() >= 0) {
                            units = Parameter.getUnitsStringForSystem(_variable[i].getParamId(),1);
                        }

                        if (dist instanceof SeasonalContinuousDistribution) {
                            if (k == 0) { //Ensures that we write on the same table line
                                for (int p = 0; p < ((SeasonalContinuousDistribution)dist).getHecTimes().size(); p++) { //Columns
                                    // Each season has its own distribution, so the parameter
                                    // values are fetched again for every season p.
                                    AbstractContDist newDist = ((SeasonalContinuousDistribution)dist).getDist(p);
                                    if(newDist instanceof MultiParametrizadDist && ((MultiParametrizadDist)newDist).getParametrizationNumber() == 2) {
                                        paramVals = ((MultiParametrizadDist)newDist).getParams2();
                                    } else {
                                        paramVals = newDist.getParamVals();
                                    }

                                    String value = String.format("%.1f", paramVals[j]);
                                    int num = value.length();
                                    String formatStrStart;
                                    String spacesStart;
                                    // Shape prints N/A in its relative column, and its absolute
                                    // column shows its raw value instead of a percentage of the
                                    // original value. The first column is padded to 7 characters
                                    // minus the value's length, and later columns to 8.
                                    if(paramNames[j].equals("Shape")) {
                                        if (p == 0) {
                                            formatStrStart = "%0" + (7-num) + "d";
                                            spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                            report = report.concat(spacesStart + "N/A" + "    ");
                                        } else {
                                            formatStrStart = "%0" + (8-num) + "d";
                                            spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                            report = report.concat(spacesStart + "N/A" + "    ");
                                        }
                                    }else {
                                        if (p == 0) {
                                            formatStrStart = "%0" + (7-num) + "d";
                                            spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                            report = report.concat(spacesStart + value + "%   ");
                                        } else {
                                            formatStrStart = "%0" + (8-num) + "d";
                                            spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                            report = report.concat(spacesStart + value + "%   ");
                                        }
                                    }
                                    //NonRelative
                                    if (actualValues.length > 1) {
                                        if(paramNames[j].equals("Shape")) {
                                            value = String.format("%.1f", paramVals[j]);
                                        } else {
                                            value = String.format("%.1f", (actualValues[p]*paramVals[j])/100);
                                        }
                                    } else {
                                        if(paramNames[j].equals("Shape")) {
                                            value = String.format("%.1f", paramVals[j]);
                                        } else {
                                            value = String.format("%.1f", (actualValues[0]*paramVals[j])/100);
                                        }
                                    }
                                    // Right-aligns the absolute value in a field of 10 characters,
                                    // then adds the units.
                                    String formatStr = "%0" + (10-value.toString().length()) + "d";
                                    String spaces = (String.format(formatStr,0)).replace("0", " ");
                                    report = report.concat(spaces + value + " " + units + "   ");
                                }
                                report = report.concat(System.getProperty("line.separator"));
                            }
                        } else if (_variable[i] instanceof MCInputRatingCurveVariable && ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length > 1) {
                            if (k > 0) { //Ensures that we write on the same table line
                                // Each continuation line for a later k starts with 13 spaces, so
                                // it lines up under the first value column after the name.
                                String formatStr = "%013d";
                                String spaces = (String.format(formatStr,0)).replace("0", " ");
                                report = report.concat(spaces);
                            }
                            // Values for index k, one per curve, read by the curve index p below.
                            Double[] actualValuestmp = _parent.getDefaultValue(_variable[i].getType(), _variable[i].getLocation(), _variable[i].getParameter(), k);
                            for (int p = 0; p < ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length; p++) { //Columns
                                String value = String.format("%.1f", paramVals[j]);
                                int num = value.length();
                                String formatStrStart;
                                String spacesStart;
                                if(paramNames[j].equals("Shape")) {
                                    if (p == 0) {
                                        formatStrStart = "%0" + (7-num) + "d";
                                        spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                        report = report.concat(spacesStart + "N/A" + "    ");
                                    } else {
                                        formatStrStart = "%0" + (8-num) + "d";
                                        spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                        report = report.concat(spacesStart + value + "    ");
                                    }
                                } else {
                                    if (p == 0) {
                                        formatStrStart = "%0" + (7-num) + "d";
                                        spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                        report = report.concat(spacesStart + value + "%   ");
                                    } else {
                                        formatStrStart = "%0" + (8-num) + "d";
                                        spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                        report = report.concat(spacesStart + value + "%   ");
                                    }
                                }
                                //NonRelative
                                if(paramNames[j].equals("Shape")) {
                                    value = String.format("%.1f", Double.valueOf(value));
                                } else {
                                    // The absolute value is computed from the relative string,
                                    // which is already rounded to one decimal: 12.34 becomes 12.3,
                                    // and a curve value of 40 gives 4.9.
                                    value = String.format("%.1f", (actualValuestmp[p]*Double.valueOf(value))/100);
                                }
                                String formatStrE = "%0" + (10-value.toString().length()) + "d";
                                String spacesE = (String.format(formatStrE,0)).replace("0", " ");
                                report = report.concat(spacesE + value + " " + units + "   ");

                            }
                            report = report.concat(System.getProperty("line.separator"));
                        } else {
                            if (k > 0) { //Ensures that we write on the same table line
                                String formatStr = "%013d";
                                String spaces = (String.format(formatStr,0)).replace("0", " ");
                                report = report.concat(spaces);
                            }
                            String value = String.format("%.1f", paramVals[j]);
                            // A relative value longer than 7 characters is cut to its first 6. For
                            // example, 12345.7 is kept, and 123456.0 becomes 123456.
                            if(value.length() > 7) {
                                value = value.substring(0, 6); //Out of fixed number of characters
                            }
                            int num = value.length();
                            String formatStrStart;
                            String spacesStart;
                            if(paramNames[j].equals("Shape")) {
                                formatStrStart = "%0" + (7-num) + "d";
                                spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                report = report.concat(spacesStart + "N/A" + "    ");
                                // For Shape, the absolute column reuses its own value, reformatted
                                // to one decimal.
                                value = String.format("%.1f", Double.valueOf(value));
                            } else {
                                formatStrStart = "%0" + (7-num) + "d";
                                spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                                report = report.concat(spacesStart + value + "%   ");
                                // Scales the original value at index k by the possibly truncated
                                // percentage string.
                                value = String.format("%.1f", (actualValues[k]*Double.valueOf(value))/100);
                            }
                            if(value.length() > 9) {
                                // An absolute value longer than 9 characters is cut to its first
                                // 8, which keeps the column width fixed.
                                value = value.substring(0, 8); //Out of fixed number of characters
                            }
                            String formatStr = "%0" + (10-value.toString().length()) + "d";
                            String spaces = (String.format(formatStr,0)).replace("0", " ");
                            report = report.concat(spaces + value + " " + units);
                            report = report.concat(System.getProperty("line.separator"));
                        }
                    }
                }
            }
            report = report.concat(System.getProperty("line.separator"));
            report = report.concat(System.getProperty("line.separator"));

            // This section is written only when the distribution is a ClipDist with a min clip. In
            // seasonal mode every season's distribution must itself be a ClipDist for its cast to
            // succeed. In multi-curve mode the single probability is repeated once per curve.
            // Every probability is printed to four decimals.
            if(dist instanceof ClipDist && ((ClipDist)dist).getClipData().hasMinClip()) {
                report = report.concat("Clip Min Zero: enabled");
                report = report.concat(System.getProperty("line.separator"));
                if (dist instanceof SeasonalContinuousDistribution) {
                    List<HecTime> newSeasonStart = ((SeasonalContinuousDistribution)dist).getHecTimes();
                    String str = "                              ";
                    for(int j = 0; j < newSeasonStart.size(); j++) {
                        // Centres each five-character season label in a field of 5: 3 spaces
                        // before it and 2 plus one after it.
                        String formatStrStart = "%0" + (int)Math.ceil(5/2.0) + "d";
                        String spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                        String formatStrEnd = "%0" + (int)Math.floor(5/2.0) + "d";
                        String spacesEnd = (String.format(formatStrEnd,0)).replace("0", " ") + " ";
                        str = str.concat(spacesStart + newSeasonStart.get(j).date(14).substring(0, 5) + spacesEnd);
                    }

                    report = report.concat(str);
                    report = report.concat(System.getProperty("line.separator"));
                    report = report.concat("     probability clipped out = ");
                    for(int x = 0; x < ((SeasonalContinuousDistribution)dist).getHecTimes().size(); x++) {
                        report = report.concat(String.format("%.4f",((ClipDist)((SeasonalContinuousDistribution)dist).getDist(x)).getClipData().getMinProb()) + "    ");
                    }
                } else if (_variable[i] instanceof MCInputRatingCurveVariable && ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length > 1) {
                    String str = "                              ";
                    for(int j = 0; j < ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length; j++) {
                        // Centres each curve label in a field of 10. Both pads must be at least 1,
                        // so labels can have at most 8 characters.
                        String formatStrStart = "%0" + (int)Math.ceil((10- ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels()[j].toString().length())/2.0) + "d";
                        String spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                        String formatStrEnd = "%0" + (int)Math.floor((10- ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels()[j].toString().length())/2.0) + "d";
                        String spacesEnd = (String.format(formatStrEnd,0)).replace("0", " ") + " ";
                        str = str.concat(spacesStart + ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels()[j] + spacesEnd);
                    }
                    report = report.concat(str);
                    report = report.concat(System.getProperty("line.separator"));
                    report = report.concat("     probability clipped out = ");
                    for(int x = 0; x < ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length; x++) {
                        report = report.concat(String.format("%.4f",((ClipDist)dist).getClipData().getMinProb()) + "    ");
                    }
                } else {
                    // Single layout: one probability, written on the same line as its label.
                    report = report.concat("     probability clipped out = " + String.format("%.4f",((ClipDist)dist).getClipData().getMinProb()));
                }
            } else {
                report = report.concat("Clip Min Zero: disabled");
                report = report.concat(System.getProperty("line.separator"));
            }
            report = report.concat(System.getProperty("line.separator"));

            // Same layout as the min clip section above, but using the max clip flag and the max
            // probability.
            if(dist instanceof ClipDist && ((ClipDist)dist).getClipData().hasMaxClip()) {
                report = report.concat("Clip Max Zero: enabled");
                report = report.concat(System.getProperty("line.separator"));
                if (dist instanceof SeasonalContinuousDistribution) {
                    List<HecTime> newSeasonStart = ((SeasonalContinuousDistribution)dist).getHecTimes();
                    String str = "                              ";
                    for(int j = 0; j < newSeasonStart.size(); j++) {
                        String formatStrStart = "%0" + (int)Math.ceil(5/2.0) + "d";
                        String spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                        String formatStrEnd = "%0" + (int)Math.floor(5/2.0) + "d";
                        String spacesEnd = (String.format(formatStrEnd,0)).replace("0", " ") + " ";
                        str = str.concat(spacesStart + newSeasonStart.get(j).date(14).substring(0, 5) + spacesEnd);
                    }

                    report = report.concat(str);
                    report = report.concat(System.getProperty("line.separator"));
                    report = report.concat("     probability clipped out = ");
                    for(int x = 0; x < ((SeasonalContinuousDistribution)dist).getHecTimes().size(); x++) {
                        report = report.concat(String.format("%.4f",((ClipDist)((SeasonalContinuousDistribution)dist).getDist(x)).getClipData().getMaxProb()) + "    ");
                    }
                } else if (_variable[i] instanceof MCInputRatingCurveVariable && ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length > 1) {
                    String str = "                              ";
                    for(int j = 0; j < ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length; j++) {
                        String formatStrStart = "%0" + (int)Math.ceil((10- ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels()[j].toString().length())/2.0) + "d";
                        String spacesStart = (String.format(formatStrStart,0)).replace("0", " ");
                        String formatStrEnd = "%0" + (int)Math.floor((10- ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels()[j].toString().length())/2.0) + "d";
                        String spacesEnd = (String.format(formatStrEnd,0)).replace("0", " ") + " ";
                        str = str.concat(spacesStart + ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels()[j] + spacesEnd);
                    }
                    report = report.concat(str);
                    report = report.concat(System.getProperty("line.separator"));
                    report = report.concat("     probability clipped out = ");
                    for(int x = 0; x < ((MCInputRatingCurveVariable)_variable[i]).getCurvesLabels().length; x++) {
                        report = report.concat(String.format("%.4f",((ClipDist)dist).getClipData().getMaxProb()) + "    ");
                    }
                } else {
                    // Single layout: one value to four decimals, on the label's line.
                    report = report.concat("     probability clipped out = " + String.format("%.4f",1 - ((ClipDist)dist).getClipData().getMaxProb()));
                }
            } else {
                report = report.concat("Clip Max Zero: disabled");
                report = report.concat(System.getProperty("line.separator"));
            }

            report = report.concat(System.getProperty("line.separator"));
            report = report.concat("##########################################");
            report = report.concat(System.getProperty("line.separator"));
        }
        return report;
    }

    /**
     * Writes the title and the header row, which is built from the first variable only. It then
     * writes one row per season for each seasonal variable, none for multi-curve rating variables,
     * and one row for every other variable. It flushes and closes the given writer. An IOException
     * is caught and printed, not rethrown.
     */
    final void writeInputVariableCSVReport(BufferedWriter bw) {
        String headers = getHeaders(_variable[0]);
        try {
            bw.write("Monte Carlo Relative Input Variable Report\n");
            bw.write(headers);
            for(int j = 0; j < _variable.length; j++) {
                Object dist = _variable[j].getDist();
                if (dist instanceof SeasonalContinuousDistribution) {
                    List<HecTime> newSeasonStart = ((SeasonalContinuousDistribution)dist).getHecTimes();
                    // Original values per season start, taken from the wizard.
                    Double actualValues[] = _parent.getDefaultValues(((SeasonalContinuousDistribution)_variable[j].getDist()).getHecTimes(), _variable[j].getParameterEqualString());
                    for(int i = 0; i < newSeasonStart.size(); i++) {
                        String line = "";
                        String start = newSeasonStart.get(i).date(0);
                        // Keeps the season start text up to its first comma; a date string without
                        // a comma would make substring throw.
                        line = line + start.substring(0, start.indexOf(",")) + ",";
                        line = line + _variable[j].getVariableName() + ",";
                        line = line + _variable[j].getLocation() + ",";
                        line = line + _variable[j].getParameter() + ",";
                        // Uses the season's own value when there is exactly one value per season;
                        // otherwise it uses the first value.
                        if (actualValues.length == newSeasonStart.size()) {
                            line = line + actualValues[i] + ",";
                        } else {
                            line = line + actualValues[0] + ","; //Fill in original value cell
                        }
                        line = line + ((SeasonalContinuousDistribution)dist).getDist().getType() + ",";
                        double[] paramVals;
                        // A multi-parametrized season distribution reports the values of its
                        // active parametrization.
                        if (((SeasonalContinuousDistribution)dist).getDist(i) instanceof MultiParametrizadDist) {
                            paramVals = ((MultiParametrizadDist)((SeasonalContinuousDistribution)dist).getDist(i)).getActiveParams();
                        } else {
                            paramVals = ((SeasonalContinuousDistribution)dist).getDist(i).getParamVals();
                        }
                        for (int r = 0; r < paramVals.length; r++) {
                            line = line + paramVals[r] + "%,";
                        }
                        for (int k = 0; k < paramVals.length; k++) {
                            if (actualValues.length == newSeasonStart.size()) {
                                // The absolute value is the original value times the percentage
                                // divided by 100; 200 and 10.0 give 20.0.
                                line = line + ((actualValues[i]*paramVals[k])/100) + ",";
                            } else {
                                line = line + ((actualValues[0]*paramVals[k])/100) + ",";
                            }
                        }
                        // Each season's distribution is cast to ClipDist. Its raw probability is
                        // written, or "Disabled" when the clip is off.
                        if (((ClipDist)((SeasonalContinuousDistribution)dist).getDist(i)).getClipData().hasMinClip()) {
                            line = line + ((ClipDist)((SeasonalContinuousDistribution)dist).getDist(i)).getClipData().getMinProb() + ",";
                        } else {
                            line = line + "Disabled" + ",";
                        }

                        if (((ClipDist)((SeasonalContinuousDistribution)dist).getDist(i)).getClipData().hasMaxClip()) {
                            line = line + ((ClipDist)((SeasonalContinuousDistribution)dist).getDist(i)).getClipData().getMaxProb() + "\n";
                        } else {
                            line = line + "Disabled" + "\n";
                        }
                        bw.write(line);
                    }
                } else if (_variable[j] instanceof MCInputRatingCurveVariable && ((MCInputRatingCurveVariable)_variable[j]).getCurvesLabels().length > 1) {
                    // Rating curve variables with several curves are not exported
                } else {
                    // Non-seasonal rows use only the first original value. The distribution must
                    // be both an AbstractContDist and a ClipDist for the casts below.
                    Double[] actualValues = _parent.getDefaultValue(_variable[j].getType(), _variable[j].getLocation(), _variable[j].getParameter());
                    String line = "";
                    line = line + _variable[j].getVariableName() + ",";
                    line = line + _variable[j].getLocation() + ",";
                    line = line + _variable[j].getParameter() + ",";
                    line = line + actualValues[0] + ",";
                    line = line + ((AbstractContDist)dist).getType() + ",";
                    double[] paramVals = ((AbstractContDist)dist).getParamVals();
                    for (int r = 0; r < paramVals.length; r++) {
                        line = line + paramVals[r] + "%,";
                    }
                    for (int k = 0; k < paramVals.length; k++) {
                        line = line + ((actualValues[0]*paramVals[k])/100) + ",";
                    }
                    if (((ClipDist)dist).getClipData().hasMinClip()) {
                        line = line + ((ClipDist)dist).getClipData().getMinProb() + ",";
                    } else {
                        line = line + "Disabled" + ",";
                    }

                    if (((ClipDist)dist).getClipData().hasMaxClip()) {
                        line = line + ((ClipDist)dist).getClipData().getMaxProb() + "\n";
                    } else {
                        line = line + "Disabled" + "\n";
                    }
                    bw.write(line);
                }
            }
            // Closes the writer it was given, so the caller must not write to it afterwards.
            bw.flush();
            bw.close();
        } catch (IOException ex)
        {
            System.out.println("Failed to write variable CSV report. " + ex.getStackTrace());
        }
    }

    private int getNumberOfColumns(MCInputStochasticVariableImpl var) {
        int length = 0;
        length = length + 7; //Standard headers
        if (var.isSeasonal()) {
            length = length + 1; //season start
        }
        length = length + var.getDist().getParamNames().length;
        return length;
    }

    /**
     * Builds the CSV header row. The Season Start column is added only for a seasonal variable. An
     * empirical distribution gets one relative and one absolute column per cumulative probability,
     * and any other distribution gets one per parameter name, with all relative columns first,
     * then all absolute ones, then the two clip columns.
     */
    private String getHeaders(MCInputStochasticVariableImpl var) {
        String header = "";
        //Standard headers
        if (var.isSeasonal()) {
            header = header + "Season Start" + ",";
        }
        header = header + "Variable Name" + ",";
        header = header + "Variable Location" + ",";
        header = header + "Variable Parameter" + ",";
        header = header + "Original Variable Value" + ", ";
        header = header + "Distribution Type" + ",";
        Object dist = var.getDist();
        //Model parameter headers
        if (dist instanceof EmpiricalDist) {
            double[] paramVals = ((EmpiricalDist)dist).getCumProbs();
            for (int i = 0; i < paramVals.length; i++) {
                header = header + "Relative " + paramVals[i] + " %,";
            }
            for (int j = 0; j < paramVals.length; j++) {
                header = header + "Absolute " + paramVals[j] + " %,";
            }
        } else {
            String[] paramNames = ((AbstractContDist)dist).getParamNames();
            for (int i = 0; i < paramNames.length; i++) {
                header = header + "Relative " + paramNames[i] + ",";
            }
            for (int j = 0; j < paramNames.length; j++) {
                header = header + "Absolute " + paramNames[j] + ",";
            }
        }
        header = header + "Clip Min Zero" + ",";
        header = header + "Clip Max Zero" + "\n";
        return header;
    }
}
