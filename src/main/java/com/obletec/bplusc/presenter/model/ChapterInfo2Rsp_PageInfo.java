package com.obletec.bplusc.presenter.model;

public class ChapterInfo2Rsp_PageInfo implements java.io.Serializable
{
}
