package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.io.InputStream;

/**
 * The user's membership state, read from the personal data page: an XML document whose
 * elements vipStatus, isVipConsume, newHintFlag, memberMonthUrl, memberMonthName,
 * memberMonthBookName, nonmemberMonthInfo and nonmemberMonthUrl hold the values (missing ones
 * read as "").
 */
public class MemberVipPresenter
{
    /**
     * There is one shared instance, and parse overwrites every field, so the last parsed page
     * wins.
     */
    private static final MemberVipPresenter instance = new MemberVipPresenter();

    public String vipStatus = "";
    public String isVipConsume = "";
    public String newHintFlag = "";
    public String memberMonthUrl = "";
    public String memberMonthName = "";
    public String memberMonthBookName = "";
    public String nonmemberMonthInfo = "";
    public String nonmemberMonthUrl = "";
    /**
     * parse never touches this flag, so it survives a reparse.
     */
    public boolean memberDialogShown;

    public static MemberVipPresenter getInstance()
    {
        return instance;
    }

    public void parse(InputStream in)
    {
        ResponseData doc = null;
        try
        {
            // A parse failure leaves doc null, which resets every field below to "" instead of
            // keeping the old values.
            doc = new ChapterViewHolder().parse(in, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        ResponseNode root = doc == null ? null : doc.getRoot();
        vipStatus = value(root, "vipStatus");
        isVipConsume = value(root, "isVipConsume");
        newHintFlag = value(root, "newHintFlag");
        memberMonthUrl = value(root, "memberMonthUrl");
        memberMonthName = value(root, "memberMonthName");
        memberMonthBookName = value(root, "memberMonthBookName");
        nonmemberMonthInfo = value(root, "nonmemberMonthInfo");
        nonmemberMonthUrl = value(root, "nonmemberMonthUrl");
    }

    private static String value(ResponseNode root, String name)
    {
        if (root == null)
        {
            return "";
        }
        // The root itself may be the element asked for, because findFirst only searches below the
        // root.
        ResponseNode node = root.getName().equals(name) ? root : root.findFirst(name);
        return node == null ? "" : node.getValue();
    }
}
