package com.obletec.bplusc.presenter.model;

public class ChapterListRsp_Bookmark implements java.io.Serializable
{
}
