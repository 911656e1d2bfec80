package com.obletec.bplusc.presenter.manager;

public class TicketManager
{
}
