/*
 * Declares an empty class with no fields or methods.
 */
package com.renrirex.sgrydt.bean;

public class MenuBean {
}
