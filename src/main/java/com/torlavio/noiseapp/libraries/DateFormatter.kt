/*
 * Converts Dates to text and text to Dates. The local methods format in the device's default time
 * zone. parseUTC and toUTCString use the full pattern in the zone named by the TIMEZONE config
 * entry, and both branches of getUTCFormatter end up in UTC when that entry is "UTC".
 */
package com.torlavio.noiseapp.libraries

import com.torlavio.noiseapp.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateFormatter {

	val format = "yyyy-MM-dd HH:mm:ss"
	val shortFormat = "MMM dd y, H:mm"

	fun getLocalDateString(date: Date): String {
		return formatDate(date, format)
	}

	fun getLocalShortDateString(date: Date): String {
		return formatDate(date, shortFormat)
	}

	fun parseUTC(date: String): Date {
		// Throws ParseException when the text does not match the "yyyy-MM-dd HH:mm:ss" pattern,
		// for example text that uses a T between the date and the time.
		return getUTCFormatter().parse(date)
	}

	fun toUTCString(date: Date): String {
		return getUTCFormatter().format(date)
	}

	/**
	 * A new formatter is made on every call, so no SimpleDateFormat instance is shared between
	 * calls.
	 */
	private fun getUTCFormatter(): SimpleDateFormat {
		var dateFormat: SimpleDateFormat
		if (!isTimezoneUTC()) {
			dateFormat = SimpleDateFormat(format, Locale.getDefault())
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a
			// misspelt TIMEZONE value gives GMT times without any error.
			dateFormat.timeZone = TimeZone.getTimeZone(Config().get("TIMEZONE"))
		} else {
			dateFormat = SimpleDateFormat(format, Locale.getDefault())
			dateFormat.timeZone = TimeZone.getTimeZone("UTC")
		}

		return dateFormat
	}

	private fun formatDate(date: Date, format: String): String {
		val dateFormat = SimpleDateFormat(format, Locale.getDefault())
		return dateFormat.format(date)
	}

	private fun isTimezoneUTC(): Boolean {
		return Config().get("TIMEZONE") == "UTC"
	}

}
