/*
 * Connects to the conductor server for EAS messages on behalf of EASService and reports each
 * outcome back through EASService.onEAS as an EASEvent. The constructor reads server, node, fips
 * and retry settings from the middleware's "EAS" preference config. login checks those settings,
 * builds a JSON description of the client, and then, on a background thread, ends any earlier
 * session and logs in. A failed login starts a retry timer when a retry frequency is configured,
 * and the timer runs until a retry succeeds or a later login or logout cancels it. Each successful
 * connection reported by the connection listener subscribes to the configured node again, and the
 * pubsub listener turns each XML payload for that node into a JSON string for the service.
 */
package com.solvolia.cox.tvconnect.middleware.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.cisco.thirdwave.conductor.clientSDK.misc.CdtConnectionListener;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;
import com.cisco.thirdwave.conductor.clientSDK.pubsub.CdtPubSub;
import com.cisco.thirdwave.conductor.clientSDK.pubsub.CdtPubsubListener;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.java.JSONException;
import org.json.java.JSONObject;
import org.json.java.XML;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides the Proxy Logic for Emergency Alert Service(EAS)
 * Logins, Subscribes and Receives EAS Messages from Conductor Server
 * <p/>
 */
class EASConductorProxy {


    private final String TAG = "EASConductorProxy";
    private static final int ERROR_CM_CONNECTIVITY = 900; //Constant used in logs in specific for EAS Service failure


    /**
     * Filled only from the "conductor" map of the EAS config. login refuses to run while the
     * server name, IP, jid or node is null or empty.
     */
    private String serverName;
    private String serverIpAddress;
    private String jid;
    private String nodeName;
    private int portNumber;

    /**
     * Retry period in milliseconds. It stays 0 when the config has no retryFrequency, and 0 turns
     * retries off.
     */
    private long loginRetryFreq;

    /**
     * Sent in the login JSON as a "fips" array, and left out when null.
     */
    private ArrayList<String> fips;

    /**
     * Current login session. doLogin creates it and doLogout sets it back to null, so null means
     * there is no session to end.
     */
    private CdtMisc conductor;
    /**
     * Non-null only once subscribe has created it; unsubscribe checks it before leaving the node.
     */
    private CdtPubSub pubsub;

    /**
     * Pending login retries, if any; login and logout both cancel it first.
     */
    private RetryLoginTask retryTask;

    /**
     * Receives every EASEvent this proxy produces.
     */
    private EASService easService;


    /**
     * Constructor for EASConductorProxy
     *
     * @param pEASService - EASService instance reference, used for giving feedback when login and onMessage of conductor happens
     */

    EASConductorProxy(EASService pEASService) {
        easService = pEASService;
        // The config is read only here, so later changes to the EAS preferences reach only a newly
        // created proxy.
        initConfiguration();
    }

    /**
     * Expects retryFrequency in seconds and a conductor map with server, ip, port, node,
     * servicejid and fips. A missing map leaves the fields at their defaults and only logs a
     * warning.
     */
    private void initConfiguration() {
        Object config = CTVCMiddleware.getInstance().getPrefConfigProperty("EAS");
        if (config != null && config instanceof Map) {
            Map<String, Object> easConfig = (Map<String, Object>) config;
            Object retryFreq = easConfig.get("retryFrequency");
            if (retryFreq != null) {
                // Converts seconds to milliseconds: a retryFrequency of 30 gives 30000, which is
                // both the first delay and the period of the retry timer.
                loginRetryFreq = ((((Integer) retryFreq).intValue()) * 1000);
            }
            Object cdtConfig = easConfig.get("conductor");
            if (cdtConfig != null && cdtConfig instanceof Map) {
                Map<String, Object> cdtMap = (Map<String, Object>) cdtConfig;
                serverName = (String) cdtMap.get("server");
                serverIpAddress = (String) cdtMap.get("ip");
                portNumber = ((Integer) cdtMap.get("port"));
                nodeName = (String) cdtMap.get("node");
                jid = (String) cdtMap.get("servicejid");
                fips = (ArrayList<String>) cdtMap.get("fips");
            } else {
                Log.w(TAG, "Unable to find the EAS Conductor Server Configuration.");
            }
            Log.d(TAG, " Server :" + serverName + " IP :" + serverIpAddress + " Port :" + portNumber + " JID :" + jid
                    + " Node :" + nodeName + " FIPS :" + fips + " Retry :" + loginRetryFreq);
        } else {
            Log.w(TAG, "Unable to find the EAS Configuration.");
        }
    }

    /**
     * Used to Login to conductor server
     *
     * @param pSAToken saToken of the user
     */
    void login(final String pSAToken) {

        // The port is not checked here. Any missing text setting fails the login at once with a
        // STATUS_ERROR event, sent on the calling thread and without a retry.
        if (serverName == null || serverName.isEmpty() || serverIpAddress == null || serverIpAddress.isEmpty() ||
                jid == null || jid.isEmpty() || nodeName == null || nodeName.isEmpty()) {
            Log.d(TAG, "Invalid Conductor Server Configuration. Aborting Login Attempt.");
            easService.onEAS(new EASEvent(EASEvent.EAS_SERVER_LOGIN, EASEvent.STATUS_ERROR, null));
            return;
        }

        if (retryTask != null) { //a new login replaces the retries of an earlier one
            retryTask.cancel();
            retryTask = null;
        }
        // Built on the calling thread; every retry of this login reuses the same string.
        final String data = getSASLData();
        // The session work runs on the AsyncTask thread pool, and onPostExecute reports the result
        // on the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                doLogout(); //logout before login to ensure no previous session is active!
                return doLogin(pSAToken, data);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                int res = EASEvent.STATUS_SUCCESS;
                // A failure is also logged to the server with code 900. The login event is sent
                // either way, so the service sees STATUS_ERROR even when retries follow.
                if (!result) {
                    res = EASEvent.STATUS_ERROR;
                    CTVCMiddleware.getInstance().logErrorToServer("error", "Error: " + ERROR_CM_CONNECTIVITY);
                    if (loginRetryFreq > 0) { //retry only with a retryFrequency in the configuration
                        retryTask = new RetryLoginTask(pSAToken, data, loginRetryFreq);
                        retryTask.execute();
                    }
                }
                easService.onEAS(new EASEvent(EASEvent.EAS_SERVER_LOGIN, res, null));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Builds the JSON sent at login: client type, the device ANDROID_ID as udid, the current
     * user's guid, the OS and app versions, and fips when configured. If building the JSON throws,
     * the empty string is returned and still used for login.
     */
    private String getSASLData() {
        final String android_id = Settings.Secure.getString(CTVCMiddleware.getInstance().getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String data = "";
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("clienttype", "ctvc");
            json.put("udid", android_id);
            json.put("guid", CTVCMiddleware.getInstance().getCurrentUser().getGuid());
            json.put("devicetype", "android");
            json.put("deviceosversion", Build.VERSION.RELEASE);
            // Stays empty when the package info cannot be read, so the appversion key is still
            // sent.
            String appVersion = "";
            try {
                Context context = CTVCMiddleware.getInstance().getAppContext();
                PackageInfo pInfo = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0);
                if (pInfo != null) {
                    appVersion = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Error getting package information.", e);
            }
            json.put("appversion", appVersion);
            if (fips != null) {
                json.put("fips", new JSONArray(fips));
            }
            data = json.toString();
        } catch (org.json.JSONException e) {
            Log.e(TAG, "JSON Exception while constructing JSON for SASL");
        }

        Log.d(TAG, "Constructed JSON data for SASL is: " + data);
        return data;
    }


    /**
     * Used to Logout from conductor server
     */
    void logout() {
        // Cancels retries, leaves the node and ends the session in the background. The reported
        // status reflects only doLogout, not the unsubscribe.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (retryTask != null) {
                    retryTask.cancel();
                    retryTask = null;
                }
                unsubscribe();
                return doLogout();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                int res = EASEvent.STATUS_SUCCESS;
                if (!result) {
                    res = EASEvent.STATUS_ERROR;
                }
                easService.onEAS(new EASEvent(EASEvent.EAS_SERVER_LOGOUT, res, null));
            }
        }.execute();
    }

    /**
     * Each call creates a fresh CdtMisc and registers the connection listener before logging in,
     * because that listener's successful-connection callback is what subscribes to the node.
     * Returns true only when login throws nothing; any exception is logged and gives false.
     */
    private boolean doLogin(final String pSAToken, final String pData) {
        boolean retval = false;
        try {
            conductor = new CdtMisc();
            conductor.registerConnectionListener(CDT_CONNECTION_LISTENER);
            conductor.login(serverName, serverIpAddress, portNumber, pData, pSAToken);
            retval = true;
            Log.d(TAG, "Logged into Conductor Server Successfully");
        } catch (Exception e) {
            Log.e(TAG, "unable to login to conductor server", e);
        }
        return retval;
    }

    private boolean doLogout() {
        //no logout if active login is absent
        boolean retval = false;
        if (conductor != null) {
            try {
                conductor.logout();
                retval = true;
                Log.d(TAG, "Logged out from Conductor Server.");
            } catch (Exception e) {
                Log.e(TAG, "unable to logout from conductor server", e);
            }
            // Cleared even when logout threw, so conductor is null afterwards in every case and a
            // second call returns false.
            conductor = null;
        }
        return retval;
    }

    /**
     * Subscribes to the configured node first and registers the message listener after; a failure
     * is only logged.
     */
    private void subscribe() {
        try {
            pubsub = new CdtPubSub(jid);
            pubsub.subscribe(nodeName);
            pubsub.registerReceiveListener(CDT_PUBSUB_LISTENER);
            Log.d(TAG, "Subscribed for EAS Service in conductor server successfully");
        } catch (Exception e) {
            Log.e(TAG, "unable to subscribe node in conductor server", e);
        }
    }

    /**
     * Clears pubsub even when leaving the node fails, so repeated calls do nothing.
     */
    private void unsubscribe() {
        if (pubsub != null) { //check if subscribed
            try {
                pubsub.unsubscribe(nodeName);
                Log.d(TAG, "Unsubscribed the EAS Service from conductor server");
            } catch (Exception e) {
                Log.e(TAG, "unable to unsubscribe node from conductor service", e);
            }
            pubsub = null;
        }
    }

    /**
     * Retries a failed login with the same token and SASL data. The first attempt comes one period
     * after execute, then one each period, until a login succeeds or cancel is called.
     */
    private class RetryLoginTask {

        String data;
        String saToken;
        long frequency;
        Timer timer;

        private RetryLoginTask(String pSASToken, String pData, long pFrequency) {
            data = pData;
            saToken = pSASToken;
            frequency = pFrequency;
        }

        private void execute() {
            timer = new Timer("Conductor Server Login Retry Timer");
            // The task runs on the timer's own thread, so a successful retry calls onEAS from that
            // thread, and failed retries report nothing.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "Conductor Server Login Retry Timer Fired...");
                    if (doLogin(saToken, data)) { //login success at retry
                        RetryLoginTask.this.cancel(); //ends the timer and its thread
                        easService.onEAS(new EASEvent(EASEvent.EAS_SERVER_LOGIN, EASEvent.STATUS_SUCCESS, null));
                    }
                }
            }, frequency, frequency);
        }

        /**
         * Synchronized because login, logout and the timer thread can all reach it. Clearing timer
         * makes a second call do nothing.
         */
        private synchronized void cancel() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Only the SUCCESSFUL status acts; other status codes are just logged.
     */
    private final CdtConnectionListener CDT_CONNECTION_LISTENER = new CdtConnectionListener() {

        @Override
        public void connectionChanged(CdtMisc.ConnectionStatusCode code) {
            Log.d(TAG, "ConnectionStatusListener connectionChanged code=" + code);
            if (code.equals(CdtMisc.ConnectionStatusCode.SUCCESSFUL)) {
                // Unsubscribe before subscribing so only one subscription stays active.
                unsubscribe();
                subscribe(); //subscribe on successful connect
            }
        }
    };


    /**
     * Ignores items for other nodes and empty payloads. Otherwise it parses the XML into a DOM,
     * writes the DOM back to a string and converts that with XML.toJSONObject.
     */
    private final CdtPubsubListener CDT_PUBSUB_LISTENER = new CdtPubsubListener() {

        @Override
        public void processItem(String node, String payload, String itemId) {
            Log.i(TAG, "Received message from conductor for node: " + node + "; and the payload: " + payload);
            // A null node from the server compares unequal here, and nodeName is never null once a
            // login has gone ahead.
            if (nodeName.equals(node)) {
                //parse the payload to JSON and pass it over to service
                if (payload != null && !payload.isEmpty()) {
                    Log.d(TAG, "Parsing the CAP message for JSONObject");
                    JSONObject json = null;
                    try {
                        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                        Document doc = docBuilder.parse(new InputSource(new StringReader(payload)));
                        Log.d(TAG, "Document from CAP message :" + doc);
                        //convert the document to xml string obj for parsing to JSON obj
                        TransformerFactory tf = TransformerFactory.newInstance();
                        Transformer transformer = tf.newTransformer();
                        StringWriter stringWriter = new StringWriter();
                        transformer.transform(new DOMSource(doc), new StreamResult(stringWriter));
                        json = XML.toJSONObject(stringWriter.toString());
                    } catch (ParserConfigurationException e) {
                        Log.e(TAG, "Unable to create new Document builder:", e);
                    } catch (SAXException e) {
                        Log.e(TAG, "Unable to convert the CAP message to document:", e);
                    } catch (IOException e) {
                        Log.e(TAG, "Unable to convert the CAP message to document:", e);
                    } catch (TransformerConfigurationException e) {
                        Log.e(TAG, "Unable to create new Transformer:", e);
                    } catch (TransformerFactoryConfigurationError e) {
                        Log.e(TAG, "Unable to create new TransformerFactory:", e);
                    } catch (TransformerException e) {
                        Log.e(TAG, "Unable to transform the document to string:", e);
                    } catch (JSONException e) {
                        Log.e(TAG, "Unable to create new JSONObject from string :", e);
                    }
                    Log.d(TAG, "Parsing Over, created JSONObject is: " + json);
                    // Any parse, transform or JSON failure leaves json null, which is reported as
                    // a STATUS_ERROR message event with no data.
                    if (json == null) {
                        easService.onEAS(new EASEvent(EASEvent.EAS_MESSAGE_RECEIVED, EASEvent.STATUS_ERROR, null));
                    } else {
                        easService.onEAS(new EASEvent(EASEvent.EAS_MESSAGE_RECEIVED, EASEvent.STATUS_SUCCESS, json.toString()));
                    }
                }
            }
        }
    };

}
