/*
 * Declares an empty public class with no fields or methods.
 */
package com.weldario.mark.app.compoment;

public class DiaryFileHelper {
}
