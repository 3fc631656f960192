/*
 * Serializes Message2 objects onto the DataOutputStream passed to the constructor. Each branch
 * that carries a payload writes its fields into a separate ByteArrayOutputStream first, because
 * the payload length must come before the bytes. getMsgType chooses the layout, and
 * getUrlAndHeaders supplies entries that are cast to the types each branch expects. close only
 * drops the stream reference, so every later send fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes each message as one frame: a long message id, the type name through writeUTF, a long
 * payload length, then the payload bytes. Types without a branch here throw MessageException.
 */
public final class MessageWriter2 implements MessageSink {

	private DataOutputStream out = null;
	
	/**
	 * Neither flushes nor closes the stream; later sends throw MessageException.
	 */
	public final void close() {
		this.out = null;
	}

	/**
	 * Returns the given id unchanged. A null stream gives MessageException, while a null message
	 * or a version other than "1.0" gives IllegalArgumentException.
	 */
	public final long send(final Message2 msg, final long messageId) throws MessageException {
		if( null == this.out ) {
			throw new MessageException("No outputstream");
		}
		if( null == msg ) {
			throw new IllegalArgumentException("Provided message null");
		}
		if( !"1.0".equals(msg.getVersion()) ) {
			throw new IllegalArgumentException("Unsupported version");
		}
		// params is fetched for every type, including those whose payload is empty.
		final RequestType type = msg.getMsgType();
		final Object[] params = msg.getUrlAndHeaders();
		// AUTH payload: three modified-UTF-8 strings from params[0..2]. A non-String entry throws
		// ClassCastException, which is not wrapped. Each writeUTF adds a 2-byte length, so three
		// 1-character strings give a payload length of 9.
		if( RequestType.AUTH == type ) {
			try {
				// If a write fails part-way, the bytes already written stay on the stream and the
				// IOException becomes a MessageException.
				out.writeLong(messageId);
				out.writeUTF(type.toString());
				final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				final DataOutputStream _out = new DataOutputStream(buffer);
				_out.writeUTF((String)params[0]);
				_out.writeUTF((String)params[1]);
				_out.writeUTF((String)params[2]);
				final byte[] tmp = buffer.toByteArray();
				out.writeLong(tmp.length);
				out.write( tmp );
				return messageId;
			} catch( final IOException rego ) {
				throw new MessageException("Unable to transmit message. Reason: " + rego.getMessage() );
			}
		}
		// LOGOUT frames carry only a zero payload length.
		if( RequestType.LOGOUT == type ) {
			try {
				out.writeLong(messageId);
				out.writeUTF(type.toString());
				out.writeLong(0);
				return messageId;
			} catch( final IOException rego ) {
				throw new MessageException("Unable to transmit message. Reason: " + rego.getMessage() );
			}
		}
		// Same payload layout as AUTH.
		if( RequestType.CREATE_ACCOUNT == type ) {
			try {
				out.writeLong(messageId);
				out.writeUTF(type.toString());
				final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				final DataOutputStream _out = new DataOutputStream(buffer);
				_out.writeUTF((String)params[0]);
				_out.writeUTF((String)params[1]);
				_out.writeUTF((String)params[2]);
				final byte[] tmp = buffer.toByteArray();
				out.writeLong(tmp.length);
				out.write( tmp );
				return messageId;
			} catch( final IOException rego ) {
				throw new MessageException("Unable to transmit message. Reason: " + rego.getMessage() );
			}
		}
		// CONFIGURATION payload: one string, five ints and a boolean, unboxed from params[1..6]; a
		// null there throws NullPointerException. With params[0] "ab" the payload is 4 + 20 + 1 =
		// 25 bytes.
		if( RequestType.CONFIGURATION == type ) {
			try {
				out.writeLong(messageId);
				out.writeUTF(type.toString());
				final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				final DataOutputStream _out = new DataOutputStream(buffer);
				_out.writeUTF((String)params[0]);
				_out.writeInt( (Integer)params[1] );
				_out.writeInt( (Integer)params[2] );
				_out.writeInt( (Integer)params[3] );
				_out.writeInt( (Integer)params[4] );
				_out.writeInt( (Integer)params[5] );
				_out.writeBoolean( (Boolean)params[6] );
				final byte[] tmp = buffer.toByteArray();
				out.writeLong(tmp.length);
				out.write( tmp );
				return messageId;
			} catch( final IOException rego ) {
				throw new MessageException("Unable to transmit message. Reason: " + rego.getMessage() );
			}
		}
		// Same empty-payload frame as LOGOUT.
		if( RequestType.GET_SKIN == type ) {
			try {
				out.writeLong(messageId);
				out.writeUTF(type.toString());
				out.writeLong(0);
				return messageId;
			} catch( final IOException rego ) {
				throw new MessageException("Unable to transmit message. Reason: " + rego.getMessage() );
			}
		}
		if( RequestType.GET_URL == type ) {
			try {
				out.writeLong(messageId);
				out.writeUTF(type.toString());
				final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				final DataOutputStream _out = new DataOutputStream(buffer);
				final String url = (String)params[0];
				String[] headers = null;
				int length = 0;
				// params[0] is the URL and later entries are name/value pairs. A pair with a null
				// name or value is skipped and the later ones move up. For example, {url, null,
				// "x", "a", "1"} gives length 2 and writes one pair.
				if( 0 < ( length = (headers = new String[params.length-1]).length ) ) {
					length = 0;
					for( int i=1;i+1<params.length;i+=2 ) {
						if( params[i] != null && params[i+1] != null ) {
							headers[length++] = params[i].toString();
							headers[length++] = params[i+1].toString();
						}
					}
				}
				_out.writeUTF(url);
				// Writes the pair count, then each name and value in turn, so 2 × count strings
				// follow.
				_out.writeInt(length / 2);
				for( int i=0;i<length;i++ ) {
					_out.writeUTF(headers[i]);
				}
				final byte[] tmp = buffer.toByteArray();
				out.writeLong(tmp.length);
				out.write( tmp );
				return messageId;
			} catch( final IOException rego ) {
				throw new MessageException("Unable to transmit message. Reason: " + rego.getMessage() );
			}
		}
		// Same layout as GET_URL, with a message string in place of the URL.
		if( RequestType.LOG_QUIETLY == type ) {
			try {
				out.writeLong(messageId);
				out.writeUTF(type.toString());
				final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				final DataOutputStream _out = new DataOutputStream(buffer);
				final String message = (String)params[0];
				String[] tmp = null;
				int length = 0;
				// When params holds only the message, the array is empty and no pairs are written.
				// An unpaired last entry is ignored, since the loop needs both i and i+1.
				if( 0 < ( length = (tmp = new String[params.length-1]).length ) ) {
					length = 0;
					for( int i=1;i+1<params.length;i+=2 ) {
						if( params[i] != null && params[i+1] != null ) {
							tmp[length++] = params[i].toString();
							tmp[length++] = params[i+1].toString();
						}
					}
				}
				_out.writeUTF(message);
				_out.writeInt(length / 2);
				for( int i=0;i<length;i++ ) {
					_out.writeUTF(tmp[i]);
				}
				final byte[] serialized = buffer.toByteArray();
				out.writeLong(serialized.length);
				out.write( serialized );
				return messageId;
			} catch( final IOException rego ) {
				throw new MessageException("Unable to transmit message. Reason: " + rego.getMessage() );
			}
		}
		// Any other type, including VERIFICATION_CODE from AbstractMessage, ends here.
		throw new MessageException("Unrecoginzied message type");
	}
	
	/**
	 * Prevents construction without a stream.
	 */
	private MessageWriter2() {}
	
	public MessageWriter2(final DataOutputStream destination) {
		this.out = destination;
	}
	
}
