package com.obletec.bplusc.presenter.model;

public class recommendTran implements java.io.Serializable
{
}
