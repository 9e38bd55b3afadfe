package com.solvolio.digitallibrary.visualmarkup;

/** Which formatting inserted text takes. */
public enum TextInsertResourceMarkupFormatInheritance {
  ResourceDefault
}
