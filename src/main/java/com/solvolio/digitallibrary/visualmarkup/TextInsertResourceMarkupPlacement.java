package com.solvolio.digitallibrary.visualmarkup;

/** Whether inserted text goes before or after the marked range. */
public enum TextInsertResourceMarkupPlacement {
  Before,
  After
}
