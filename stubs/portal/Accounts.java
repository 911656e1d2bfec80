/*
 * Part of the portal stand-in (see PortalServer): sign-in, a plain stand-in and not an account
 * service. It keeps the accounts registered with it; the SMS and picture verification codes it
 * "sends" are printed on its output (and given by PortalServer.smsCode) instead.
 */
package portal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Map;

import javax.imageio.ImageIO;

import portal.PortalServer.Call;
import portal.PortalServer.User;

final class Accounts
{
    private Accounts()
    {
    }

    /** The account a request names: its msisdn header (URL-encoded by some callers). */
    static String account(Call call)
    {
        try
        {
            return URLDecoder.decode(call.header("x-obletec-msisdn"), "UTF-8").trim();
        }
        catch (Exception e)
        {
            return call.header("x-obletec-msisdn");
        }
    }

    static void register(final PortalServer portal)
    {
        portal.action("getSMSVerifyCode", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                String phone = call.p("payMsisdn").length() > 0 ? call.p("payMsisdn") : account(call);
                boolean known = portal.accounts.containsKey(phone);
                if ("7".equals(call.p("verifyCodeType")) && known)
                {
                    return Actions.TAKEN;
                }
                if ("8".equals(call.p("verifyCodeType")) && !known)
                {
                    return Actions.REFUSED;
                }
                String code = Actions.code();
                portal.smsCodes.put(phone, code);
                System.out.println("portal stand-in: SMS code for " + phone + " is " + code);
                return Actions.OK;
            }
        });
        portal.action("getVerifications", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp) throws Exception
            {
                String code = Actions.code().substring(2);
                portal.smsCodes.put("picture:" + call.session, code);
                System.out.println("portal stand-in: picture code is " + code);
                call.image = picture(code);
                return Actions.OK;
            }
        });
        portal.action("checkUserName", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                String name = call.p("accountName");
                if (name.length() < 4 || !name.matches("[A-Za-z0-9_@.]+"))
                {
                    return 7119;
                }
                return portal.accounts.containsKey(name) ? Actions.TAKEN : Actions.OK;
            }
        });
        portal.action("checkReaderUser", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Xml list = rsp.child("UserInfoList");
                for (String phones : Xml.values(call.req, "msisdnList"))
                {
                    for (String phone : phones.split(","))
                    {
                        boolean known = portal.accounts.containsKey(phone.trim());
                        list.child("UserInfo").add("msisdn", phone.trim()).add("code", "0")
                                .add("status", known ? "1" : "0").add("userStatus", known ? "1" : "0");
                    }
                }
                return Actions.OK;
            }
        });
        portal.action("register", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                String account = account(call);
                if (portal.accounts.containsKey(account))
                {
                    return Actions.TAKEN;
                }
                if (!call.p("verifyCode").equals(portal.smsCodes.get(account))
                        && !call.p("verifyCode").equals(portal.smsCodes.get("picture:" + call.session)))
                {
                    return Actions.WRONG_CODE;
                }
                User user = portal.newUser();
                user.account = account;
                user.nickName = account;
                user.password = call.p("password");
                portal.accounts.put(account, user);
                portal.smsCodes.remove(account);
                rsp.child("UserInfo").add("userID", user.id).add("msisdn", account).add("accountName", account);
                return Actions.OK;
            }
        });
        portal.action("resetPassword", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                User user = portal.accounts.get(account(call));
                if (user == null)
                {
                    return Actions.REFUSED;
                }
                if (!call.p("verifyCode").equals(portal.smsCodes.get(user.account)))
                {
                    return Actions.WRONG_CODE;
                }
                user.password = call.p("password");
                portal.smsCodes.remove(user.account);
                return Actions.OK;
            }
        });
        portal.action("modifyPassword", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                User user = signedIn(portal, call);
                // A reset by the security answer: for the user whose answer this session has just validated.
                User answered = portal.accounts.get(String.valueOf(portal.smsCodes.remove("answered:" + call.session)));
                if (answered != null && answered.answer.equals(call.p("answer")))
                {
                    answered.password = call.p("newPassword");
                    return Actions.OK;
                }
                if (user == null)
                {
                    return 7071;
                }
                if (!user.password.equals(call.p("oldPassword")))
                {
                    return Actions.OLD_PASSWORD_WRONG;
                }
                user.password = call.p("newPassword");
                return Actions.OK;
            }
        });
        portal.action("getMySecurityQuestion", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                User user = signedIn(portal, call);
                if (user == null || user.question.length() == 0)
                {
                    return 7155;
                }
                // The answer that follows is checked against this account.
                portal.smsCodes.put("question:" + call.session, user.account);
                rsp.add("question", user.question);
                return Actions.OK;
            }
        });
        portal.action("setMySecurityQuestion", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                User user = signedIn(portal, call);
                if (user == null || call.p("question").length() == 0 || call.p("answer").length() == 0)
                {
                    return 7155;
                }
                user.question = call.p("question");
                user.answer = call.p("answer");
                return Actions.OK;
            }
        });
        portal.action("validateMySecurityQuestion", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                User user = signedIn(portal, call);
                if (user == null)
                {
                    user = portal.accounts.get(String.valueOf(portal.smsCodes.get("question:" + call.session)));
                }
                boolean right = user != null && user.answer.length() > 0 && user.answer.equals(call.p("answer"));
                rsp.add("desc", right ? "ok" : "wrong answer");
                if (right)
                {
                    portal.smsCodes.put("answered:" + call.session, user.account);
                }
                return right ? Actions.OK : 7117;
            }
        });
        portal.action("getUserInfo", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                User user = call.user;
                rsp.add("userID", user.id).add("msisdn", user.account).add("nickName", user.nickName)
                        .add("accountName", user.account).add("paymsisdn", "");
                for (Map.Entry<String, String> setting : user.settings.entrySet())
                {
                    rsp.add(setting.getKey(), setting.getValue());
                }
                return user.id.length() > 0 ? Actions.OK : Actions.REFUSED;
            }
        });
        portal.action("setUserSetting", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                if (call.user.id.length() == 0)
                {
                    return Actions.REFUSED;
                }
                call.user.settings.putAll(call.fields());
                if (call.p("nickName").length() > 0)
                {
                    call.user.nickName = call.p("nickName");
                }
                return Actions.OK;
            }
        });
        // Weibo binding and sharing are refused.
        for (String name : new String[] { "bindWeibo", "shareWeibo" })
        {
            portal.action(name, new PortalServer.Action()
            {
                public int answer(Call call, Xml rsp)
                {
                    return Actions.REFUSED;
                }
            });
        }
    }

    /** The signed-in account of the request (by session or by its msisdn header), or null. */
    static User signedIn(PortalServer portal, Call call)
    {
        if (!call.user.visitor())
        {
            return call.user;
        }
        return portal.accounts.get(account(call));
    }

    /** A PNG showing the digits of code as seven-segment figures (no font needed). */
    static byte[] picture(String code) throws Exception
    {
        BufferedImage image = new BufferedImage(30 * code.length() + 10, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        // Segments a..g of each digit, as bits of these masks.
        int[] masks = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
        int[][] segments = { { 4, 0, 16, 4 }, { 18, 2, 4, 18 }, { 18, 22, 4, 18 }, { 4, 38, 16, 4 },
                { 0, 22, 4, 18 }, { 0, 2, 4, 18 }, { 4, 19, 16, 4 } };
        for (int i = 0; i < code.length(); i++)
        {
            int mask = masks[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++)
            {
                if ((mask & (1 << s)) != 0)
                {
                    g.fillRect(8 + 30 * i + segments[s][0], 4 + segments[s][1], segments[s][2], segments[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
