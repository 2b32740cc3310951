package com.solvolia.cox.tvconnect.middleware.error;

import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;

/**
 * Exception carrying an NDSErrorCode plus a UI title and message resolved when the error is built.
 */
public class NDSError extends Exception {

	/**
	 * All NDSErrors extends Exception (Note that it also extends Throwable and
	 * e.getCauses(), e.prinStackTrace() is completely valid
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String message;
	private NDSErrorCode errorCode;

	public NDSError(int code) {

		this(NDSErrorCode.fromInt(code));
	}

	public NDSError(NDSErrorCode code) {
		this.errorCode = code;
		// Message and title are looked up through the CTVCMiddleware singleton, so that instance
		// must exist before this constructor runs.
		this.message = setMessage(code);
		this.title = getTitle(code);
	}

	/**
	 * Uses the given message and title as they are, with no lookup, so either may be null.
	 */
	public NDSError(NDSErrorCode _code, String _message, String _title) {
		this.message = _message;
		this.title = _title;
		this.errorCode = _code;
	}

	/**
	 * Config text wins over resource text; with neither, e.g. code 122 yields "Generic Error.
	 * 122".
	 */
	private String setMessage(NDSErrorCode code) {

		final CTVCMiddleware middleware = CTVCMiddleware.getInstance();

		final StringBuilder msg = new StringBuilder();

		/**
		 * This method first looks for the error message code from config. If
		 * taken from config, then proceeds. If not, it does look out for the
		 * code in the resources, hence the code has two params
		 * for null check and some default string message
		 **/
		if (middleware.getErrorMsgConfigProperty(Integer.toString(code.getNumVal())) != null)
			msg.append(middleware.getErrorMsgConfigProperty(Integer.toString(code.getNumVal())));
		else if (middleware.getMessageFromResource(code) != null)
			msg.append(middleware.getMessageFromResource(code));
		else
			msg.append("Generic Error. " + code.getNumVal());
		return msg.toString();
	}

	private String getTitle(NDSErrorCode code) {

		final CTVCMiddleware middleware = CTVCMiddleware.getInstance();

		final StringBuilder title = new StringBuilder();
		// Only config is consulted for titles; without an entry the title is "Error".
		if (middleware.getErrorTitleConfigProperty(Integer.toString(code.getNumVal())) != null)
			title.append(middleware.getErrorTitleConfigProperty(Integer.toString(code.getNumVal())));
		else
			title.append("Error");

		return title.toString();
	}

	/**
	 * Message = the text to display to UI
	 */

	@Override
	public String getMessage() {
		// Returns the resolved UI text, not any message passed to Exception, which is never set.
		return message;

	}

	public String getTitle() {
		return title;
	}

	/**
	 * Throws NullPointerException if the three-argument constructor was given a null code.
	 */
	public int getErrorCode() {
		return this.errorCode.getNumVal();
	}

	public NDSErrorCode getNDSErrorCode() {
		return errorCode;
	}

}
