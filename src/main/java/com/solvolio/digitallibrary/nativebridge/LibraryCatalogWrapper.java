package com.solvolio.digitallibrary.nativebridge;

import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.utility.UsedByNative;

/**
 * Hands the library catalog to native code, which calls back into it.
 */
@UsedByNative
public final class LibraryCatalogWrapper {
  @UsedByNative
  private final ILibraryCatalog m_libraryCatalog;

  public LibraryCatalogWrapper(ILibraryCatalog libraryCatalog) {
    m_libraryCatalog = libraryCatalog;
  }
}
