package hec.rss.plugins.montecarlo.model;

import hec.model.OutputVariable;
import hec.model.RunTimeWindow;
import hec.model.ScalarOutputter;

import java.util.Map;

/**
 * Implements a simple text and scalar output container
 * for output from Monte Carlo rules.
 * 
 */
public class MCScalarOutput implements ScalarOutputter {
			
			private String text;
			private Double value;
	
			/**
			 * Constructs a Monte Carlo scalar output.
			 * @param text The output text that will be displayed.
			 * @param value The value that will be reported in the output tables.
			 */
			public MCScalarOutput(String text, Double value) {
				setText(text);
				setValue(value);
			}
			
			public String getText() {
				return text;
			}

			/**
			 * Sets the text of the output.
			 * @param text The output text that will be displayed.
			 */
			public void setText(String text) {
				this.text = text;
			}
			
			public Double getValue() {
				return value;
			}

			/**
			 * Sets the value of the output.
			 * @param value The number that will be reported in the output tables.
			 */
			public void setValue(Double value) {
				this.value = value;
			}

			/**
			 * Builds a new entry on each call. Its key is the text at call time, so a later
			 * setText does not change entries already returned. The OutputVariable argument is
			 * ignored.
			 */
			@Override
			public Map.Entry<String, Double> getScalar(OutputVariable out) {
				MCScalarOutputEntry out2 = new MCScalarOutputEntry(this);
				out2.setValue(getValue());
				return out2;
			}

			/**
			 * No time window is needed, and setRunTimeWindow ignores what it is given.
			 */
			@Override
			public boolean needsTimeWindow() {
				return false;
			}

			@Override
			public void setRunTimeWindow(RunTimeWindow window) {}
		
			
		}
