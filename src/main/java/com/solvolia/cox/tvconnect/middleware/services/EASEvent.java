package com.solvolia.cox.tvconnect.middleware.services;

/**
 * Class for holding the data related with the Event triggered from EASConductorProxy to EASService
 * <p/>
 */
class EASEvent {

    /**
     * Action codes are 100, 200 and 300. Status is always either STATUS_SUCCESS or STATUS_ERROR.
     */
    static final int EAS_SERVER_LOGIN = 100;
    static final int EAS_SERVER_LOGOUT = 200;
    static final int EAS_MESSAGE_RECEIVED = 300;

    static final int STATUS_SUCCESS = 0;
    static final int STATUS_ERROR = 1;


    private int action;
    private int status;
    /**
     * Only a successful EAS_MESSAGE_RECEIVED carries data: the message as a JSON String, which
     * EASService casts to String. All other events carry null.
     */
    private Object data;

    /**
     * Constructor for the EASEvents holder
     *
     * @param pAction the action that triggered the event
     * @param pStatus success or error status of the action
     * @param pData   optional data of the event
     */
    EASEvent(int pAction, int pStatus, Object pData) {
        action = pAction;
        status = pStatus;
        data = pData;
    }


    int getAction() {
        return action;
    }

    int getStatus() {
        return status;
    }

    Object getData() {
        return data;
    }

}
