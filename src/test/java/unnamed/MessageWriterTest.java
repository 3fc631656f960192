/*
 * Checks the byte layout of request frames. Each message comes from the 1.1 ProtocolFactory, or
 * from an anonymous Message2, and is written as frame 7 with MessageWriter, or with MessageWriter2
 * for protocol 1.0. The body is then read back field by field, in the order the writer must emit
 * it. frame checks the id, tag and length header and returns the stream positioned at the body's
 * first byte.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Request frames of protocol 1.1: long id, UTF tag, long body length, body. */
public class MessageWriterTest {

	private static Message2 create(RequestType type) throws Exception {
		return ProtocolFactory.create("1.1").createMessage(type);
	}

	private static DataInputStream frame(Message2 m, String tag) throws Exception {
		return frame(m, tag, false);
	}

	/** Writes the message as frame 7 (protocol 1.0 when v10) and returns its body after checking id, tag and length. */
	private static DataInputStream frame(Message2 m, String tag, boolean v10) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// send must return the id it was given, and that id is what goes into the frame, not the
		// message's own.
		assertEquals(7, v10 ? new MessageWriter2(out).send(m, 7) : new MessageWriter(out).send(m, 7));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(7, in.readLong());
		assertEquals(tag, in.readUTF());
		// available() is evaluated before the length is read, so it still counts the 8 bytes of
		// that long; minus 8 it equals the body length that follows.
		assertEquals(in.available() - 8, in.readLong());
		return in;
	}

	@Test
	public void emptyBodyFrames() throws Exception {
		// Only the header and its length are checked for these four.
		frame(create(RequestType.LOGOUT), "LOGOUT");
		frame(create(RequestType.GET_SKIN), "GETSKIN");
		frame(create(RequestType.VERIFICATION_POLL), "VERIFICATIONPOLL");
		frame(create(RequestType.VERIFICATION_REQUEST), "VERIFICATIONREQ");
	}

	@Test
	public void loginFrames() throws Exception {
		AbstractBodyMessage auth = (AbstractBodyMessage) create(RequestType.AUTH);
		auth.setAuthType("PLAIN");
		auth.setUsername("anna");
		auth.setPassword("secret");
		DataInputStream in = frame(auth, "AUTH");
		assertEquals("PLAIN", in.readUTF());
		assertEquals("anna", in.readUTF());
		assertEquals("secret", in.readUTF());

		AbstractMessageItem uid = (AbstractMessageItem) create(RequestType.UID_MESSAGE);
		uid.setUid("u-42");
		uid.setMobileClient(false);
		in = frame(uid, "UIDMESSAGE");
		assertEquals("u-42", in.readUTF());
		assertEquals(true, in.readBoolean());
	}

	@Test
	public void configurationFrame() throws Exception {
		BaseRecord conf = (BaseRecord) create(RequestType.CONFIGURATION);
		conf.setPlatform("Nokia6300/07.21");
		conf.setDisplayHeight(320);
		conf.setDisplayWidth(240);
		conf.setFontSmall(11);
		conf.setFontMedium(13);
		conf.setFontLarge(17);
		conf.setKeytableRequested(true);
		conf.setLocale("de-DE");
		DataInputStream in = frame(conf, "CONFIGURATION");
		// Order on the wire: platform, height before width, the small, medium and large font
		// sizes, keytable flag, locale.
		assertEquals("Nokia6300/07.21", in.readUTF());
		assertEquals(320, in.readInt());
		assertEquals(240, in.readInt());
		assertEquals(11, in.readInt());
		assertEquals(13, in.readInt());
		assertEquals(17, in.readInt());
		assertEquals(true, in.readBoolean());
		assertEquals("de-DE", in.readUTF());
	}

	@Test
	public void urlFrames() throws Exception {
		RequestType[] types = {RequestType.GET_URL, RequestType.LOG_QUIETLY};
		String[] tags = {"GETURL", "LOGQUIETLY"};
		for (int i = 0; i < 2; i++) {
			RequestParams req = (RequestParams) create(types[i]);
			req.setTarget("http://example.org/a");
			req.putParam("origin", "BUTTONHOME");
			DataInputStream in = frame(req, tags[i]);
			assertEquals("http://example.org/a", in.readUTF());
			// The pair count precedes the name and value strings.
			assertEquals(1, in.readInt());
			assertEquals("origin", in.readUTF());
			assertEquals("BUTTONHOME", in.readUTF());
		}
	}

	/** Both protocols: a pair with a null name or value is left out, the later ones are written. */
	@Test
	public void urlFramesSkipPairsWithANullPart() throws Exception {
		final RequestType[] types = {RequestType.GET_URL, RequestType.LOG_QUIETLY};
		String[] tags = {"GETURL", "LOGQUIETLY"};
		// i 0 and 1 write GET_URL and LOG_QUIETLY with MessageWriter, i 2 and 3 the same with
		// MessageWriter2.
		for (int i = 0; i < 4; i++) {
			final int n = i;
			Message2 m = new Message2() {
				public RequestType getMsgType() {
					return types[n % 2];
				}

				public String getVersion() {
					return n < 2 ? "1.1" : "1.0";
				}

				public Object[] getUrlAndHeaders() {
					// The URL comes first, then names and values alternate: ("x" with a null name)
					// and ("k" with a null value) are left out, so the count is 1 and only origin
					// follows.
					return new Object[] {"http://example.org/a", null, "x", "k", null, "origin", "BUTTONHOME"};
				}

				public long getMsgId() {
					// The id -1 is not what gets written; frame still expects 7, the id passed to
					// send.
					return -1;
				}
			};
			DataInputStream in = frame(m, tags[i % 2], i >= 2);
			assertEquals("http://example.org/a", in.readUTF());
			assertEquals(1, in.readInt());
			assertEquals("origin", in.readUTF());
			assertEquals("BUTTONHOME", in.readUTF());
		}
	}

	@Test
	public void verificationFrames() throws Exception {
		AbstractMessage code = (AbstractMessage) create(RequestType.VERIFICATION_CODE);
		code.setLabel("uuid-1");
		// The code and the undo flag are set as fields and follow the label in the body.
		code.code = "4711";
		code.undoRegistration = true;
		DataInputStream in = frame(code, "VERIFICATIONCODE");
		assertEquals("uuid-1", in.readUTF());
		assertEquals("4711", in.readUTF());
		assertEquals(true, in.readBoolean());

		TextBase alt = (TextBase) create(RequestType.ALT_VERIFICATION_REQUEST);
		alt.uuid = "uuid-1";
		alt.phoneNumber = "+49170123";
		in = frame(alt, "ALTVERIFICATIONREQ");
		assertEquals("uuid-1", in.readUTF());
		assertEquals("+49170123", in.readUTF());
	}
}
