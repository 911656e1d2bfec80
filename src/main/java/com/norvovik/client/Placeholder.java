/*
 * Declares an empty final class with no members or behavior.
 */
package com.norvovik.client;

public final class Placeholder {
}
