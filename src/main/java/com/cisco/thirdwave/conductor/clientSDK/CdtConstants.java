/*
 * Groups the SDK's fixed error-message strings by feature area: presence, login and logout,
 * roster, IQ, messaging, publish-subscribe, capabilities and a generic parameter error. Each is a
 * public static final String literal, so it is a compile-time constant inlined into the classes
 * that use it; those classes must be recompiled after a text change.
 */
package com.cisco.thirdwave.conductor.clientSDK;

public class CdtConstants {
//////////////////////////////////////////////////////////
/*                   CdtPresence                 */
//////////////////////////////////////////////////////////
public static final String ERROR_PRESENCE_JID_ERROR_0="Parameter error: jid is invalid";
/**
 * The _0 suffix numbers the failures within one parameter group, as the roster jid messages below
 * do with _0 and _1.
 */
public static final String ERROR_PRESENCE_TYPE_ERROR_0="Parameter error: Presence type cannot be null";

//////////////////////////////////////////////////////////
/*                            CdtMisc                   */
//////////////////////////////////////////////////////////
/**
 * Login
 * */
public static final String ERROR_MISC_LOGIN_ILLEGALARGUMENT = "Illegal username or password";
/**
 * A separate text for a login attempt while a connection already exists, rather than for bad
 * credentials.
 */
public static final String ERROR_MISC_ALREADY_CONNECTED= "Already logged in to server";
public static final String ERROR_DISCONNECTED="Disconnected with XMPP server";
/**
 * CdtDNSUtil itself does not fail on an empty SRV result; it falls back to the domain on port
 * 5222.
 */
public static final String ERROR_MISC_DNS_RESOLVE_ERROR="DNS SRV resolver return empty";
/**
 * Logout
 * */
public static final String ERROR_MISC_LOGOUT_ILLEGALARGUMENT="Connection is null";

//////////////////////////////////////////////////////////
/*                        CdtRoster                     */
//////////////////////////////////////////////////////////
/**
 * fetchRoster
 * */
public static final String ERROR_ROSTER_LIST_GET_FAILED = "Failed to get roster list";
/**
 * The _0 and _1 messages cover two failures of the same jid parameter: it is empty, or it is a
 * full jid where a bare jid is required.
 */
public static final String ERROR_ROSTER_INVALID_JID_0 ="Parameter error: jid empty";
public static final String ERROR_ROSTER_INVALID_JID_1 = "Parameter error: full jid can't be used,please use bare jid";
/**
 * Refers to the buddy's jid lookup, not to the group itself, which has its own not-found text
 * below.
 */
public static final String ERROR_ROSTER_BUDDY_SEARCH_FAILED="Can't find buddy jid to be added into a group";
/**
 * groupCreate
 * */
public static final String ERROR_ROSTER_GROUP_CREATE_FAILED="Create roster group failed";
/**
 * groupRemove
 * */
public static final String ERROR_ROSTER_GROUP_ILLEGALARGUMENT="Illegal argument";
/**
 * Shares the groupRemove section with the generic illegal-argument text above, but names the
 * missing-group case specifically.
 */
public static final String ERROR_ROSTER_GROUP_NOT_FOUND="Failed to find group";

//////////////////////////////////////////////////////////
/*                            CdtIQ                     */
//////////////////////////////////////////////////////////
public static final String ERROR_IQ_DISCOVER_NODE_FAILED="Discover node failed";
/**
 * Each IQ parameter has its own message, so a caller can report which field was invalid.
 */
public static final String ERROR_IQ_INVALID_ID="Parameter error: id";
public static final String ERROR_IQ_INVALID_JID="Parameter error: jid";
public static final String ERROR_IQ_INVALID_TYPE="Parameter error: iq type";
/**
 * A combined text for when the jid and the packet id are both invalid, separate from the
 * single-field messages above.
 */
public static final String ERROR_IQ_INVALID_JID_ID="Parameter error: jid & packet id";

//////////////////////////////////////////////////////////
/*                        CdtMessage                    */
//////////////////////////////////////////////////////////
public static final String ERROR_MESSAGE_SESSION_NULL="Chat session error";
//////////////////////////////////////////////////////////
/*                        CdtPubSub                     */
//////////////////////////////////////////////////////////
public static final String ERROR_PUBSUB_NODE_ALREADY_SUBSCRIBED="Node is already subscribed";
/**
 * Refers to the published data's format, not to a missing argument.
 */
public static final String ERROR_PUBSUB_PUBLISH_ILLEGALARGUMENT="Data format error";
/**
 * Text for a publish-subscribe call made before login.
 */
public static final String ERROR_PUBSUB_NOT_LOGIN="Not login";

//////////////////////////////////////////////////////////
/*                        Capibilities                  */
//////////////////////////////////////////////////////////
public static final String ERROR_CAPIBILITIES_FEATRUE_EXIST="Feature already exist";
/**
 * The opposite case to the message above: the feature is expected but absent.
 */
public static final String ERROR_CAPIBILITIES_FEATRUE_NOEXIST="Feature not exist";

//////////////////////////////////////////////////////////
/*                        ALL_Illegal Argument error          */
//////////////////////////////////////////////////////////
public static final String ERROR_ALL_ILLEGALARGUMENT="Parameter error";
}
