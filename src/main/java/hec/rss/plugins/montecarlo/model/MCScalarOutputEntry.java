package hec.rss.plugins.montecarlo.model;

import java.util.Map;

/**
 * Implements an output entry
 * to store the value of a Monte Carlo scalar output.
 * 
 */
class MCScalarOutputEntry implements Map.Entry<String, Double> {
			private String key; // this will be the text
			private Double value;
			
			private MCScalarOutput output;
			
			/**
			 * The key is copied from the output text once, here. The value stays null until
			 * setValue is called.
			 */
			MCScalarOutputEntry(MCScalarOutput output) {
				this.output = output;
				key = this.output.getText();
			}
			
			@Override
			public String getKey() {
				return key;
			}

			@Override
			public Double getValue() {
				return value;
			}

			@Override
			public Double setValue(Double value) {
				Double oldValue = this.value;
				this.value = value;
				return oldValue;
			}
			
		}
