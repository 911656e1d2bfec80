package com.obletec.bplusc.presenter.model;

public class GetPersonalLinkListRsp implements java.io.Serializable
{
}
