// Stand-in for the native resource patcher of LogosCoreJniLibrary (Robolectric shadow): a patch applied
// without an old file is a whole sample resource file (StandInEngine.patch).
package com.solvolio.enginestandin;

import com.solvolio.digitallibrary.LogosCoreJniLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LogosCoreJniLibrary.class)
public class ShadowLogosCoreJniLibrary {
  @Implementation
  protected boolean patchResource(String oldFilePath, String patchFilePath, String targetFilePath) {
    return StandInEngine.patch(oldFilePath, patchFilePath, targetFilePath);
  }
}
