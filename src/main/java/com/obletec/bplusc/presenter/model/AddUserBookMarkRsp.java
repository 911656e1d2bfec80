package com.obletec.bplusc.presenter.model;

public class AddUserBookMarkRsp implements java.io.Serializable
{
}
