package com.solvolio.digitallibrary.nativebridge;

import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.JavaOpenResourceHelper;
import com.solvolio.digitallibrary.web.LibraryService;
import com.solvolio.utility.UsedByNative;

/**
 * Hands native code what it opens resources with (the open-resource helper, the data type manager, the library
 * catalog and the library web service), which it calls back into.
 */
@UsedByNative
public final class ResourceManagerWrapper {
  @UsedByNative
  private final JavaOpenResourceHelper m_openResourceHelper;
  @UsedByNative
  private final IDataTypeManager m_dataTypeManager;
  @UsedByNative
  private final ILibraryCatalog m_libraryCatalog;
  @UsedByNative
  private final LibraryService m_libraryService;

  public ResourceManagerWrapper(JavaOpenResourceHelper openResourceHelper, IDataTypeManager dataTypeManager,
                                ILibraryCatalog libraryCatalog, LibraryService libraryService) {
    m_openResourceHelper = openResourceHelper;
    m_dataTypeManager = dataTypeManager;
    m_libraryCatalog = libraryCatalog;
    m_libraryService = libraryService;
  }
}
