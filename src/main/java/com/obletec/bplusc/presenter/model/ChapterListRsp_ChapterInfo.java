package com.obletec.bplusc.presenter.model;

public class ChapterListRsp_ChapterInfo implements java.io.Serializable
{
}
