package com.obletec.bplusc.presenter.model;

public class ChapterListRsp implements java.io.Serializable
{
}
