/*
 * Converts JSON strings shaped like yyyy-MM-dd HH:mm:ss, with no zone marker, into Date values,
 * reading them as UTC. getDateFormat shares the same formatter with the base class.
 */
package app.json.dates;

import com.fasterxml.jackson.core.JsonParser;

import com.bluelinelabs.logansquare.typeconverters.DateTypeConverter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SpaceDateConverter extends DateTypeConverter {
	/**
	 * A space separates date and time, and the text carries no zone, so UTC is applied by the
	 * constructor.
	 */
	public DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public SpaceDateConverter() {
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	@Override
	public DateFormat getDateFormat() {
		return format;
	}

	@Override
	public Date parse (JsonParser parser) throws IOException {
		Date date = null;
		try {
			date = format.parse(parser.getValueAsString());
		} catch (ParseException e) {
			// Any ParseException is rethrown as IOException to fit the converter's signature.
			throw new IOException("Parse Exception");
		}
		return date;
	}

}
