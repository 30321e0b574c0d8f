/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.garrorio.android.events;

public class MessageReceive {
}
