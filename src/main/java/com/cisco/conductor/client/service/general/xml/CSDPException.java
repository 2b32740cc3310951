package com.cisco.conductor.client.service.general.xml;

/**
 * <p>
 * 
 * The internal CSDP exception
 * 
 */
public class CSDPException extends Exception {

	/**
     * The cause of the exception.
     *
     * @serial
     */
	private Throwable cause;
	
	/**
	 * No-argument form leaves both the message and the cause null, so getMessage returns null.
	 */
	public CSDPException(){
		super();
		cause = null;
	}
	
	/**
     * Constructs a <code>CSDPException</code> object with a
     * <code>String</code> to explain the reason the exception occurred.
     *
     * @param reason a description of what caused the exception
     */
	public CSDPException(String reason) {
		// The cause stays null here, and it can be set once later through initCause.
		super(reason);
		cause = null;
	}

	/**
	 * Constructs an <code>CSDPException</code> object with an initial
	 * <code>Throwable</code> object. The <code>String</code> parameter passed
	 * to this constructor describes the exception. The cause is saved for later
	 * retrieval by the <code>CSDPException#getCause()</code> method.
	 *
	 * @param reason
	 *            a description of the exception
	 * @param cause
	 *            a <code>Throwable</code> object that is saved for later
	 *            retrieval by the <code>CSDPException#getCause()</code> method
	 */
	public CSDPException(String reason, Throwable cause) {
		// The cause goes through initCause rather than a direct assignment, so the same checks
		// run.
		super(reason);
		initCause(cause);
	}

	/**
	 * Constructs an <code>CSDPException</code> object initialized with the
	 * given <code>Throwable</code> object. The cause is saved for later
	 * retrieval by the <code>CSDPException#getCause()</code> method.
	 *
	 * @param cause
	 *            a <code>Throwable</code> object that is saved for later
	 *            retrieval by the <code>CSDPException#getCause()</code> method
	 */
	public CSDPException(Throwable cause) {
		// The cause's toString becomes the detail message, so a null cause throws
		// NullPointerException here.
		super(cause.toString());
		initCause(cause);
	}
	
	/**
     * Returns a detail message for this <code>CSDPException</code> object.
     *
     * <P> If there is a embedded <code>Throwable</code> (see above),
     * and the <code>CSDPException</code> does not define
     * its own detail message, the <code>CSDPException</code>'s detail
     * message is  the same as that for the embedded <code>Throwable</code>.
     * </P>
     *
     * @return the error or warning message for this <code>CSDPException</code> or,
     *   if it has no message, the message of the embedded Throwable, if any.
     *   If there is no embedded <code>Throwable</code> either, <code>null</code>
     *   is returned.
     */
    @Override
	public String getMessage () {
    // An explicit message wins; the cause's message is used only when this exception has none.
    String superMessage = super.getMessage();
    if ((superMessage == null) && (cause != null)) {
        return cause.getMessage();
    } else {
        return superMessage;
    }
    }

    /**
     * Returns the <code>Throwable</code> object embedded in this
     * <code>CSDPException</code> if there is one.
     * Otherwise, this method returns <code>null</code>.
     *
     * @return the embedded <code>Throwable</code> object or <code>null</code> if
     *         there is none
     */
    @Override
	public Throwable getCause() {
        // Returns this class's own field rather than the one Throwable keeps, which initCause
        // never sets.
        return cause;
    }

    /**
     * Initializes the <code>cause</code> field of this <code>CSDPException</code>
     * object with the given <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object that caused this
     *              <code>CSDPException</code> object to be thrown. The value of this
     *              parameter is saved for later retrieval by the
     *              <code>getCause()</code> method. A <tt>null</tt> value is
     *              permitted and indicates that the cause is nonexistent or
     *              unknown.
     * @return a reference to this <code>CSDPException</code> instance
     * @throws IllegalArgumentException if cause is this Throwable.
     *                                  (A Throwable can not be its own cause.)
     * @throws IllegalStateException if the cause is already
     *                               initialized.
     */
    @Override
    public synchronized Throwable initCause(Throwable cause) {
    // Once a non-null cause is stored it cannot be replaced, but a null cause leaves it open to a
    // later call.
    if (this.cause != null) {
        throw new IllegalStateException("Can't override cause");
    }
        // Checked after the override test, so a second call reports the override even when it also
        // passes this.
        if (cause == this) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        // Only this class's field is set; Throwable's own cause slot is left untouched.
        this.cause = cause;

        return this;
    }
	
}
