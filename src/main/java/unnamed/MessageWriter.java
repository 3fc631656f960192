package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  MessageWriter - serializes client messages into a DataOutputStream
 *                  in the order of the wire protocol.
 */

public final class MessageWriter implements MessageSink {

    /**
     *  Default constructor should never be called
     */
    private MessageWriter() {
    }

    /**
     *  Creates a writer on the given stream.
     */
    public MessageWriter(DataOutputStream dos) {
        // The writer only keeps a reference to this stream; it never flushes or closes it.
        out = dos;
    }


    /**
     *  The stream messages are written to, null once closed.
     */
    private DataOutputStream out = null;

    /**
     *  Detaches the output stream.
     */
    public final void close() {
        // The underlying stream is left open and unflushed; every later send fails with
        // MessageException.
        out = null;
    }

    /**
     *  @return id of the message sent
     */
    public final long send( Message2 msg2, long messageId )
                   throws MessageException {

        // Checked before the message, so a closed writer reports the missing stream even for a
        // null message.
        if ( null == out ) {
            throw new MessageException( "No outputstream" );
        }
        if ( null == msg2 ) {
            throw new IllegalArgumentException( "Provided message null" );
        }

        // The id written to the stream and the id returned are the same value.
        long myId = messageId;

        // The type alone picks the frame layout; the value array is read only for configuration,
        // get-url and log-quietly.
        RequestType  type   = msg2.getMsgType();
        Object[]     values = msg2.getUrlAndHeaders();

        // Each branch casts the message to the class its writer reads. The casts sit outside any
        // try block, so a mismatched class surfaces as ClassCastException, not MessageException.
        if (RequestType.AUTH == type) {
            return writeAccountDetails(messageId, type, (AbstractBodyMessage) msg2, myId);
        } else if (RequestType.LOGOUT == type) {
            return writeTypeOnly(messageId, type, myId);
        } else if (RequestType.CREATE_ACCOUNT == type) {
          // Rejected before any byte is written, so the stream stays untouched.
          throw new MessageException("Create Account messages no longer supported");
        } else if (RequestType.CONFIGURATION == type) {
        return writeProfile(messageId, type, values, myId);
        } else if (RequestType.GET_SKIN == type) {
            return  writeTypeOnlyFromMessage( msg2, messageId, myId );
        } else if (RequestType.GET_URL == type) {
        return writeStringSet(messageId, type, values, myId);
        } else if (RequestType.VERIFICATION_CODE == type) {
            return writeNamedFlagMessage( messageId, type, (AbstractMessage) msg2, myId );
        } else if (RequestType.UID_MESSAGE == type) {
            return writeFlagMessage( messageId, type, (AbstractMessageItem) msg2, myId );
        } else if (RequestType.LOG_QUIETLY == type) {
        return writeStringList(messageId, type, values, myId);
        } else if (RequestType.VERIFICATION_POLL == type) {
            // Both verification types share the header with an empty body.
            return writeVerificationHeader( messageId, (BaseMessage) msg2, myId );
        } else if (RequestType.VERIFICATION_REQUEST == type) {
            return writeVerificationHeader( messageId, (BaseMessage) msg2, myId );
        } else if (RequestType.ALT_VERIFICATION_REQUEST == type) {
            return writeAltVerificationRequest(messageId, (TextBase) msg2, myId);
        }

        // Types not listed write nothing before this exception.
        throw new MessageException ( "Unrecoginzied message type" );
    }


    /** Writes the configuration fields held in the message's value array */
    private long writeProfile ( long msgId, RequestType type, Object[] values, long myId ) throws MessageException {
    // Frame layout used by every writer: long id, type name, long body length, body bytes. The
    // body is built in memory first because its length must precede it.
    try {
        out.writeLong(myId);
        out.writeUTF(type.toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // Expected array: 0 String, 1 to 5 Integer, 6 Boolean, 7 String. A short array, a wrong
        // type or a null number fails here as a RuntimeException.
        dos.writeUTF((String)values[0]);
        dos.writeInt((Integer)values[1]);
        dos.writeInt((Integer)values[2]);
        dos.writeInt((Integer)values[3]);
        dos.writeInt((Integer)values[4]);
        dos.writeInt((Integer)values[5]);
        dos.writeBoolean((Boolean)values[6]);
        dos.writeUTF((String)values[7]);
        byte[] buffer = baos.toByteArray();
            out.writeLong(buffer.length);
            out.write(buffer);
    } catch ( IOException ie ) {
            throw new MessageException( "Unable to transmit message. Reason: " + ie.getMessage() );
    } catch ( RuntimeException re )  {
        throw new MessageException( "Unable to transmit message. Reason: " + re.getMessage() );
    }
        return msgId;
    }




    /** For sending list of string values that start with an action, followed by key/value pairs; a pair with a null key or value is skipped */
    private long writeStringList ( long msgId, RequestType type, Object[] values, long myId ) throws MessageException {
        try {
            out.writeLong(myId);
            out.writeUTF(type.toString());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            //First is action
            String action = (String)values[0];
            //Next is number of pairs of values
        int nbr_msgs = values.length-1;
            // The pairs without a null key or value move up in msgs and nbr_msgs counts their
            // strings; the count written is half of it. Example: {"act",null,"x","k1","v1"} gives
            // count 1 with k1 and v1.
            String[] msgs = new String[nbr_msgs];

            if ( nbr_msgs > 0 ) {
                nbr_msgs = 0;
                for ( int i = 1; i + 1 < values.length; i += 2 ) {
                    if ( null != values[i] && null != values[i+1] ) {
                        msgs[nbr_msgs++] =  values[i].toString();
                        msgs[nbr_msgs++] =  values[i+1].toString();
                    }
                }
            }
            dos.writeUTF(action);
            dos.writeInt(nbr_msgs/2);
            for ( int i = 0; i < nbr_msgs; i++ ) {
                dos.writeUTF( msgs[i] );
            }
            byte[] buffer = baos.toByteArray();
            out.writeLong(buffer.length);
            out.write(buffer);
        } catch ( IOException ie ) {
            // Unlike writeProfile, runtime errors such as a non-String action are not wrapped.
            throw new MessageException( "Unable to transmit message. Reason: " + ie.getMessage() );
        }
        return msgId;
    }






    /** For sending set of string type values that start with an action, followed by key/value pairs; a pair with a null key or value is skipped */
    private long writeStringSet ( long msgId, RequestType type, Object[] values, long myId ) throws MessageException {
        try {
            out.writeLong(myId);
            out.writeUTF(type.toString());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            //First is action
            String action = (String)values[0];
            //Next is number of pairs of values
        int nbr_msgs = values.length-1;
            // Same counting and layout as writeStringList.
            String[] msgs = new String[nbr_msgs];

            if ( nbr_msgs > 0 ) {
                nbr_msgs = 0;
                for ( int i = 1; i + 1 < values.length; i += 2 ) {
                    if ( null != values[i] && null != values[i+1] ) {
                        msgs[nbr_msgs++] =  values[i].toString();
                        msgs[nbr_msgs++] =  values[i+1].toString();
                    }
                }
            }
            dos.writeUTF(action);
            dos.writeInt(nbr_msgs/2);
            for ( int i = 0; i < nbr_msgs; i++ ) {
                dos.writeUTF( msgs[i] );
            }
            byte[] buffer = baos.toByteArray();
            out.writeLong(buffer.length);
            out.write(buffer);
        } catch ( IOException ie ) {
            throw new MessageException( "Unable to transmit message. Reason: " + ie.getMessage() );
        }
        return msgId;
    }

    /**
     *  Write only the type of the message, empty otherwise
     */
    private long writeTypeOnly(long msgId , RequestType type, long myId) throws MessageException {
    try {
      out.writeLong(myId);
      out.writeUTF(type.toString());
      // A zero length with no body bytes keeps the frame shape, so every frame parses the same
      // way.
      out.writeLong(0);
    } catch ( IOException ie ) {
      throw new MessageException( "Unable to transmit message. Reason: " + ie.getMessage() );
    }
    return msgId;

    }

    /** Writes auth type, username and password of the message */
    private long writeAccountDetails ( long msgId , RequestType type, AbstractBodyMessage abm, long myId ) throws MessageException {
        try {
            out.writeLong(myId);
            out.writeUTF(type.toString());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Three strings in this order; writeUTF rejects a null value or one over 65535 encoded
            // bytes.
            dos.writeUTF(abm.getAuthType());
            dos.writeUTF(abm.getUsername());
            dos.writeUTF(abm.getPassword());
            byte[] buffer = baos.toByteArray();
            out.writeLong(buffer.length);
            out.write(buffer);
        } catch ( IOException ie ) {
            throw new MessageException( "Unable to transmit message. Reason: " + ie.getMessage() );
        }
        return msgId;
    }



    /**
     *  Type, uid and mobile client flag saved
     */
    private long writeFlagMessage ( long msgId , RequestType type, AbstractMessageItem mi, long reqId ) throws MessageException {
    try {
        //-- Reject unexpected message types
        if (!( RequestType.UID_MESSAGE.equals(type) )) throw new MessageException("Unexpected message type." );
        out.writeLong(reqId);
        out.writeUTF(type.toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(mi.getUid());
        dos.writeBoolean(mi.isMobileClient());
        byte[] buffer = baos.toByteArray();
        out.writeLong(buffer.length);
        out.write(buffer);
    } catch ( IOException ie ) {
        // Only the IOException text is carried over, without the prefix the other writers add.
        throw new MessageException( ie.getMessage() );
    }
    return msgId;
    }


    /**
     *  Type, label, code and undo registration flag saved
     */
    private long writeNamedFlagMessage ( long msgId , RequestType type, AbstractMessage am, long reqId ) throws MessageException {
        try {
            //-- Reject unexpected message types
            if (!( RequestType.VERIFICATION_CODE.equals(type) )) throw new MessageException("Unexpected message type." );
            out.writeLong(reqId);
            out.writeUTF(type.toString());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The label comes through its getter, while code and undoRegistration are read as fields.
            dos.writeUTF(am.getLabel());
            dos.writeUTF(am.code);
            dos.writeBoolean(am.undoRegistration);
            byte[] buffer = baos.toByteArray();
            out.writeLong(buffer.length);
            out.write(buffer);
        } catch ( IOException ie ) {
            throw new MessageException( ie.getMessage() );
        }
        return msgId;
    }

    /**
     *  Writes only the type taken from the message, with an empty body
     */
    private long writeTypeOnlyFromMessage( Message2 m2, long msgId, long myId) throws MessageException {
        try {
        out.writeLong(myId);
        // The type is read from the message again; from send it equals the type that chose this
        // method.
        out.writeUTF(m2.getMsgType().toString());
        out.writeLong(0);
        } catch ( IOException ie ) {
            throw new MessageException( "Unable to transmit message. Reason: " + ie.getMessage() );
        }
        return msgId;
    }


    /**
      *  Writes the type of a verification poll or request message, with an empty body
      */
    private long writeVerificationHeader( long msgId, BaseMessage m, long myId ) throws MessageException {
        try {
            out.writeLong(myId);
            // Same empty-body frame as writeTypeOnly.
            out.writeUTF(m.getMsgType().toString());
            out.writeLong(0);
        } catch ( IOException ie ) {
        throw new MessageException( ie.getMessage() );
    }
    return msgId;
    }


    /**
       *  Writes the uuid and phone number of the message.
       */

    private long writeAltVerificationRequest(long msgId,TextBase tb,long myId)
    throws MessageException
    {
    try {

             out.writeLong(myId);
        // The type name is fixed here, not taken from the message.
        out.writeUTF(RequestType.ALT_VERIFICATION_REQUEST.toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(tb.uuid);
        dos.writeUTF(tb.phoneNumber);
        byte[] buffer = baos.toByteArray();
        out.writeLong(buffer.length);
        out.write(buffer);
    }catch ( IOException ie ) {
        throw new MessageException( ie.getMessage() );
    }
    return msgId;
    }
}
