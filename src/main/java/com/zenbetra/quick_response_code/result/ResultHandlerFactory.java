/*
 * Wraps zxing's parsed form of a decoded Result in a ResultHandler; the private constructor leaves
 * only the static factory.
 */
package com.zenbetra.quick_response_code.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * Makes the ResultHandler for a decoded code.
 */
public final class ResultHandlerFactory {

	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
		return new ResultHandler(ResultParser.parseResult(rawResult));
	}
}
