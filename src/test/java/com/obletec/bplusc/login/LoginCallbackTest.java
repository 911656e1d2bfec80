package com.obletec.bplusc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** Login pieces that stand alone: the token of the getToken answer and the network retry. */
@RunWith(RobolectricTestRunner.class)
public class LoginCallbackTest
{
    @Test
    public void tokenIsReadFromGetTokenAnswer() throws Exception
    {
        String xml = "<Response><GetTokenRsp><token>abc123</token></GetTokenRsp></Response>";
        ResponseData data = new ChapterViewHolder().parse(
                new ByteArrayInputStream(xml.getBytes("UTF-8")), "token.xml");
        assertEquals("abc123", new TokenParser().parse(data));
        assertNull(new TokenParser().parse(null));
    }

    @Test
    public void networkRetryRunsOnlyAfterSuccess()
    {
        final int[] retries = new int[1];
        NetworkCallback callback = new NetworkCallback()
        {
            @Override
            public void onNetworkRetry()
            {
                retries[0]++;
            }
        };
        callback.resendRequest(false);
        assertEquals(0, retries[0]);
        callback.resendRequest(true);
        assertEquals(1, retries[0]);
    }
}
