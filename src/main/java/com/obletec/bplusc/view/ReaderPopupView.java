package com.obletec.bplusc.view;

/** The popup of the local book reader (LocalBookReader.popupView; the reader only declares it). */
public class ReaderPopupView
{
}
