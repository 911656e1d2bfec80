package com.obletec.bplusc.login;

/**
 * The two records of an SMS direct login that are acknowledged to the portal: the token request
 * and the login itself. LoginModel fills them in as the steps finish; LoginUtil writes them out.
 */
class AckRecordManager
{
    /** One acknowledged step. */
    static class AckRecord
    {
        String result;

        String resultCode;

        String tokenSource;

        String extra;

        String loginType;

        String description;

        /**
         * The fields are plain strings with no checks. Null and repeated values are stored as
         * given.
         */
        void setResult(String result)
        {
            this.result = result;
        }

        void setResultCode(String resultCode)
        {
            this.resultCode = resultCode;
        }

        void setTokenSource(String tokenSource)
        {
            this.tokenSource = tokenSource;
        }

        void setExtra(String extra)
        {
            this.extra = extra;
        }

        void setLoginType(String loginType)
        {
            this.loginType = loginType;
        }

        void setDescription(String description)
        {
            this.description = description;
        }
    }

    /**
     * There is a single instance for the whole process, shared by LoginModel and LoginUtil.
     */
    private static AckRecordManager instance;

    /**
     * The two records are created once and never replaced, only filled in. Values from an earlier
     * login stay until they are overwritten.
     */
    private final AckRecord loginAck = new AckRecord();

    private final AckRecord tokenAck = new AckRecord();

    /**
     * The instance is created on first use. synchronized keeps two threads from making two
     * instances and splitting the records.
     */
    static synchronized AckRecordManager getInstance()
    {
        if (instance == null)
        {
            instance = new AckRecordManager();
        }
        return instance;
    }

    AckRecord getLoginAck()
    {
        return loginAck;
    }

    AckRecord getTokenAck()
    {
        return tokenAck;
    }
}
