package com.obletec.bplusc.presenter.parser;

public class ChapterInfo2Parser
{
}
