package stubs.forum;

/**
 * A request the forum stand-in refuses: it answers {"rs":0,"errcode":code}, with the codes the
 * app's MCForumErrorUtil knows.
 */
public class ForumError extends RuntimeException {

	public static final String PARAMETER = "01000002";
	public static final String OPERATION_FAILURE = "01000003";
	public static final String USER_NOT_EXIST = "01010005";
	public static final String NOT_LOGIN = "01010009";
	public static final String TOKEN_INVALID = "01010010";
	public static final String KEY_INVALID = "01100000";
	public static final String NO_PERMISSION = "01500002";
	public static final String PERMISSION_LOWER = "01500004";

	public final String code;

	public ForumError(String code) {
		super(code);
		this.code = code;
	}
}
