package com.obletec.bplusc.presenter.model;

public class BindWeiboRsp implements java.io.Serializable
{
}
