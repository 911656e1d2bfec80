package com.obletec.bplusc.httpservice.data;

/**
 * Text the server sent with its last answer, shown as the title of the login error dialogs.
 */
public class ResponseInfo
{
    /**
     * One static value for the whole process; null until set.
     */
    public static String serverMessage;
}
