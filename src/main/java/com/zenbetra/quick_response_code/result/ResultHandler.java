package com.zenbetra.quick_response_code.result;

import com.google.zxing.client.result.ParsedResult;

/**
 * A scanned code as zxing's ResultParser reads it.
 */
public class ResultHandler {

	private final ParsedResult result;

	ResultHandler(ParsedResult result) {
		this.result = result;
	}

	/** The scanned text: a URL stays a URL, a number stays a number. */
	public CharSequence getDisplayContents() {
		return result.getDisplayResult();
	}
}
