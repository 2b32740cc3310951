package com.cisco.thirdwave.conductor.clientSDK.message;

import com.cisco.thirdwave.conductor.clientSDK.CdtConstants;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.ChatStateListener;
import org.jivesoftware.smackx.ChatStateManager;

/**
 * Message send and receive.
 * Send message in session.
 */
public class CdtMessage {
	/**
	 * listener of all messages. Every 
	 * message will send to this listener.
	 */
	private CdtMessageListener allCallback;
	/**
	 * peer status listener
	 */
	private CdtChatStateListener stateCallback;
	/**
	 * message is initialized or not
	 */
	private boolean inited = false;
	/**
	 * connection the chat listener is added to
	 */
	private Connection connection;
	/**
	 * Chat sessions map 
	 */
	private HashMap<String, Session> mapChat = new HashMap<String, Session>();

	/**
	 * chat listener
	 */
	private ChatStateListener stateListener = new ChatStateListener() {
		/**
		 * peer message callback.
		 * 
		 * @param chat chat object
		 * @param message message received
		 */
		@Override
		public void processMessage(Chat chat, Message message) {
			// Messages with neither body nor subject, such as bare chat-state notifications, are
			// not passed on as messages.
			if (message.getBody() != null || message.getSubject() != null) {
				String participant = chat.getParticipant();
				if (allCallback != null) {
					// The global listener runs first, then the per-peer listener, so a message can
					// reach both.
					allCallback.processMessage(participant, message.getBody(), message.getSubject());
				}
				// The lookup never creates a session, so an incoming message from an unregistered
				// peer opens no chat.
				Session s = getSession(participant, false);
				if (s != null) {
					if (s.listener != null) {
						s.listener.processMessage(
								chat.getParticipant(), 
								message.getBody(), 
								message.getSubject());
					}
				}
			}
		}
		
		/**
		 * peer state callback
		 * 
		 * @param chat chat session
		 * @param state changed to state
		 */
		@Override
		public void stateChanged(Chat chat, org.jivesoftware.smackx.ChatState state) {
			String participant = chat.getParticipant();
			if (stateCallback != null) {
				stateCallback.chatStateChanged(participant, getState(state));
			}
			Session s = getSession(participant, false);
			if (s != null) {
				if (s.stateListener != null) {
					s.stateListener.chatStateChanged(participant, getState(state));
				}
			}
		}
	};

	/**
	 * constructor
	 */
	public CdtMessage() {
		init();
		// A later login's connection gets the chat listener as soon as it is created.
		Connection.addConnectionCreationListener(new ConnectionCreationListener() {
			@Override
			public void connectionCreated(Connection conn) {
				init();
			}
		});
	}

	/**
	 * Get session. Try to create if not exist.
	 * 
	 * @param user peer jid
	 * @param create should create if not exists
	 * @return session
	 */
	private synchronized Session getSession(String user, boolean create) {
		Session s = null;
		// Keys are the exact JID string; a bare JID and a full JID become separate sessions.
		if (mapChat.containsKey(user)) {
			s = mapChat.get(user);
		} else if (create) {
			// A chat created here uses stateListener directly; the chat-created hook attaches it
			// only to remotely created chats, so it is added exactly once.
			Chat chat = CdtMisc.getConnection().getChatManager().
							createChat(user, stateListener);
			s = new Session(chat);
			mapChat.put(user, s);
		}
		
		return s;
	}
	
	/**
	 * Convert chat state to @ChatState.
	 * 
	 * @param state smack chat state
	 * @return chat state
	 * @see ChatState
	 * @see org.jivesoftware.smackx.ChatState
	 */
	private ChatState getState(org.jivesoftware.smackx.ChatState state) {
		ChatState s = null;
		switch (state) {
		case active:
			s = ChatState.ACTIVE;
			break;
		case composing:
			s = ChatState.COMPOSING;
			break;
		case gone:
			s = ChatState.GONE;
			break;
		case paused:
			s = ChatState.PAUSED;
			break;
		case inactive:
			s = ChatState.INACTIVE;
			break;
		// Any smack state without a mapping turns into null for callers.
		default:
			break;
		}
		
		return s;
	}

	/**
	 * Convert @ChatState to smack chat state.
	 * 
	 * @param state local chat state
	 * @return smack chat state
	 * @see ChatState
	 * @see org.jivesoftware.smackx.ChatState
	 */
	private org.jivesoftware.smackx.ChatState 
							getState(ChatState state) {
		org.jivesoftware.smackx.ChatState s = null;
		// A null local state maps to a null smack state.
		if (state != null) {
			switch (state) {
			case ACTIVE:
				s = org.jivesoftware.smackx.ChatState.active;
				break;
			case COMPOSING:
				s = org.jivesoftware.smackx.ChatState.composing;
				break;
			case GONE:
				s = org.jivesoftware.smackx.ChatState.gone;
				break;
			case PAUSED:
				s = org.jivesoftware.smackx.ChatState.paused;
				break;
			case INACTIVE:
				s = org.jivesoftware.smackx.ChatState.inactive;
				break;
			default:
				break;
			}
		}
		
		return s;
	}

	/**
	 * Initial chat manager and chat state manager.
	 * Add chat listener to create session.
	 */
	private synchronized void init() {
		// If no connection exists yet, nothing is marked initialized, so every public call retries
		// until a connection exists; a new connection (a later login) is initialized again.
		if (!inited || CdtMisc.getConnection() != connection) {
			Connection conn = CdtMisc.getConnection();
			if (conn != null) {
				conn.getChatManager().addChatListener(
						new ChatManagerListener() {
					@Override
					public void chatCreated(Chat chat, boolean createdLocally) {
						if (!createdLocally) {
							chat.addMessageListener(stateListener);
						}
					}
				});
				// The chat state manager is created for the connection before any state is sent or
				// received.
				ChatStateManager.getInstance(CdtMisc.getConnection());
				// Sessions of an earlier connection get their chats on this one.
				for (Map.Entry<String, Session> e : mapChat.entrySet()) {
					e.getValue().chat = conn.getChatManager().createChat(e.getKey(), stateListener);
				}
				connection = conn;
				inited = true;
			}
		}
	}

	/**
	 * Register peer state callback to one session. If participant is null,
	 * will be used for all peers.
	 * 
	 * @param participant peer jid
	 * @param stateListener chat listener
	 */
	public void registerChatStateListener(String participant, CdtChatStateListener stateListener) {
		// A null participant replaces the single global listener; registering twice keeps only the
		// last one.
		init();
		if (participant == null) {
			this.stateCallback = stateListener;
		} else {
			getSession(participant, true).setStateListener(stateListener);
		}
	}
	
	/**
	 * Register receive message callback to one session. If participant is null,
	 * will be used for all peer messages.
	 * 
	 * @param participant peer jid
	 * @param allCallback message listener
	 */
	public void registerReceiveListener(String participant, CdtMessageListener allCallback) {
		init();
		if (participant == null) {
			this.allCallback = allCallback;
		} else {
			getSession(participant, true).setListener(allCallback);
		}
	}

	/**
	 * Send message to one peer.
	 * 
	 * @param to peer to send
	 * @param body body in message
	 * @param subject subject in message
	 * @throws Exception Exceptions thrown during runtime
	 */
	public void send(String to, String body, String subject) throws Exception {
		init();
		if (to == null) throw new XMPPException(CdtConstants.ERROR_ALL_ILLEGALARGUMENT);
		// The session is created on first use and reused afterwards; the null checks cannot
		// trigger once creation has succeeded.
		Session session = getSession(to, true);
		if (session == null || session.chat == null) {
			throw new XMPPException(CdtConstants.ERROR_MESSAGE_SESSION_NULL);
		}
		Message msg = new Message();
		msg.setBody(body);
		msg.setSubject(subject);
		session.chat.sendMessage(msg);
	}

	/**
	 * Send local status to one peer.
	 * 
	 * @param participant peer jid
	 * @param state to change to
	 * @throws Exception Exceptions thrown during runtime
	 */
	public void setChatState(String participant, ChatState state) throws Exception {
		init();
		// A null participant is passed straight through to session lookup and chat creation.
		Session session = getSession(participant, true);
		if (session == null) throw new XMPPException(CdtConstants.ERROR_ALL_ILLEGALARGUMENT);
		ChatStateManager.getInstance(CdtMisc.getConnection()).
			setCurrentState(getState(state), session.chat);
	}
	
	/**
	 * Chat state collection.
	 */
	public static enum ChatState {
		/**
		 * active state
		 */
		ACTIVE, 
		/**
		 * composing state
		 */
		COMPOSING, 
		/**
		 * gone state
		 */
		GONE, 
		/**
		 * inactive state
		 */
		INACTIVE, 
		/**
		 * paused state
		 */
		PAUSED
	};
	
	/**
	 * Chat session.
	 */
	private class Session {
		/**
		 * Message listener
		 */
		public CdtMessageListener listener;
		/**
		 * peer state listener
		 */
		public CdtChatStateListener stateListener;
		/**
		 * chat object
		 */
		public Chat chat;

		/**
		 * constructor
		 * 
		 * @param c chat object
		 */
		public Session(Chat c) {
			chat = c;
		}

		/**
		 * set message listener
		 * 
		 * @param listener Message listener
		 */
		public void setListener(CdtMessageListener listener) {
			this.listener = listener;
		}
		
		/**
		 * set state callback
		 * 
		 * @param stateListener listener to state
		 */
		public void setStateListener(CdtChatStateListener stateListener) {
			this.stateListener = stateListener;
		}
	}
}
