/*
 * Checks one text entry for a scalar global variable against optional lower and upper bounds, and
 * the ScalarDataType decides how the text and the bounds are read. The constructor captures the
 * text, the bounds, their enable flags and the owner dialog, and validate() is the only entry
 * point. Numbers go through checkRange, checkMin and checkMax, dates through parseDate and
 * parseDateTime, and day or month names through indexOfName. Each rejection except a TIME entry
 * shorter than four characters opens a JOptionPane message, built by showRangeError or
 * showMinMaxError, which format the bounds to suit the same data type.
 */
package hec.rss.client.globalvariable;

import hec.heclib.util.HecTime;
import hec.rss.model.DaysOfWeek;
import hec.rss.model.globalvariable.MonthsOfYear;
import hec.rss.model.globalvariable.ScalarDataType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class ScalarVariableValidator {

	/**
	 * The position of a name in this array is the numeric value used for DAYOFWEEK bounds, and
	 * both message builders turn bound indices back into these names.
	 */
	private static final String[] dayNames = DaysOfWeek.DAYS;
	private static final String[] monthNames = MonthsOfYear.MONTHS;
	private ScalarDataType dataType;
	private String text;
	private JDialog dialog;
	/**
	 * validate casts the bounds directly, so their type must match dataType: Integer for INTEGER,
	 * TIME, DAYOFWEEK and MONTHOFYEAR, Double for DOUBLE, LocalDate for the date types, and
	 * HecTime or LocalDateTime for DATEANDTIME, depending on which bounds are enabled.
	 */
	private Object minValue;
	private Object maxValue;
	private boolean hasMin;
	private boolean hasMax;

	/**
	 * All state is fixed here, so one instance checks exactly one input text, and the dialog
	 * serves only as the parent of the message boxes.
	 */
	public ScalarVariableValidator(JDialog dialog, String inputText, Object min, Object max, ScalarDataType dataType, boolean hasMin, boolean hasMax) {
		this.dialog = dialog;
		this.text = inputText;
		this.minValue = min;
		this.maxValue = max;
		this.dataType = dataType;
		this.hasMin = hasMin;
		this.hasMax = hasMax;
	}
	
	/**
	 * Returns true when the text passes or there is nothing to check, and false after showing a
	 * message, or with no message for a TIME entry that is too short.
	 */
	public boolean validate() {
		String inputText = text;
		Object min = minValue;
		Object max = maxValue;
		boolean hasMin = this.hasMin;
		boolean hasMax = this.hasMax;
		
		// Nothing to check, except for TIME which is always validated
		if((inputText == null || inputText.isEmpty() || (min == null && max == null)
				|| !hasMin && !hasMax) && dataType != ScalarDataType.TIME) {
			return true;
		}

		switch (dataType) {
		case TIME:
			// A TIME entry shorter than four characters is rejected without a message, and longer
			// TIME text falls through into the INTEGER bound checks.
			if(inputText != null && inputText.length() < 4) return false;
		case INTEGER:
			// Only bounds holding a valid integer value are checked
			if(minValue != null && hasMin || maxValue == null || !RMAConst.isValidValue((int)maxValue)) {
				if(maxValue != null && hasMax || minValue == null || !RMAConst.isValidValue((int)minValue)) {
					if(minValue != null && RMAConst.isValidValue((int)minValue)
							&& maxValue != null && RMAConst.isValidValue((int)maxValue)) {
						// checkRange runs whenever both bounds hold valid integers, whatever the
						// enable flags say.
						if(!checkRange(dialog, inputText, (int)minValue, (int)maxValue)) {
							return false;
						}
					}
				}
				else {
					if(!checkMin(dialog, inputText, (int)minValue)) {
						return false;
					}
				}
			}
			else {
				// This path is reached when min is absent or not enabled and max holds a valid
				// integer, and hasMax is not consulted on it.
				if(!checkMax(dialog, inputText, (int)maxValue)) {
					return false;
				}
			}
			break;

		case DOUBLE:
			// Here the enable flags alone choose the check, and when min is not enabled maxValue
			// is cast to Double and used as an upper bound.
			if(minValue != null && hasMin) {
				if(maxValue != null && hasMax) {
						if(!checkRange(dialog, inputText, (double)minValue, (double)maxValue)) {
							return false;
						}	
				}
				else {
					if(!checkMin(dialog, inputText, (double)minValue)) {
						return false;
					}
				}
			}
			else {
				if(!checkMax(dialog, inputText, (double)maxValue)) {
					return false;
				}
			}
			break;
		case BOOLEAN:
			return true;
		case SEASONAL_DATE:
		case DATE:
			String pattern = dateFormatFor(dataType);
			if(minValue != null && hasMin) {
				if(maxValue != null && hasMax) {
					// parseDate throws DateTimeParseException when the text fits neither its
					// pattern nor the ISO form, and validate does not catch it.
					LocalDate date = parseDate(pattern, inputText);
					if(date != null && (date.isBefore((LocalDate)minValue) || date.isAfter((LocalDate)maxValue))) {
						if(date.isEqual((LocalDate)minValue)) {
							showMinMaxError(dialog, (LocalDate)minValue, (LocalDate)maxValue);
						}
						else {
							showRangeError(dialog, (LocalDate)minValue, (LocalDate)maxValue);
						}
						return false;
					}
				}
				else {
					LocalDate date =  parseDate(pattern, inputText);
					if(date != null && date.isBefore((LocalDate)minValue)) {
						showRangeError(dialog, (LocalDate)minValue, null);
						return false;
					}
				}
				
			}
			else {
				LocalDate date =  parseDate(pattern, inputText);
				if(date != null && date.isAfter((LocalDate)maxValue)) {
					showRangeError(dialog, null, (LocalDate)maxValue);
					return false;
				}
			}
			break;
		case DATEANDTIME:
			if(minValue != null && hasMin) {
				if(maxValue != null && hasMax) {

					// With both bounds enabled, HecTime parses the text and both bounds must be
					// HecTime objects, and a time that HecTime leaves undefined passes.
					HecTime time = new HecTime(inputText);
					if(time.isDefined() && (time.lessThan((HecTime)minValue) || time.greaterThan((HecTime)maxValue))) {
						if(time.equalTo((HecTime)minValue) || time.equalTo((HecTime)maxValue)) {
							showMinMaxError(dialog, minValue, maxValue);
						}
						else {
							showRangeError(dialog, minValue, maxValue);
						}	
						return false;
					}				
					
					
				}
				else {
					// With only one bound enabled, that bound must be a LocalDateTime instead, and
					// parseDateTime reads the text.
					LocalDateTime time = parseDateTime(inputText);
					if(time != null && time.isBefore((LocalDateTime)minValue)) {
						showRangeError(dialog, (LocalDateTime)minValue, null);
						return false;
					}
				}
				
			}
			else {
				LocalDateTime time =  parseDateTime(inputText);
				if(time != null && time.isAfter((LocalDateTime)maxValue)) {
					showRangeError(dialog, null, (LocalDateTime)maxValue);
					return false;
				}
			}
			break;
		case DAYOFWEEK:
		case MONTHOFYEAR:
	
			// Day names are searched before month names, and text found in neither gives -1, which
			// skips every check below.
			int value = indexOfName(inputText);
			if(minValue != null && hasMin) {
				if(maxValue != null && hasMax) {
					int numericMin = (int)minValue;
					int numericMax = (int)maxValue;
					if(value >= 0) {
						// A negative bound turns off that side; for example, with min 2 and max 5,
						// a value of 7 exceeds 5 and the message shows the names at indices 2 and
						// 5.
						if((value < numericMin && numericMin >= 0) || (value > numericMax && numericMax >= 0)) {
							if(value == numericMin || value == numericMax) {
								showMinMaxError(dialog, numericMin, numericMax);
							}
							else {
								showRangeError(dialog, numericMin, numericMax);
							}
							return false;
						}
					}
					
				}
				else {
					int numericMin = (int)minValue;
					if(value >= 0 && numericMin >= 0) {
						if(value < numericMin) {
							showRangeError(dialog, numericMin, null);
							return false;
						}
					}
				
				}
				
			}
			else {
				int numericMax = (int)maxValue;
				if(value >= 0 && numericMax >= 0) {
					if(value > numericMax) {
						showRangeError(dialog, null, numericMax);
						return false;
					}
				}
				
			}
			break;
		default:
			break;

		}
		
		return true;
	}
	/**
	 * The same pattern serves SimpleDateFormat parsing and DateTimeFormatter display, and any
	 * other type gets an empty pattern.
	 */
	private static String dateFormatFor(ScalarDataType dataType2) {
		if(ScalarDataType.SEASONAL_DATE == dataType2) {
			return "ddMMM";
		}
		else if(ScalarDataType.DATE == dataType2) {
			return "ddMMMyyyy";
		}
		return "";
	}
	/**
	 * RMAIO.parseDouble converts the text, and the bound is passed on as a Double, so
	 * showRangeError uses its less-than wording even for INTEGER and TIME.
	 */
	private boolean checkMax(JDialog dialog2, String inputText, double max) {
		double value = RMAIO.parseDouble(inputText);
		 if(value > max) {
			showRangeError(dialog2, null, max);
			return false;
		}
		return true;
		
	}
	/**
	 * The bound is passed as a Double, so the message says must be greater than, whatever the data
	 * type is.
	 */
	private boolean checkMin(JDialog dialog2, String inputText, double min) {
		double value = RMAIO.parseDouble(inputText);
		 if(value < min) {
			showRangeError(dialog2, min, null);
			return false;
		}
		return true;
	}
	
	/**
	 * Matching is exact and case-sensitive because List.contains uses equals, and the lookup is
	 * not limited to the list that fits dataType.
	 */
	public int indexOfName(String inputText) {
		List<String> dayList = Arrays.asList(dayNames); 
		List<String> monthList = Arrays.asList(monthNames); 
		
		if(dayList.contains(inputText)) {
			return dayList.indexOf(inputText);
		}
		
		if(monthList.contains(inputText)) {
			return monthList.indexOf(inputText);
		}
		return -1;
	}
	
	/**
	 * The English-locale pattern is tried first, for example "15Mar2021" with ddMMMyyyy, and with
	 * ddMMM no year is parsed, so the year defaults to 1970.
	 */
	private static LocalDate parseDate(String pattern, String inputText) {
		DateFormat df = new SimpleDateFormat(pattern, Locale.ENGLISH);
		Date date = null;
		boolean ex = false;
		try {
			date = df.parse(inputText);
		} catch (ParseException e) {
			ex = true;
		}
		LocalDate localDate = null;
		// If the pattern fails, the text is read as ISO, such as "2021-03-15", and LocalDate.parse
		// throws if that fails too.
		if(ex) {
			localDate = LocalDate.parse(inputText);
			return localDate;
		}
		else {
			// The parsed Date marks local midnight, so converting it back through the system
			// default zone gives the same calendar date.
			Instant instant = date.toInstant();
			ZonedDateTime zone = instant.atZone(ZoneId.systemDefault());
			localDate = zone.toLocalDate();
		}
		
		return localDate;
	}
	
	/**
	 * Works the same two-step way as parseDate, with the pattern ddMMMyyyy HHmm, such as
	 * "15Mar2021 0930", and ISO text such as "2021-03-15T09:30" as the fallback.
	 */
	private static LocalDateTime parseDateTime(String inputText) {
		DateFormat df = new SimpleDateFormat("ddMMMyyyy HHmm", Locale.ENGLISH);
		Date date = null;
		boolean ex = false;
		try {
			date = df.parse(inputText);
		} catch (ParseException e) {
			ex = true;
		}
		LocalDateTime localDate = null;
		if(ex) {
			localDate = LocalDateTime.parse(inputText);
			return localDate;
		}
		else {
			Instant instant = date.toInstant();
			ZonedDateTime zone = instant.atZone(ZoneId.systemDefault());
			localDate = zone.toLocalDateTime();
		}
		
		return localDate;
	}

	/**
	 * Integer bounds arrive here widened to double; for example, min 0, max 10 and text "12" give
	 * 12 > 10 and a range message.
	 */
	private boolean checkRange(JDialog dialog2, String inputText, double min, double max) {
		double value = RMAIO.parseDouble(inputText);
		
		if(value < min || value > max) {
			if(value == min) {
				showMinMaxError(dialog2, min, max);
			}
			else {
				showRangeError(dialog2, min, max);
			}		
			return false;
		}
			
		return true;
	}
	
	/**
	 * Builds "Min Value: a <relation> Max Value: b" with the title Invalid Min and Max Values,
	 * where numeric types say must be less than and the other types say must come before.
	 */
	private void showMinMaxError(JDialog dialog2, Object minText, Object maxText) {
		
		String minText_ = "must come before";
		String outputMin = "Min Value: ";
		String outputMax = "Max Value: ";
		
		if(ScalarDataType.INTEGER == dataType || ScalarDataType.DOUBLE == dataType) {
			minText_ = "must be less than";
			
		}
		else if(ScalarDataType.SEASONAL_DATE == dataType || ScalarDataType.DATE == dataType) {
			if(minText instanceof LocalDate) {
				minText = ((LocalDate)minText).format(DateTimeFormatter.ofPattern(dateFormatFor(dataType)));
			}
			if(maxText instanceof LocalDate) {
				maxText = ((LocalDate)maxText).format(DateTimeFormatter.ofPattern(dateFormatFor(dataType)));
			}
		}
		else if(ScalarDataType.DATEANDTIME == dataType) {
			if(minText instanceof LocalDateTime) {
				minText = ((LocalDateTime)minText).format(DateTimeFormatter.ofPattern("ddMMMyyyy HHmm"));
			}
			if(maxText instanceof LocalDateTime) {
				maxText = ((LocalDateTime)maxText).format(DateTimeFormatter.ofPattern("ddMMMyyyy HHmm"));
			}
		}
		else if(ScalarDataType.DAYOFWEEK == dataType) {
			// Bounds here are indices into the names arrays, converted with RMAIO.parseInt.
			minText = dayNames[RMAIO.parseInt(minText)];
			maxText = dayNames[RMAIO.parseInt(maxText)];
		}
		else if(ScalarDataType.MONTHOFYEAR == dataType) {
			minText = monthNames[RMAIO.parseInt(minText)];
			maxText = monthNames[RMAIO.parseInt(maxText)];
		}
		
		JOptionPane.showMessageDialog(dialog2,
		 outputMin+minText+" "+ minText_+" "+ outputMax+maxText,
	      "Invalid Min and Max Values", JOptionPane.INFORMATION_MESSAGE);		
	}
	
	/**
	 * Builds "<input> must be between Min Value: a and Max Value: b", and a null side drops its
	 * label and separator; for example, a max of 10 with text 12 gives "12 must be less than Max
	 * Value: 10.0".
	 */
	private void showRangeError(JDialog dialog2, Object minText, Object maxText) {
		
		String minText_ = "must be between";
		String separator = " and ";
		String outputMin = "Min Value: ";
		String outputMax = "Max Value: ";
		
		if(minText == null) {
			minText_ = "must be before";
			separator = "";
			minText = "";
			outputMin = "";
			// Only Double bounds switch to numeric wording, while dates and day or month indices
			// keep the before or after wording.
			if(maxText instanceof Double) {minText_ = "must be less than"; }
			
		}
		else if(maxText == null) {
			minText_ = "must be after";
			separator = "";
			maxText = "";
			outputMax = "";
			if(minText instanceof Double) {minText_ = "must be greater than"; }
		}

		if(ScalarDataType.DAYOFWEEK == dataType) {
			// The empty check skips the side blanked above, and a negative index is printed as the
			// number itself.
			if(!minText.toString().isEmpty() && RMAIO.parseInt(minText)>=0) {
				minText = dayNames[RMAIO.parseInt(minText)];
			}
			if(!maxText.toString().isEmpty() && RMAIO.parseInt(maxText)>=0) {
				maxText = dayNames[RMAIO.parseInt(maxText)];
			}
		}
		else if(ScalarDataType.MONTHOFYEAR == dataType) {
			if(!minText.toString().isEmpty() && RMAIO.parseInt(minText)>=0) {
				minText = monthNames[RMAIO.parseInt(minText)];
			}
			if(!maxText.toString().isEmpty() && RMAIO.parseInt(maxText)>=0) {
				maxText = monthNames[RMAIO.parseInt(maxText)];
			}
		}
		else if(ScalarDataType.SEASONAL_DATE == dataType || ScalarDataType.DATE == dataType) {
			if(minText instanceof LocalDate) {
				minText = ((LocalDate)minText).format(DateTimeFormatter.ofPattern(dateFormatFor(dataType)));
			}
			if(maxText instanceof LocalDate) {
				maxText = ((LocalDate)maxText).format(DateTimeFormatter.ofPattern(dateFormatFor(dataType)));
			}
		}
		else if(ScalarDataType.DATEANDTIME == dataType) {
			if(minText instanceof LocalDateTime) {
				minText = ((LocalDateTime)minText).format(DateTimeFormatter.ofPattern("ddMMMyyyy HHmm"));
			}
			if(maxText instanceof LocalDateTime) {
				maxText = ((LocalDateTime)maxText).format(DateTimeFormatter.ofPattern("ddMMMyyyy HHmm"));
			}
		}
		else if(ScalarDataType.TIME == dataType) {
			if(minText.toString().isEmpty()==false) {
				// TIME bounds arrive as Double from the numeric checks, so 930.0, for example,
				// becomes "0930".
				minText = String.format("%04d", (int)Double.parseDouble(minText.toString()));
			}
			if(maxText.toString().isEmpty()==false) {
				maxText = String.format("%04d", (int)Double.parseDouble(maxText.toString()));
			}
		}
		
		// The text field, not a parameter, is the subject of the message.
		JOptionPane.showMessageDialog(dialog2, text+" "+minText_+" "
		 +outputMin+minText+separator+ outputMax+maxText,
	      "Invalid input", JOptionPane.INFORMATION_MESSAGE);	
	}
}
