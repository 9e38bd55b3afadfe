/*
 * Style of inserted text; Normal is the only choice.
 */
package com.solvolio.digitallibrary.visualmarkup;

public enum TextInsertResourceMarkupStyle {
  Normal
}
