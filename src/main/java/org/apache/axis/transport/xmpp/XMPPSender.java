/*
 * Axis handler that sends the request as an XMPP IQ set packet and makes the reply the response
 * message. invoke writes the request's remote-service payload to a string and takes the address,
 * namespace and tag from the context, using defaults where these are null. It then takes a packet
 * id from a shared counter and sends. A failed send, a null reply or an error reply is thrown as a
 * CSDPException.
 */
package org.apache.axis.transport.xmpp;

import com.cisco.conductor.client.service.CSDPException;
import com.cisco.conductor.client.service.Constants;
import com.cisco.conductor.client.service.ExceptionCodeConstants;
import com.cisco.thirdwave.conductor.clientSDK.rawIq.CdtRawIq;
import com.cisco.thirdwave.conductor.clientSDK.rawIq.CdtRawIqInfo;
import com.cisco.thirdwave.conductor.clientSDK.rawIq.CdtRawIqType;

import java.io.StringWriter;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.handlers.BasicHandler;

public class XMPPSender extends BasicHandler {
    /**
     * Shared by every instance and by all threads, and read or changed only under the class lock.
     */
    static private int cnt=0;

    public XMPPSender() {
    }

    public void invoke(MessageContext msgContext) throws AxisFault {
        System.out.println(
            "transport.xmpp.XMPPSender.invoke(mc)       enter @");        
	CdtRawIq mIq = new CdtRawIq();
      // get the New Message
        Message  reqMessage = msgContext.getRequestMessage();
	StringWriter writer = new StringWriter();
	try{
	    SerializationContext ctx = new SerializationContext(writer,msgContext);
	    reqMessage.getCSDPRemotService().output(ctx);
	    // Closing a StringWriter leaves its buffer readable, and the buffer is read again below.
	    writer.close();
	}catch(Exception e){
	    throw new AxisFault("xmppsender invoke() output exception!");
	}finally {
            // Runs even when output fails, so any partial payload is printed before the AxisFault
            // propagates.
            System.out.println(
                "xmppsender invoke(): iq payload to be sent:\n"
                    + writer.getBuffer().toString());
        }

         String jid =msgContext.getTargetXMPPServiceAddress();
	 String ns = msgContext.getTargetXMPPServiceIQSTagNS();
	 if (ns ==null) {
	     ns = Constants.URI_CSDP_REMO;	     
	 }
	 String tg = msgContext.getTargetXMPPServiceIQSTag();
	 if (tg==null) {
	     tg = Constants.ELEM_REMOTESER;	     
	 }
	 CdtRawIqInfo result = null;
	 // The packet id is the counter as text, taken and advanced under the class lock, so calls
	 // sent at the same time get ids of their own; ids run 0 to 10000, then the counter resets to 0.
	 String packid;
	 synchronized (XMPPSender.class) {
	     packid = String.valueOf(cnt);
	     // The old value is compared before the increment. If id "10000" is handed out, cnt
	     // becomes 10001, is set back to 0, and the next id is "0".
	     if (cnt++>=10000) {
		 cnt=0;
	     }
	 }
	 // These defaults are kept when the exception text matches none of the known parameter or type
	 // messages.
	 int err_code=-1;
	 String err_msg="unknown exception during send iq";
	 String err_detail="unknown exception during send iq";
	 try {
	     result = mIq.sendIqGetResponse(jid,packid,ns,tg,CdtRawIqType.set,writer.getBuffer().toString());
	 } catch (Exception e) {
	     String s = e.getMessage();
	     if (s!= null){
		 if (s.equals("Parameter error: jid & packet id") || s.equals("Parameter error: jid") || s.equals("Parameter error: id")) {
		     err_code = ExceptionCodeConstants.IQParmeterErrorCode;
		     err_msg=ExceptionCodeConstants.IQParmeterErrorString;
		     err_detail =ExceptionCodeConstants.IQParmeterErrorDetail;
		 }  else {
		     if (s.equals("Parameter error: iq type")) {
			 err_code = ExceptionCodeConstants.IQTypeErrorCode;
			 err_msg  = ExceptionCodeConstants.IQTypeErrorString;
			 err_detail = ExceptionCodeConstants.IQTypeErrorDetail;
		     }
		 }}
	     else {
		 err_code = ExceptionCodeConstants.IQConnectionErrorCode;
		 err_msg=ExceptionCodeConstants.IQConnectionErrorString;
		 err_detail=ExceptionCodeConstants.IQConnectionErrorDetail;		
	     }
	     throw new CSDPException(err_code,err_msg,err_detail);	     
	 }

	 if (result == null) {
	     System.out.println("Error:received IQ Packet payload is null!");
             throw new CSDPException(ExceptionCodeConstants.IQNOResponseErrorCode,ExceptionCodeConstants.IQNOResponseErrorString,ExceptionCodeConstants.IQNOResponseErrorDetail);
	 } else {
             System.out.println("received IQ Packet payload: \n" + result.payload);
	     // A reply can arrive yet carry the error type; its own code, message and condition are
	     // passed on.
	     if (result.type ==  CdtRawIqType.error) {
                 throw new CSDPException(result.error_code,result.error_message,result.error_condiction);
	     }
	 }

   	 // Only a non-error reply gets this far, and its raw payload becomes the response message.
   	 Message outMsg = new Message(result.payload);
   	 outMsg.setMessageType("response");
         msgContext.setResponseMessage(outMsg);
        
	System.out.println(
            "transport.xmpp.XMPPSender.invoke(mc)       exit  #");        
    }
}
