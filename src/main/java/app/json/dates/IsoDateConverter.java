/*
 * Converts JSON strings shaped like yyyy-MM-dd'T'HH:mm:ss followed by a literal Z into Date values
 * for LoganSquare, always reading them as UTC. getDateFormat hands the same formatter to the base
 * class, so both directions share one pattern and zone.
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

public class IsoDateConverter extends DateTypeConverter {
	/**
	 * The 'Z' is quoted, so it only matches the letter Z and does not set the zone. A string
	 * carrying an offset such as +01:00 fails to parse, and the UTC zone comes from the
	 * constructor.
	 */
	public DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

	public IsoDateConverter() {
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public DateFormat getDateFormat() {
		return format;
	}

	@Override
	public Date parse(JsonParser parser) throws IOException {
		Date date = null;
		try {
			date = format.parse(parser.getValueAsString());
		} catch (ParseException e) {
			// The ParseException is rewrapped because parse may only throw IOException.
			throw new IOException("Parse Exception");
		}
		return date;
	}

}
