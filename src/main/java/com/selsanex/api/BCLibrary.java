/*
 * A library object that adds nothing to BCObject.
 */
package com.selsanex.api;

public class BCLibrary extends BCObject {
}
