// Stand-in for the Neusoft reading engine (com.neusoft.reader.engine): the online reader declares
// a field of this type and makes no call on it.
package com.neusoft.reader.engine;

public class ReaderDocument {
}
