package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Background loop that sends queued requests to the server and routes replies to the UI
 * mailbox. The thread ends on any uncaught throwable.
 */
public final class VallaliaSender implements Runnable {
	public static final int registerNewAccount = TaggedValue.intern("REGISTER_NEW_ACCOUNT");
	public static final int squaceuiNavigate = TaggedValue.intern("SQUACEUI_NAVIGATE");
	public static final int squaceuiBack = TaggedValue.intern("SQUACEUI_BACK");
	public static final int squaceuiForward = TaggedValue.intern("SQUACEUI_FORWARD");
	public static final int squaceuiSidechan = TaggedValue.intern("SQUACEUI_SIDECHAN");
	public static final int updateHistorySelectedindex = TaggedValue.intern("UPDATE_HISTORY_SELECTEDINDEX");

	public static String protocolVersion = "1.1";
	public static final int customformSearch = TaggedValue.intern("CUSTOMFORM_SEARCH");
	public static final int parsedFormSubmit = TaggedValue.intern("PARSED_FORM_SUBMIT");
	public static final int loginStatusUpdate = TaggedValue.intern("LOGIN_STATUS_UPDATE");
	
	public static String garageUrl = "vallalia:garage";
	public static String homeUrl = "vallalia:home";
	public static String initialUrl = "vallalia:initial";
	public static String promotionUrl = "vallalia:promotion";
	public static String shareUrl = "vallalia:share";
	public static String formUrl = "vallalia:form";
	public static String helpUrl = "vallalia:help";
	public static String midletInfoUrl = "vallalia:midletinfo";
	public static String midletVerifyUrl = "vallalia:midletverify";
	public static String midletAltVerifyUrl = "vallalia:midletaltverify";
	
	public static String vallaliaShareUrl = "squaceshareurl";
	public static String vallaliaShareDescription = "squacesharedescription";
	public static String vallaliaStartUrlHeader = "X_VALLALIA_START_URL";
    private static String searchUrl="vallalia:search";
    private static String queryParam="query";
		
	public static final int vallaliaSenderInterruption = TaggedValue.intern("SQUACESENDER_INTERRUPTION");

	private VallaliaMidlet midlet;
	public Mailbox inbox;
	private MessageReceiver receiver;
	private Mailbox outbox;
	private long sequenceNumber = 1;
	private BaseRecord preamble;
	private TaggedValue pendingEvent = null;
	private Vector pendingList = new Vector();
	private MessageSink transmitter = null;
	private Message2 loginMessage = null;
	private boolean loggedIn = false;	
	private static boolean registrationUndone = false;

	public final void run() {
		try {
			loginMessage =  midlet.createLoginMessage();
            Message2 prevMessage = null;
            long recentGetUrl = -1;
			while (midlet.isRunning()) {
				int urlAction = squaceuiNavigate;
				Message2 currentMessage = null;
				// Keep draining the inbox until there is a message to send and the midlet is idle.
				while (!midlet.isIdle() || currentMessage == null) {
					if (midlet.isRunning() == false)
						return;
					Object received;

					// a received object may be one of the following:
					// Message2 - a Message2 that should be sent to server
					// TaggedValue - a command to this Runnable
					// HttpCacheEntry - an object that has arrived from the server. It needs
					// to go to the outbox to be updated
					received = inbox.receive(200);

					// The reply's requestId is the id of the request it answers; -1 never matches a
					// pending request.
					if (received instanceof HttpCacheEntry) {
						HttpCacheEntry file = (HttpCacheEntry) received;

						// Remove pending messages whose id matches the received object
						for (int i = 0; i < pendingList.size(); i++) {
							Message2 pending = (Message2) pendingList.elementAt(i);
							if (file.requestId == pending.getMsgId() && (file.requestId != -1)) {
								pendingList.removeElementAt(i);
								i--;
							}
						}
						// and empty the pendingList
						if (pendingList.size() > 0) {
							pendingList.removeAllElements();
						}

						HttpCacheEntry.trimToSize(256000);
						HttpCacheEntry.evictByKey(file.key);

						// Remove any cached instances of Page except for promotion
						// or garage
						if (file.parsed instanceof Page && !promotionUrl.equalsIgnoreCase(file.key) && !garageUrl.equalsIgnoreCase(file.key)) {
							HttpCacheEntry.clearParsedBodies();
						}
						// Rearrange cache so that latest entry is last in cache
						file.moveToFront();
						
						
						// Non-page entries always go to the outbox. Pages go only if they are the
						// current URL, the garage or the promotion.
						boolean inhibitEarlyRedirect = true;
						// a page has been received
						if (file.parsed instanceof Page) {
							inhibitEarlyRedirect = false;
							// if recentGetUrl is received, then add to the navigation history
							if (recentGetUrl == file.requestId && !file.key.equals(promotionUrl) && !file.key.equals(garageUrl)) { // History = recent Get URL received

								// set up some key-value pairs to add to the history entry
								String args[] = null;
								if (prevMessage instanceof RequestParams) {
									RequestParams params = (RequestParams) prevMessage;
									args = params.toPairArray();
								}

								// add the received Url to the navigation history
								NavigationHistory.addEntry(file.url, file.key, -1, 0, args);
							}

						}
						// A page goes to the outbox only when it is the current page,
						// the garage or the promotion
						if ((null != NavigationHistory.getCurrentUrl() && NavigationHistory.getCurrentUrl().equals(file.url)) || file.url.equalsIgnoreCase(garageUrl) || file.url.equalsIgnoreCase(promotionUrl)) {
							inhibitEarlyRedirect = true;
						}
						if (inhibitEarlyRedirect) {
							outbox.send(file);
						}

					}
					if (received instanceof TaggedValue) {
						boolean isHandled = false;
						TaggedValue taggedValue = (TaggedValue) received;
						if (squaceuiNavigate == taggedValue.id) {
							urlAction = taggedValue.id;
							currentMessage = (Message2) taggedValue.value;
							isHandled = true;
						} else if (squaceuiSidechan == taggedValue.id) {
							if (taggedValue.value instanceof Message2) {
								pendingList.addElement(taggedValue.value);
							}
						}

						else if (taggedValue.id == squaceuiForward) {
							urlAction = taggedValue.id;
							if (NavigationHistory.isAtStart() == false) {
								RequestParams request = (RequestParams) taggedValue.value;
								NavigationHistory.goBack();
								request.setTarget(NavigationHistory.getCurrentUrl());
								currentMessage = request;
								isHandled = true;
							}
						} else if (taggedValue.id == loginStatusUpdate) {
							loggedIn = ((Boolean) taggedValue.value).booleanValue();
							// The login is sent again (verified): with the uuid stored since.
							if (!loggedIn) {
								loginMessage = midlet.createLoginMessage();
							}
						} else if (taggedValue.id == squaceuiBack) {
							urlAction = taggedValue.id;
							if (NavigationHistory.isAtEnd() == false) {
								RequestParams request = (RequestParams) taggedValue.value;
								NavigationHistory.goForward();
								request.setTarget(NavigationHistory.getCurrentUrl());
								String[] currentArgs = NavigationHistory.getCurrentArgs();
								if (null != currentArgs) {
									// Keep the new origin so that stored history arguments cannot
									// overwrite it.
									final String origin = request.getParam("origin");
									// Arguments are key/value pairs. A trailing odd element and
									// pairs with a null part are skipped.
									for (int i = 0; i + 1 < currentArgs.length; i += 2) {
										if (null != currentArgs[i] && null != currentArgs[i + 1]) {
											request.putParam(currentArgs[i], currentArgs[i + 1]);
										}
									}
									request.putParam("origin", origin);
								}

								currentMessage = request;
								isHandled = true;
							}
						}
						else if (taggedValue.id == updateHistorySelectedindex ) {
							// Layout: scroll position, state and result as Integer, then an int[]
							// for the result.
							Object args[] = (Object []) taggedValue.value;
							
							NavigationHistory.setCurrentScrollPosition(((Integer) args[0]).intValue());
							NavigationHistory.setCurrentState(((Integer) args[1]).intValue());
							NavigationHistory.setCurrentResult(((Integer) args[2]).intValue(), (int [])args[3]);
							
						}

						if (isHandled) {
							receiver.pendingMessage = null;
						}
					}
					if (received instanceof Message2) {
						Message2 message = (Message2) received;
						// A configuration message is not sent by itself. It is kept and written
						// ahead of every later request sent while not logged in, so it must arrive
						// before the first one.
						if (RequestType.CONFIGURATION.equals(message.getMsgType())) {
							preamble = (BaseRecord) message;
						} else {
							currentMessage = message;
						}
					}
					if (received instanceof TaggedValue) {
						TaggedValue event = (TaggedValue) received;
						// After a login fault, a fresh login message is built and the previous
						// request is sent again.
						if (event.id == MessageReceiver.loginFaultType) {
							loggedIn = false;
							loginMessage = midlet.createLoginMessage();
							currentMessage = prevMessage;
						} else if (event.id == MessageReceiver.verificationPromptType) {
							String message = (String)event.value;
							AbstractMessage response = midlet.promptForInput(message);
							if (null != response) {
								loggedIn = false;
								currentMessage = response;
                                VallaliaSender.setRegistrationUndone(response.undoRegistration);								
							}
						}
						if (event.id == MessageReceiver.expungeType) {
							String expungeLocation = (String) event.value;
							HttpCacheEntry.evictByKey(expungeLocation);
						}
					}
				}

				// A cached page is only reused for the home navigation buttons;
				// otherwise cacheHit is set to null
				HttpCacheEntry cacheHit = null;
				// currentMessage is non-null here, because the inner loop exits only once it is
				// set.
				if (RequestType.GET_URL.equals(currentMessage.getMsgType())) {
					cacheHit = HttpCacheEntry.findBest(((RequestParams) currentMessage).getKey(), true);
					}
				// Both branches apply the same test: a cached page is reused only for the home
				// navigation buttons.
				if (cacheHit != null) {
					if ((urlAction == squaceuiNavigate) && cacheHit.needsRevalidation()) {
						if (!isHomeNavigationButton(currentMessage, cacheHit))
							cacheHit = null;
					} else {
						if (!isHomeNavigationButton(currentMessage, cacheHit))
							cacheHit = null;
					}
				}
				if (cacheHit != null) {
					SenderHolder holder = new SenderHolder(this);

					try {
						String cacheHitContentType = cacheHit.getHeader("Content-type");
						// Only vallalia content is rebuilt from cache. Other types, or an
						// IOException, fall through to a network request.
						if (MessageReceiver.vallaliaContentType.equalsIgnoreCase(cacheHitContentType)) {
							HttpCacheEntry.clearParsedBodies();
							Page page = new Page();
							DataTreeReader.read(page, cacheHit.openStream());

							cacheHit.parsed = page;
							
							// Check for sidechannel
							// We need to dispatch a message for a sidechannel if the
							// request carries an origin.
							if (RequestType.GET_URL.equals(currentMessage.getMsgType())) {
								RequestParams reqParam = null;
								reqParam = (RequestParams) currentMessage;
								if (null != reqParam && RequestType.GET_URL.equals(reqParam.getMsgType())) {
									RequestParams request = MessageFactory.getInstance().getLogQuietlyMessage();
									String origin = reqParam.getParam("origin");
									if (null != origin && 0 < origin.length()) {
										request.putParam("origin", reqParam.getParam("origin"));
										request.setTarget(reqParam.getKey());
										if (request.isReady()) {
											holder.sender.inbox.send(new TaggedValue(squaceuiSidechan, request));
										}
									}
								}
							}
							outbox.send(cacheHit);
							
							// Add cacheHit to the navigation history
							if (urlAction == squaceuiNavigate) {
								
								NavigationHistory.clearForward();
		                    	// set up some key-value pairs to add to the history entry
		                    	
		                    	String args[] = null;
		                    	if (prevMessage instanceof RequestParams) {
		                    		RequestParams params = (RequestParams) prevMessage;
		                    		args = params.toPairArray();
		                    	}
		                    	
		                    	// add the received Url to the navigation history
		                    	NavigationHistory.addEntry(cacheHit.url, cacheHit.key, -1, 0, args);
		                    	
	                    	}
							// A served cache hit skips the network request.
							continue;
						}
					} catch (IOException ioe) {
						outbox.send(new TaggedValue(1, ioe));
					}
				}
				// Kept for history arguments and for a resend after a login fault.
				prevMessage = currentMessage;

				receiver.requestObjectCount = -1;

				String message = null;

				DataOutputStream toServer = null;
				try {
					toServer = midlet.openOutputStream();
					// Unless logged in or sending a verification code, the login
					// message and the preamble are sent first.
					if (RequestType.VERIFICATION_CODE != currentMessage.getMsgType() && !loggedIn) {
						writeRequest(toServer, loginMessage);
						preamble.setKeytableRequested(midlet.isKeyTableMissing());
						writeRequest(toServer, preamble);
					}
					long requestId = writeRequest(toServer, currentMessage);
					if (RequestType.GET_URL.equals(currentMessage.getMsgType()) && urlAction == squaceuiNavigate) {
						NavigationHistory.clearForward();
						// Matched against the reply's requestId when the page arrives.
						recentGetUrl = requestId;
					}
					// Send all members of pendingList to the server
					for (int i = 0; i < pendingList.size(); i++) {
						writeRequest(toServer, (Message2) pendingList.elementAt(i));
					}
				} catch (IOException ioe) {
					message = "Sending error:" + ioe.getClass().getName() + ":" + ioe.getMessage();
					outbox.send(message);
				}

				if (toServer != null) {
					DataOutputStream dout = toServer;
					if (null != dout) {
						// Trailer marking the end of this batch: id -1, "EOS", 0.
						dout.writeLong(-1);
						dout.writeUTF("EOS");
						dout.writeLong(0);
					}
					try {
						receiver.pendingMessage = null;
						midlet.beginReading();
						// The writer is bound to this stream. Dropping it makes the next
						// writeRequest build a new one.
						transmitter.close();
						transmitter = null;
					} catch (IOException ignore) {}
				}
			}
		} catch (Throwable t) {
			// A SecurityException shows an alert, using the "Sender" property texts when present.
			// Any other throwable goes to the outbox as tag 1.
			if (t instanceof SecurityException) {				
				String errorTitle = "No connection";
				String errorMessage = "Vallalia could not establish a connection to the server because the resource is restricted. Please ensure that the Vallalia client is allowed to access the Internet, and then restart it. Error code: 001";
				PropertyMap errormap = PropertyMap.getInstance("Sender");
				if (null != errormap.getProperty("error_001_header")) {
					errorTitle = errormap.getProperty("error_001_header");
				}
				if (null != errormap.getProperty("error_001_body")) {
					errorMessage = errormap.getProperty("error_001_body");
				}
				midlet.showAlert(errorTitle, errorMessage);
			} else {
				outbox.send(new TaggedValue(1, t));
			}
			return;
		}
	}


	
	/**
	 * True only for URLs under homeUrl whose origin is one of the listed back/forward/close
	 * buttons. currentMessage must be a RequestParams.
	 */
	private static boolean isHomeNavigationButton(Message2 currentMessage, HttpCacheEntry cacheHit) {
		boolean isHomeButton = false;
		if (null != cacheHit.url && cacheHit.url.startsWith(homeUrl)) {
			RequestParams request = (RequestParams) currentMessage;
			String origin = request.getParam(LinkNavigator.originKey);
			isHomeButton =  "BUTTONBACK".equals(origin) ||
					"BUTTONFORWARD".equals(origin) ||
					"RICHTEXTCLOSE".equals(origin) ||
					"SOFTKEYBACK".equals(origin) ||
					"SOFTKEYFORWARD".equals(origin);
		}
		return isHomeButton;
		
	}

	/**
	 * The writer is created lazily for the current stream: "1.0" uses MessageWriter2 and "1.1"
	 * uses MessageWriter. Any other version leaves it null, and the send then throws IOException.
	 */
	private long writeRequest(DataOutputStream toServer, Message2 request) throws IOException {
		if (null == transmitter) {
			try {
				String protocolVer = protocolVersion;
				String protocolType = "java/dataoutputstream";
				if ("1.0".equals(protocolVer) && "java/dataoutputstream".equals(protocolType)) {
					transmitter = new MessageWriter2(toServer);
				} else if ("1.1".equals(protocolVer) && "java/dataoutputstream".equals(protocolType)) {
					transmitter = new MessageWriter(toServer);
				} else {
					throw new MessageException("No such version and/or protocol type");
				}
			} catch (MessageException me) {
				transmitter = null;
			}
		}
		if (null != request) {
			// Ids start at 1 and rise for every written message, even if the send fails. A null
			// request returns -1 without using an id.
			long requestId = sequenceNumber++;
			try {
				if (null == transmitter) throw new IOException("Unable to locate transmitter class!");
				transmitter.send(request, requestId);
			} catch (MessageException me) {
			} catch (NullPointerException npe) {
			}
			return requestId;
		}
		return -1;
	}
	
	public VallaliaSender(VallaliaMidlet midlet, Mailbox inbox, MessageReceiver receiver, Mailbox outbox) {
		this.midlet = midlet;
		this.inbox = inbox;
		this.receiver = receiver;
		this.outbox = outbox;
	}
	
    public static void setSearchUrl(String url) {
        searchUrl = url;
    }

    public static String getSearchUrl() {
        return searchUrl;
    }

    public static void setQueryParam(String queryparam) {
        queryParam = queryparam;
    }

    public static String getQueryParam() {
        return queryParam;
    }

	/**
	 * Static flag shared across instances, guarded by the class lock.
	 */
	public synchronized static boolean isRegistrationUndone() {
		return registrationUndone;
	}

	private synchronized static void setRegistrationUndone(boolean registrationUndone) {
		VallaliaSender.registrationUndone = registrationUndone;
	}
	

}
