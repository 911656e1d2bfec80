package com.obletec.bplusc.presenter.model;

public class ChapterListRsp_VolumnInfo implements java.io.Serializable
{
}
