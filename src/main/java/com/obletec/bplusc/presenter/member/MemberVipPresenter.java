package com.obletec.bplusc.presenter.member;

public class MemberVipPresenter
{
}
