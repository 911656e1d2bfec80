package com.obletec.bplusc.presenter.model;

public class ChapterListRsp_LastestChapter implements java.io.Serializable
{
}
