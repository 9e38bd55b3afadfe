package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

/**
 * Entry points of the native resource engine that belong to no one resource.
 */
@UsedByNative
public final class LogosCoreJniLibrary {
  private static final LogosCoreJniLibrary s_instance = new LogosCoreJniLibrary();

  private LogosCoreJniLibrary() {
  }

  public static LogosCoreJniLibrary getInstance() {
    return s_instance;
  }

  /**
   * Applies patchFilePath to oldFilePath (null: the patch alone makes the file) and writes the
   * result to targetFilePath. Returns false when the patch could not be applied.
   */
  public native boolean patchResource(String oldFilePath, String patchFilePath, String targetFilePath);
}
