package com.obletec.bplusc.presenter.model;

public class ChapterInfoRsp implements java.io.Serializable
{
}
