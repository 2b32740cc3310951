/*
 * Wraps one alert received as a JSON string: the constructor keeps the "alert" object and picks
 * one "info" object, and each getter reads its field from one of those two nodes on first call and
 * caches it. A field whose key is missing comes back as null, and the lookup is tried again on the
 * next call, because null is also the "not yet read" marker. getAlertType turns the event code
 * into one of four int constants. EASResource reads each "resource" entry the same lazy way, and
 * toString calls every getter to build a debug dump, which fills all the caches as a side effect.
 */
package com.solvolia.cox.tvconnect.EAS;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class abstracts the EAS messages received in JSON String format. This
 * provides various getter methods to query the EAS message elements.
 */
class EASMessage {
    /**
     * All four constants are nonzero, so an alertType of 0 can mean "not yet derived"; callers
     * compare them only for equality.
     */
    final static int ALERT_EAS = 100;
    final static int ALERT_EAN = 200;
    final static int ALERT_EAT = 300;
    final static int ALERT_EOM = 400;
    private final static String TAG = "EASMessage";
    
    /**
     * Chooses between the full field dump and Object's default in both toString methods.
     */
    private boolean DEBUG = true;
    private String identifier;
    private Date sentTime;
    private String status;
    private String msgType;
    private String scope;
    
    //Not readily available, so caching the specially processed data here.
    private int alertType;
    private String eventCode;
    private String language;
    
    //We are not storing all the fields in business, since we don't use them.
    private String[] category;
    private String urgency;
    private String severity;
    private String certainty;
    /**
     * Parsed by getDate; stays null when the key is absent or the text cannot be parsed.
     */
    private Date expires;
    private String senderName;
    private String headline;
    private String description;
    private String instruction;
    /**
     * Stays null until getResources finds a "resource" node in either array or single-object form.
     */
    private EASResource[] resources;
        
    /**
     * Holds the "alert" object; the root-level getters read from it, and the info-level getters
     * read from infoNode.
     */
    private JSONObject rootNode;
    private JSONObject infoNode;
    
    /**
     * Throws JSONException to the caller when the text is not JSON, has no "alert" object, or has
     * an "info" key that is neither an array nor an object.
     */
    EASMessage(String easJSONStr) throws JSONException {
        
        rootNode = (new JSONObject(easJSONStr)).getJSONObject("alert");
        
        //Get the state for processing.
        try {
            //Though current schema need not have all the fields mentioned in multiple <info> elements,
            //we would still write this piece of code to read the last record, in case multiple of them
            //are there.
            JSONArray infoAry = rootNode.getJSONArray("info");
            
            //If available in array format, then get the last record.
            if(infoAry != null && infoAry.length() > 0) {
                // The last entry wins, e.g. an "info" array of length 3 gives index 2.
                int lastRecordPos = infoAry.length() - 1;
                infoNode = infoAry.getJSONObject( lastRecordPos );
            }
        }
        catch (JSONException je) {
            Log.w(TAG, "Error in parsing info node as array");
            
            // Reached when "info" is a single object rather than an array; if this lookup fails
            // too, the exception leaves the constructor.
            infoNode = rootNode.getJSONObject("info");
        }        
    }
    
    public String getIdentifier() {
        if(identifier == null)
            identifier = getString(rootNode, "identifier");
        
        return identifier;
    }
    
    public Date getSentTime() {
        if(sentTime == null)
            sentTime = getDate(rootNode, "sent");
        
        return sentTime;
    }
    
    public String getStatus() {
        if(status == null)
            status = getString(rootNode, "status");
        
        return status;
    }
    
    public String getMsgType() {
        if(msgType == null)
            msgType = getString(rootNode, "msgType");
        
        return msgType;
    }
    
    public String getScope() {
        if(scope == null)
            scope = getString(rootNode, "scope");
        
        return scope;
    }
    
    /**
     * The event code is matched case-insensitively, e.g. "eat" gives ALERT_EAT; a null code or any
     * code other than EAN, EAT or EOM gives ALERT_EAS. Because every result is nonzero, the
     * derivation runs only once per message.
     */
    public int getAlertType() {
        if(alertType == 0) {
            String curEventCode = getEventCode();
            
            //Yes, EAS is default.
            if( "EAN".equalsIgnoreCase(curEventCode) )
                alertType = ALERT_EAN;
            else if( "EAT".equalsIgnoreCase(curEventCode) )
                alertType = ALERT_EAT;
            else if( "EOM".equalsIgnoreCase(curEventCode) )
                alertType = ALERT_EOM;
            else
                alertType = ALERT_EAS;
        }
        
        return alertType;
    }
    
    public String getLanguage() {
        if(language == null) {
            // An empty or missing language is replaced by "en-US" and cached, so later calls never
            // return null.
            language = getString(infoNode, "language");
            
            //Assign default value of en-US if not provided.
            if(language == null || language.isEmpty() ) {
                language = "en-US";
            }
        }
        
        return language;
    }
    
    public String[] getCategory() {
        if(category == null) {
            // A "category" array is copied element by element; otherwise the fallback builds a
            // one-slot array from the plain value, and that slot is null when the key is missing.
            try {
                JSONArray categotyNodes = infoNode.getJSONArray("category");            
                category = new String[categotyNodes.length()];
                for(int i=0; i<categotyNodes.length(); i++) {
                    category[i] = categotyNodes.getString(i);
                }
            }
            catch (JSONException je) {
                Log.w(TAG, "Error in parsing category as array.");
                category = new String[1];
                category[0] = getString(infoNode, "category");
            }
        }
        
        return category;
    }
    
    public String getUrgency() {
        if(urgency == null)
            urgency = getString(infoNode, "urgency");
        
        return urgency;
    }
    
    public String getSeverity() {
        if(severity == null)
            severity = getString(infoNode, "severity");
        
        return severity;
    }
    
    public String getCertainty() {
        if(certainty == null)
            certainty = getString(infoNode, "certainty");
        
        return certainty;
    }
    
    public String getEventCode() {
        if(eventCode == null) {
            //handling multi occurrence.
            try {
                // Each eventCode entry is an object whose "value" holds the code. The last entry
                // wins, e.g. [{"value":"EAS"},{"value":"EAN"}] gives "EAN". An empty array leaves
                // the field null.
                JSONArray eventCodeAry =  infoNode.getJSONArray("eventCode");
                if(eventCodeAry != null && eventCodeAry.length() > 0) {
                    eventCode = eventCodeAry.getJSONObject( (eventCodeAry.length() - 1) ).getString( "value" );
                }
            }
            catch (JSONException je) {
                // Also reached when an array entry has no "value" key; the object lookup below
                // then fails on the array and the code stays null.
                Log.w(TAG, "Error in parsing for EventCode as array");
                try {
                    eventCode =  infoNode.getJSONObject("eventCode").getString( "value" );
                }
                catch(JSONException je_child){
                    Log.w(TAG,"unable to find eventcode.");
                }
            }
        }
        
        return eventCode;
    }
    
    public Date getExpires() {
        if(expires == null)
            expires = getDate(infoNode, "expires");
        
        return expires;
    }
    
    public String getSenderName() {
        if(senderName == null)
            senderName = getString(infoNode, "senderName");
        
        return senderName;
    }
    
    public String getHeadline() {
        if(headline == null)
            headline = getString(infoNode, "headline");
        
        return headline;
    }
    
    public String getDescription() {
        if(description == null)
            description = getString(infoNode, "description");
        
        return description;
    }
    
    public String getInstruction() {
        if(instruction == null)
            instruction = getString(infoNode, "instruction");
        
        return instruction;
    }
    
    public EASResource[] getResources() {
        if(resources == null) {
            // The array field is assigned before the loop, so if entry i fails to parse, slots
            // from i onward stay null. The single-object fallback then fails on the array, leaving
            // that partly filled array in place.
            try {
                JSONArray resAry = infoNode.getJSONArray("resource");
                if(resAry != null) {
                    
                    this.resources = new EASResource[resAry.length()];
                    for(int i=0; i<resAry.length(); i++) {
                        resources[i] = new EASResource( resAry.getJSONObject(i) );
                    }
                }
            }
            catch (JSONException je) {
                Log.w(TAG, "Error in parsing for EAS resources as array");
                
                try {
                    JSONObject resourceObj = infoNode.getJSONObject("resource");
                    resources = new EASResource[1];
                    resources[0] = new EASResource(resourceObj);
                }
                catch(JSONException je_child){
                    Log.w(TAG,"unable to find resource.");
                }
            }
        }
        
        return resources;
    }
    
    /**
     * Turns a missing key into null plus a warning, so each getter can use null as its "absent"
     * value.
     */
    private String getString(JSONObject node, String name) {
        String value = null;
        try {
            value = node.getString( name );
        } catch (JSONException je) {
            Log.w(TAG, "Unable to find the mapping for " + name);
        }
        return value;
    }
    
    /**
     * Expects CAP-style text: 19 characters of date and time followed by a six-character offset
     * such as "-05:00". Strings under 25 characters, or text the pattern rejects, give null.
     */
    private Date getDate(JSONObject node, String name) {
        Date date = null;
        String dateStr = getString(node,name);
        
        if(dateStr != null && !dateStr.isEmpty()) {
            //CAP Format:yyyy-MM-ddTHH:mm:ss-00:00
            String CAP_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

            try {
                /**
                 * Converting to RFC format manually, since CAP Format not supported by SimpleDateFormat directly.
                 */
                dateStr = dateStr.substring(0, 19) + "GMT" + dateStr.substring( 19, 25 );
                SimpleDateFormat sdf = new SimpleDateFormat(CAP_DATE_FORMAT, Locale.US);
                date = sdf.parse(dateStr);
            }
            catch (IndexOutOfBoundsException ioobe) {
                Log.w(TAG, "Unable to parse the date string to date object, index problem. Incoming Date String: " + dateStr);
            }
            catch (ParseException pe) {
                Log.w(TAG, "Unable to parse the date string to date object, format problem. Incoming Date String: " + dateStr);
            }
        }
        return date;
    }
    
    /**
     * With DEBUG set, every getter runs here, so logging a message also reads and caches all of
     * its fields.
     */
    @Override
    public String toString() {
        String result = null;
        
        if(DEBUG) {
            StringBuilder builder = new StringBuilder("[");
            builder.append( TAG + ":START");
            builder.append( "[Identifier:" + getIdentifier() + "]," );
            builder.append( "[Sent:" + getSentTime() + "]," );
            builder.append( "[Status:" + getStatus() + "]," );
            builder.append( "[MSG-Type:" + getMsgType() + "]," );
            builder.append( "[Scope:" + getScope() + "]," );
            builder.append( "[LAN:" + getLanguage() + "]," );
            
            builder.append( "[CAT:" );
            
            String[] cats = getCategory();
            if(cats != null) {
                for(int i=0; i<cats.length; i++) {
                    builder.append( cats[i] + "," );
                }
            }
            
            builder.append( "]," );
            builder.append( "[URG:" + getUrgency() + "]," );
            builder.append( "[SEV:" + getSeverity() + "]," );
            builder.append( "[CERT:" + getCertainty() + "]," );
            builder.append( "[EVTCODE:" + getEventCode() + "]," );            
            builder.append( "[EXP:" + getExpires() + "]," );
            builder.append( "[SENDER:" + getSenderName() + "]," );
            builder.append( "[HEADLINE:" + getHeadline() + "]," );
            builder.append( "[DESC:" + getDescription() + "]," );
            builder.append( "[INSTS:" + getInstruction() + "]," );
            
            builder.append( "[RES:" );
            EASResource[] res = getResources();
            if(res != null) {
                for(int i=0; i<res.length; i++) {
                    builder.append( res[i].toString() );
                }
            }
            else {
                builder.append("null");
            }
            
            builder.append("]");            
            builder.append("END]");
            result = builder.toString();
        }
        else {
            result = super.toString();
        }
        return result;
    }
    
    /**
     * This class provides the methods to access resource elements
     * from the alert message.
     */
    class EASResource {
        /**
         * These fields cache values from resourceNode and are read through the enclosing message's
         * getString. That is why the class is an inner class and not a static nested one.
         */
        private String desc;
        private String mimeType;
        private String uri;
        private JSONObject resourceNode;
        
        /**
         * The constructor is private, so only the enclosing EASMessage creates resources, one per
         * entry in getResources.
         */
        private EASResource(JSONObject node) {
            resourceNode = node;
        }
        
        public String getDesc() {
            if(desc == null)
                desc = getString(resourceNode, "resourceDesc");
            
            return desc;
        }
        
        /**
         * The handler selects a resource by prefix of this value, e.g. "audio/..." or "video/...";
         * a missing key gives null, which matches no prefix.
         */
        public String getMimeType() {
            if(mimeType == null)
                mimeType = getString(resourceNode, "mimeType");
            
            return mimeType;
        }
        
        public String getUri() {
            if(uri == null)
                uri = getString(resourceNode, "uri");
            
            return uri;
        }
        
        @Override
        public String toString() {
            String result;
            // DEBUG here is the flag of the enclosing EASMessage instance.
            if(DEBUG) {
                StringBuilder builder = new StringBuilder("[RESOURCE:");
                builder.append( "[DESC:" + getDesc() + "]," );
                builder.append( "[MIME:" + getMimeType() + "]," );
                builder.append( "[URI:" + getUri() + "]" + "]" );

                result = builder.toString();
            }
            else  {
                result = super.toString();
            }
            
            return result;
        }
    }
}
