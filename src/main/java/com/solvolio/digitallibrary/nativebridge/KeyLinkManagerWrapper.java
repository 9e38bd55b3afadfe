package com.solvolio.digitallibrary.nativebridge;

import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.digitallibrary.KeyLinkManager;
import com.solvolio.utility.UsedByNative;

/**
 * Hands the key-link manager, and the data type manager its references are loaded with, to native
 * code, which calls back into them.
 */
@UsedByNative
public final class KeyLinkManagerWrapper {
  @UsedByNative
  private final KeyLinkManager m_keyLinkManager;
  @UsedByNative
  private final IDataTypeManager m_dataTypeManager;

  public KeyLinkManagerWrapper(KeyLinkManager keyLinkManager, IDataTypeManager dataTypeManager) {
    m_keyLinkManager = keyLinkManager;
    m_dataTypeManager = dataTypeManager;
  }
}
