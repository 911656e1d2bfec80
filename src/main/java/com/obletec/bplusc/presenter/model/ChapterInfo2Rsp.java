package com.obletec.bplusc.presenter.model;

public class ChapterInfo2Rsp implements java.io.Serializable
{
}
