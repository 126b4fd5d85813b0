/*
 * Checked exception that holds only an error message; it defines no fields of its own beyond the
 * serial version.
 */
package com.pelmero.katalogBruneck.soap;

/**
 * Base Exception for USSOP errors
 *
 */
public class USSOPException extends Exception{

	private static final long serialVersionUID = 1134830128492841469L;

	public USSOPException(String strErrorMessage)  {
        super(strErrorMessage);
    }

}
