package com.solvolio.digitallibrary.visualmarkup;

/**
 * A piece of visual markup applied to resource text; m_nativeMarkup is its handle in the engine (0 = none).
 */
public class ResourceMarkup {
  protected long m_nativeMarkup;
}
