package com.pelmero.katalogBruneck.soap;

/**
 * Thrown when a USSOP request fails.
 */
public class USSOPRequestFailedException extends USSOPException {

	/** SerialVersionUID */
	private static final long serialVersionUID = 7051436059441225251L;

	/**
	 * @param	message		Exception message
	 */
	public USSOPRequestFailedException(String message) {
		// The message is passed to the USSOPException constructor.
		super(message);
	}
}
