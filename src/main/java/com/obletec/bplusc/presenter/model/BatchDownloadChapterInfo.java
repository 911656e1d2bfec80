package com.obletec.bplusc.presenter.model;

public class BatchDownloadChapterInfo implements java.io.Serializable
{
}
