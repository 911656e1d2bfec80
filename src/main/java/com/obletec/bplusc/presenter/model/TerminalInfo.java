package com.obletec.bplusc.presenter.model;

public class TerminalInfo implements java.io.Serializable
{
}
