package com.solvolio.digitallibrary;

/**
 * The publisher's restrictions on copying, printing and watermarking a resource.
 */
public final class DrmRestrictions {
    private static final DrmRestrictions s_noRestrictions = new DrmRestrictions(
        CopyRestriction.NONE, ImageCopyRestriction.NONE, PrintRestriction.NONE, WatermarkRestriction.NONE);

    private final CopyRestriction m_copyRestriction;
    private final ImageCopyRestriction m_imageCopyRestriction;
    private final PrintRestriction m_printRestriction;
    private final WatermarkRestriction m_watermarkRestriction;

    public DrmRestrictions(CopyRestriction copyRestriction,
                           ImageCopyRestriction imageCopyRestriction,
                           PrintRestriction printRestriction,
                           WatermarkRestriction watermarkRestriction) {
        m_copyRestriction = copyRestriction;
        m_imageCopyRestriction = imageCopyRestriction;
        m_printRestriction = printRestriction;
        m_watermarkRestriction = watermarkRestriction;
    }

    public static DrmRestrictions getNoRestrictions() {
        return s_noRestrictions;
    }

    public boolean canCopyAllText() {
        return m_copyRestriction == CopyRestriction.NONE;
    }
}
