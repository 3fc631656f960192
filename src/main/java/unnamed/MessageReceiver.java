/*
 * Runs as a reader thread that pulls tagged frames from the midlet's input stream and dispatches
 * each one by tag. Login, verification, expunge and cached DATA or ZDATA results go to
 * senderInbox. Skin bundles, key tables, server messages, popups and the end-of-stream marker go
 * to output, and the remaining tags call the midlet directly. The volatile counters bundleCount,
 * requestObjectCount, chunkOffset and chunkLength are written by the reader and read by
 * computeProgress, which turns them into a scaled progress value. A failure ends the current
 * stream and becomes an alert or an error message on output, after which the loop opens a new
 * stream while the midlet runs.
 */
package unnamed;

import com.vallalia.client.app.VallaliaMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Message receiver.
 *
 */
public final class MessageReceiver implements Runnable{

    /** The midlet. */
    private VallaliaMidlet midlet;

    /** The output. */
    private Mailbox output;

    /** The sender's inbox. */
    private Mailbox senderInbox;

    /** The bundle count. */
    private volatile int bundleCount = 0;

    /** The request object count. */
    volatile int requestObjectCount = 0;

    /** The chunk offset. */
    volatile int chunkOffset = 0;

    /** The chunk length. */
    private volatile int chunkLength = 0;

    /** The login faults. */
    private int loginFaults = 0;

    /** The pending message. */
    TaggedValue pendingMessage = null;

    /** The Constant loginFaultType. */
    public static final int loginFaultType = TaggedValue.intern("LOGINFAULT");

    /** The Constant verificationPromptType. */
    public static final int verificationPromptType = TaggedValue.intern("ENTER_VERIFICATION_CODE");

    /** The Constant verificationOkType. */
    public static final int verificationOkType = TaggedValue.intern("VERIFICATION_CODE_OK");

    static {
        // Runs during class initialization in textual order, after the three constants above and
        // before serverMessageType; the id that TaggedValue.intern returns for REQUIREUSERNAME is
        // kept in no field.
        TaggedValue.intern("REQUIREUSERNAME");
    }

    /** The Constant serverMessageType. */
    public static final int serverMessageType = TaggedValue.intern("SERVERMESSAGE");

    /** The Constant expungeType. */
    public static final int expungeType = TaggedValue.intern("SERVEREXPUNGE");

    /** The content type. */
    public static String vallaliaContentType = "bin/squaceml";

    /**
     * Instantiates a new message receiver.
     *
     * @param midlet the midlet
     * @param output the output
     * @param senderInbox the sender's inbox
     */
    public MessageReceiver(VallaliaMidlet midlet, Mailbox output, Mailbox senderInbox) {
        // Only stores the three references; nothing is read until run executes on a thread.
        this.midlet = midlet;
        this.output = output;
        this.senderInbox = senderInbox;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // Each pass of this loop opens a new response stream and reads frames until EOS, an error
        // or shutdown. The finally block always ends reading, so the next pass starts
        // fresh.
        while (this.midlet.isRunning()) {
            // Each new stream starts bundleCount at zero, but requestObjectCount keeps its last
            // value until an EOS or REQUESTOBJECTCOUNT frame changes it.
            bundleCount = 0;
            Object message_;
            try {
                DataInputStream in;
                // A null stream means no connection was opened. The loop retries at once, and the
                // finally block still runs endReading.
                if ((in = midlet.openInputStream()) == null) {
                    continue;
                }
                // Frames of one stream are read here; the loop ends on EOS through break, on any
                // exception thrown by a read, or when the midlet stops running.
                while (midlet.isRunning()) {
                    int flags = 0;
                    long requestId;
                    // Every frame starts with a long request id, a UTF tag and a long body length.
                    // The id is used only as the cache entry's request id for DATA and ZDATA frames.
                    requestId = in.readLong();
                    String tag = in.readUTF();
                    long len = in.readLong();
                    // Reset for every frame so that computeProgress measures progress within this
                    // body; len is narrowed to int for chunkLength.
                    chunkOffset = 0;
                    chunkLength = (int) len;
                    DataInputStream msgIn;
                    // The body is read through msgIn, built from in, the frame length and this
                    // receiver, so every handler below reads from msgIn and never from in.
                    msgIn = new DataInputStream(new ProgressInputStream(this, in, len));
                    // Tags are compared case-insensitively. An unknown tag matches no branch and
                    // its body is only drained by the loop at the end.
                    if ("EOS".equalsIgnoreCase(tag)) {
                        // Zeroing both counters makes computeProgress return -2 until a new count
                        // arrives. The type 8 message tells output that the stream has ended, and
                        // the break lets finally end reading before the outer loop opens a new
                        // stream.
                        requestObjectCount = 0;
                        bundleCount = 0;
                        message_ = new TaggedValue(8, null);
                        output.send(message_);
                        break;
                    } else if ("SKINBUNDLE".equalsIgnoreCase(tag)) {
                        // A negative count means unknown. Forcing it to 1 makes computeProgress
                        // use its positive-count formula instead of returning -1 once items start
                        // arriving.
                        if (requestObjectCount < 0) {
                            requestObjectCount = 1;
                        }
                        ZipArchive bundle
                                = new ZipArchive(msgIn);
                        message_ = new CanvasListener(bundle);
                        // Zeroing chunkLength after the bundle is consumed makes computeProgress
                        // count the current share as a whole part instead of scaling it by
                        // chunkOffset.
                        chunkLength = 0;
                        bundleCount++;
                        output.send(message_);
                    } else if ("SERVICEADDRESS".equalsIgnoreCase(tag)) {
                        // The body is one UTF string handed to the midlet; nothing is sent to a
                        // mailbox.
                        String serviceAddress = msgIn.readUTF();
                        midlet.setService(serviceAddress);
                    } else if ("KEYTABLE".equalsIgnoreCase(tag)) {
                        // The body is an int count followed by that many key and value UTF pairs;
                        // a count of zero or less yields two empty tables.
                        int count = msgIn.readInt();
                        Hashtable shortcuts = new Hashtable();
                        Hashtable data = new Hashtable();
                        String k;
                        String v;
                        for (int i = 0; i < count; i++) {
                            k = msgIn.readUTF();
                            v = msgIn.readUTF();
                            // Pairs whose key KeyMapper knows are stored inverted, value to key,
                            // in shortcuts; all others go to data as key to value. A repeated
                            // value or key overwrites the earlier entry.
                            if (KeyMapper.isKnownKey(k)) {
                                shortcuts.put(v, k);
                            } else {
                                data.put(k, v);
                            }
                        }
                        message_ = new KeyMapper(shortcuts, data);
                        output.send(message_);
                    } else if ("LOGINOK".equalsIgnoreCase(tag)) {
                        // Checked before the body is read: haltApp gets a cancel text when
                        // LoginState reports the registration as undone.
                        if (LoginState.isRegistrationUndone()) {
                            midlet.haltApp(
                                    "The manual registration is cancelled. Please restart Vallalia.");
                        }
                        String uuid, sessionId;
                        uuid = msgIn.readUTF();
                        sessionId = msgIn.readUTF();
                        LoginState.setUuid(uuid);
                        LoginState.setSessionId(sessionId);
                        // A successful login resets the fault counter, so the next LOGINFAULT
                        // again counts as the first one.
                        loginFaults = 0;
                        message_ = new TaggedValue(LoginState.statusType, Boolean.TRUE);
                        senderInbox.send(message_);
                    } else if ("UMCUUID".equalsIgnoreCase(tag)) {
                        String uuid = msgIn.readUTF();
                        // Unlike LOGINOK, only a uuid is read, and it is stored through the midlet
                        // rather than through LoginState, though the same TRUE status follows.
                        midlet.storeUuid(uuid);
                        message_ = new TaggedValue(LoginState.statusType, Boolean.TRUE);
                        senderInbox.send(message_);
                    } else if ("VERIFY_ACCOUNT".equalsIgnoreCase(tag)) {
                        // Body order is the mandatory flag, then the number, then the prompt text.
                        boolean ismand = msgIn.readBoolean();
                        String msisdn = msgIn.readUTF();
                        String vcodetext = msgIn.readUTF();
                        midlet.showPhoneVerification(msisdn, vcodetext, ismand);
                    } else if ("VERIFICATION_CODE".equalsIgnoreCase(tag)) {
                        String veritext= msgIn.readUTF();
                        message_= new TaggedValue(verificationPromptType, veritext);
                        senderInbox.send(message_);
                    } else if ("VERIFICATION_CODE_OK".equalsIgnoreCase(tag)) {
                        boolean verified = msgIn.readBoolean();
                        midlet.storeClientVerified(verified);
                        // Only a true flag sends a false status to senderInbox and the
                        // verification-ok message to output. A false flag only reaches the midlet.
                        if (verified) {
                            message_= new TaggedValue(LoginState.statusType, Boolean.FALSE);
                            senderInbox.send(message_);
                            message_= new TaggedValue(verificationOkType, null);
                            output.send(message_);
                        }
                    } else if ("VERIFICATION_STATUS".equalsIgnoreCase(tag)) {
                        // The status int and its text go straight to the midlet; no mailbox is
                        // involved.
                        int verificationStatus = msgIn.readInt();
                        String verificationMsg = msgIn.readUTF();
                        midlet.showVerificationResult(verificationStatus, verificationMsg);
                    } else if ("EXTURL".equalsIgnoreCase(tag)) {
                        String msg = msgIn.readUTF();
                        midlet.openUrl(msg);
                    } else if ("MESSAGE".equalsIgnoreCase(tag)) {
                        String key = msgIn.readUTF();
                        String alt = msgIn.readUTF();
                        // Key and fallback text travel together as a two-element array under
                        // serverMessageType.
                        String[] m = {key, alt
                        };
                        message_ = new TaggedValue(serverMessageType, m);
                        output.send(message_);
                    }else if ("POPUP".equalsIgnoreCase(tag)) {
                        String title;
                        title = msgIn.readUTF();
                        // Body order is title, a long delay and two ints; the two ints are read
                        // only to move past them, and the popup request is built from title and
                        // delay.
                        long delay = msgIn.readLong();
                        msgIn.readInt();
                        msgIn.readInt();
                        MessageFactory.getInstance();
                        TaggedValue popup = MessageFactory.createRequest(title, delay);
                        output.send(popup);
                    } else if ("EXPUNGE".equalsIgnoreCase(tag)) {
                        String key = msgIn.readUTF();
                        // The single key is forwarded to senderInbox under expungeType.
                        message_ = new TaggedValue(expungeType, key);
                        senderInbox.send(message_);
                    } else if ("UPGRADE".equalsIgnoreCase(tag)) {
                        msgIn.readUTF(); // the title, not used
                        String updateURL = null;
                        updateURL = msgIn.readUTF();
                        // Body order is the skipped title, the update URL and the required flag,
                        // and the last two go to the midlet's confirm dialog.
                        boolean required = msgIn.readBoolean();
                        midlet.showConfirmDialog(required, updateURL);
                    } else if ("LOGINFAULT".equalsIgnoreCase(tag)) {
                        String text = msgIn.readUTF();
                        // The first two faults since the last LOGINOK go to senderInbox. From the
                        // third on, a fatal message is shown and the counter stays at 2.
                        if (this.loginFaults > 1) {
                            midlet.haltApp("Unable to sign in." +
                                    "Message: \n" + text);
                        } else {
                            this.loginFaults++;
                            message_ = new TaggedValue(loginFaultType, text);
                            senderInbox.send(message_);
                        }
                    } else if ("REQUESTOBJECTCOUNT".equalsIgnoreCase(tag)) {
                        // Sets how many items this stream is expected to deliver; computeProgress
                        // divides the progress range by it, and a negative value counts as
                        // unknown.
                        requestObjectCount = msgIn.readInt();
                    } else if ("DATA".equalsIgnoreCase(tag) || "ZDATA".equalsIgnoreCase(tag)) {
                        // Same guard as for SKINBUNDLE, so progress becomes computable once data
                        // arrives.
                        if (requestObjectCount < 0) {
                            requestObjectCount = 1;
                        }
                        HttpCacheEntry cacheItem;
                        cacheItem = new HttpCacheEntry();
                        cacheItem.url = msgIn.readUTF();
                        cacheItem.key = msgIn.readUTF();
                        // The id from the frame header ties this cache entry to its request.
                        cacheItem.requestId = requestId;
                        // The count is in pairs: each header is two UTF strings, name then value,
                        // flattened into one array, so 3 headers give 6 elements. A negative count
                        // throws, which the IOException handler below turns into a message on
                        // output.
                        int hdrCount = msgIn.readInt();
                        if (hdrCount < 0) {
                            throw new IOException("Invalid header count: " + hdrCount);
                        }
                        Vector hdrList = new Vector();
                        for (int i = 0; i < hdrCount; i++) {
                            hdrList.addElement(msgIn.readUTF());
                            hdrList.addElement(msgIn.readUTF());
                        }
                        String[] hdrs = new String[hdrList.size()];
                        hdrList.copyInto(hdrs);
                        cacheItem.setHeaders(hdrs);
                        if ("ZDATA".equalsIgnoreCase(tag)) {
                            cacheItem.compressed = true;
                        }
                        // When getHeader returns null, the else branch copies the body as opaque
                        // bytes.
                        String contentType = cacheItem.getHeader("Content-type");
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // For the page content type, the cache entry with its empty Page goes to
                        // senderInbox before the page is parsed. The tee sits below the inflater, so
                        // the body keeps the bytes as received, which are still compressed for
                        // ZDATA.
                        if (contentType != null && vallaliaContentType.equalsIgnoreCase(contentType)) {
                            // parse the page while copying the raw bytes into bos
                            Page p = new Page();
                            // The same Page object is then filled in place by DataTreeReader, and
                            // body is set only after parsing has finished.
                            cacheItem.parsed = p;
                            senderInbox.send(cacheItem);
                            InputStream in_ = new TeeInputStream(bos, msgIn);
                            if ("ZDATA".equalsIgnoreCase(tag)) {
                                in_ = new InflateInputStream(in_);
                            }
                            DataTreeReader.read(p, new DataInputStream(in_));
                            cacheItem.body = bos.toByteArray();
                        } else {
                            // Non-page data is buffered completely first, so its entry reaches
                            // senderInbox only with body already set.
                            StreamCopier.copyStream(msgIn, bos);
                            cacheItem.body = bos.toByteArray();
                            senderInbox.send(cacheItem);
                        }
                        // As for bundles, the finished item is now counted in bundleCount and its
                        // share is no longer scaled by chunkOffset.
                        chunkLength = 0;
                        bundleCount++;
                    }
                    // skip whatever is left of this message
                    while (midlet.isRunning() && msgIn.read() != -1) {
                    }
                }
            } catch (IndexedIOException rex) {
                // The error is handled by its status code. A pendingMessage, when set, is
                // what gets forwarded for codes without an alert.
                handleError(rex, midlet, pendingMessage, output);
            } catch (IOException ex) {
                // A missing connection shows an alert with error code 002, whose header and body
                // each come from the Receiver properties when present; nothing goes to output.
                if (ex instanceof ConnectionNotFoundException) {
                    String header = "Connection problem",
                            message = "Vallalia could not establish a connection to the server. Ensure that you are using the correct Internet settings. Error code: 002";
                    PropertyMap props =
                            PropertyMap.getInstance("Receiver");
                    if (null != props.getProperty("error_002_header")) {
                        header = props.getProperty("error_002_header");
                    }
                    if (null != props.getProperty("error_002_body")) {
                        message = props.getProperty("error_002_body");
                    }
                    midlet.showAlert(header, message);
                    // The property map is cleared once the alert text has been taken, here and in
                    // every alert branch of handleError.
                    props.clear();
                } else {
                    // Any other I/O failure sends pendingMessage when it is set, otherwise a type
                    // 1 message carrying the exception.
                    message_ = (pendingMessage != null) ? pendingMessage : new TaggedValue(1, ex);
                    output.send(message_);
                }
            } catch (Throwable t) {
                // Failures that are not I/O errors, such as runtime errors in a handler, take the
                // same path as generic I/O errors.
                output.send((pendingMessage != null) ? pendingMessage : new TaggedValue(1, t));
            } finally {
                // Reading ends here so the outer loop can reconnect.
                midlet.endReading();
            }
        }
    }

    /**
     * Handle error.
     *
     * @param rex the rex
     * @param midlet the midlet
     * @param pendingMessage the pending message
     * @param output the output
     */
    public static void handleError(IndexedIOException rex, VallaliaMidlet midlet, TaggedValue pendingMessage, Mailbox output) {
        TaggedValue message_;
        // Codes are tested in the order 500, 503, any other code from 500 to 599, then 404, so 500
        // and 503 keep their own texts before the range takes the rest; for example 502 gets the
        // range text ending in 502. Each alert starts from a default header and body and takes
        // either one from the Receiver properties only when that key is present.
        if (500 == rex.statusCode) {
            String header = "Server problem",
                    message
                    = "The Vallalia content server cannot process your request. Please try again later. If the problem persists you might have to download a new client from http://m.vallalia.com. Error code: 500";
            PropertyMap props =
                    PropertyMap.getInstance("Receiver");
            if (null != props.getProperty("server_problem_header")) {
                header = props.getProperty("server_problem_header");
            }
            if (null != props.getProperty("error_500_body")) {
                message = props.getProperty("error_500_body");
            }
            midlet.showAlert(header, message);
            props.clear();
        } else if (503 == rex.statusCode) {
            String header = "Server problem",
                    message
                    = "The Vallalia content server is temporarily unavailable. Please try again later. Error code: 503";
            PropertyMap props =
                    PropertyMap.getInstance("Receiver");
            if (null != props.getProperty("server_problem_header")) {
                header = props.getProperty("server_problem_header");
            }
            if (null != props.getProperty("error_503_body")) {
                message = props.getProperty("error_503_body");
            }
            midlet.showAlert(header, message);
            props.clear();
        } else if (500 <= rex.statusCode
                && 599 >= rex.statusCode) {
            String header = "Server problem",
                    message
                    = "Vallalia content server cannot process your request right now. Please try again later. Error code: " + rex.statusCode;
            PropertyMap props =
                    PropertyMap.getInstance("Receiver");
            if (null != props.getProperty("server_problem_header")) {
                header = props.getProperty("server_problem_header");
            }
            if (null != props.getProperty("error_505_body")) {
                // Here the property body is a prefix and the status code is appended, so a body of
                // "Error: " with status 504 shows "Error: 504".
                message = props.getProperty("error_505_body") + rex.statusCode;
            }
            midlet.showAlert(header, message);
            props.clear();
        } else if (404 == rex.statusCode) {
            String header = "Connection problem",
                    message
                    = "The client cannot locate the Vallalia Content Server. If the problem persists you might need to download a new client from http://m.vallalia.com. Error code: 404";
            PropertyMap props =
                    PropertyMap.getInstance("Receiver");
            if (null != props.getProperty("error_404_header")) {
                header = props.getProperty("error_404_header");
            }
            if (null != props.getProperty("error_404_body")) {
                message = props.getProperty("error_404_body");
            }
            midlet.showAlert(header, message);
            props.clear();
        } else {
            // Codes outside these cases, such as 401, raise no alert; pendingMessage or a type 1
            // message wrapping the exception goes to output, as in run.
            message_ = (pendingMessage != null) ? pendingMessage : new TaggedValue(1, rex);
            output.send(message_);
        }
    }

    /**
     * Compute progress.
     *
     * @param step the step
     *
     * @return the progress, -1 if unknown yet, -2 if nothing is pending
     */
    public final int computeProgress(int step) {
        // The counters are copied to locals first because the reader thread writes these volatile
        // fields while this method runs.
        int cnt_ = requestObjectCount;
        int finished = bundleCount;
        // Shifting left by 4 keeps four fractional bits through the integer divisions, and the
        // final shift right drops them. For example, with step 100, count 4, one item done and 50
        // of 200 bytes read: step becomes 1600, part is 400, current is 400*50/200 = 100, and the
        // result is (400 + 100) >> 4 = 31.
        step = step << 4;
        if (cnt_ > 0) {
            int part = step / cnt_;
            int current = part;
            int off = chunkOffset;
            int len = chunkLength;
            // With no body length or with the offset at the end, current stays a whole part; with
            // count 4, two items done, chunkLength 0 and step 100 this gives (800 + 400) >> 4 =
            // 75.
            if (len > 0 && off < len) {
                current = current * off / len;
            }
            return ((finished * part) + current) >> 4;
        }
        // Reached only with a count of zero or less, so a negative count returns -1 and zero
        // returns -2.
        if (cnt_ != 0 && (cnt_ < 0 || cnt_ > finished)) {
            return -1;
        }
        return -2;
    }

    /**
     * Checks whether a transfer is in progress.
     *
     * @return true if progress can be reported
     */
    public final boolean isProgressKnown() {
        // Any step value works here because only the -2 result is tested, so this is true exactly
        // when requestObjectCount is nonzero.
        if (-2 != computeProgress(17)) {
            return true;
        }
        return false;
    }

}
