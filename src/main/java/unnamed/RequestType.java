/*
 * Fixed set of request kinds, each a single shared instance whose toString gives its name string;
 * CREATE_ACCOUNT, for example, prints CREATEACCOUNT. The private constructor means no instances
 * exist beyond those made in the static block, so they can be compared by reference.
 */
package unnamed;

public final class RequestType {
    public static final RequestType AUTH;
    public static final RequestType LOGOUT;
    public static final RequestType CREATE_ACCOUNT;
    public static final RequestType CONFIGURATION;
    public static final RequestType GET_SKIN;
    public static final RequestType GET_URL;
    public static final RequestType LOG_QUIETLY;
    public static final RequestType UID_MESSAGE;
    public static final RequestType VERIFICATION_POLL;
    public static final RequestType VERIFICATION_REQUEST;
    public static final RequestType VERIFICATION_CODE;
    public static final RequestType ALT_VERIFICATION_REQUEST;
    private String name;

    static {
        AUTH = new RequestType("AUTH");
        LOGOUT = new RequestType("LOGOUT");
        CREATE_ACCOUNT = new RequestType("CREATEACCOUNT");
        CONFIGURATION = new RequestType("CONFIGURATION");
        GET_SKIN = new RequestType("GETSKIN");
        GET_URL = new RequestType("GETURL");
        LOG_QUIETLY = new RequestType("LOGQUIETLY");
        new RequestType("EOS");
        UID_MESSAGE = new RequestType("UIDMESSAGE");
        VERIFICATION_POLL = new RequestType("VERIFICATIONPOLL");
        VERIFICATION_REQUEST = new RequestType("VERIFICATIONREQ");
        VERIFICATION_CODE = new RequestType("VERIFICATIONCODE");
        ALT_VERIFICATION_REQUEST = new RequestType("ALTVERIFICATIONREQ");
    }

    private RequestType(final String name) {
        this.name = name;
    }

    /**
     * Returns the upper-case name given at construction, which for several constants drops the
     * field's underscores or shortens it.
     */
    public final String toString() {
        return this.name;
    }
}
