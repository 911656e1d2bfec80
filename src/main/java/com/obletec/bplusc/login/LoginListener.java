package com.obletec.bplusc.login;

/** A screen's login continuation, handed to LoginHelper like any LoginCallback2. */
public abstract class LoginListener extends LoginCallback2
{
}
