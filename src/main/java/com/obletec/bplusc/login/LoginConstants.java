package com.obletec.bplusc.login;

/**
 * Message codes of the login's callback handler (LoginModel.callbackHandler and the login
 * presenters that answer it), and the result Bundle key of the response document.
 */
public final class LoginConstants
{
    /** Answer of the ConfigPresenter asking for the SMS switch (ConfigPresenter.FRAME_MESSAGE). */
    public static final int LOGIN_SMS_SWITCH = 29;

    /** Answer of the login page image download (DownloadContentPresenter, DOWNLOAD_IMAGE_HTTP). */
    public static final int LOGIN_RESULT_LOGIN_IMAGE_SAVE = 1;

    /**
     * The 1001 and up codes stay clear of 1 and 29, which the presenters send to the same handler.
     */
    public static final int LOGIN_SMS_SWITCH_FAILURE = 1001;

    public static final int SMS_ACK_RESULT = 1002;

    public static final int GET_TOKEN_RETRY = 1003;

    public static final int LOGIN_RESULT_GET_TOKEN = 1004;

    /**
     * All codes here must stay distinct, because one handler switches on them.
     */
    public static final int LOGIN_RESULT_SUCCESS_OR_FAILURE = 1005;

    public static final int LOGIN_RESULT_TOKEN_SAVE = 1006;

    public static final int RECOMMEND_MSG_SUCCESS = 1007;

    public static final int LOGIN_RESULT_USER_INFO = 1008;

    public static final int MSG_RETRY_FOR_WEB = 1009;

    /** Sent to the login screen's handler: show the login web page again. */
    public static final int MSG_SHOW_WEB = 1010;

    public static final int MSG_BOOKMARK_ADD = 1011;

    public static final int MSG_BOOKMARK_ADDLIST = 1012;

    /** Key of the response document in a presenter's result Bundle. */
    public static final String RESPONSE_DATA = "doc";

    /**
     * This class only holds constants and is never instantiated.
     */
    private LoginConstants()
    {
    }
}
