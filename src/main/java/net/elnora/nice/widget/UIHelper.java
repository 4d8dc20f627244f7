/*
 * Declares an empty class with no fields or methods.
 */
package net.elnora.nice.widget;

public class UIHelper {

}
