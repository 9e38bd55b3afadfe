package com.solvolio.commonlogos.guides.textcomparison3.model

/**
 * SAME: text as in the base Bible; VARIANT: text that differs; BASE: base text this Bible leaves out.
 */
enum class CompareRunType {
    SAME,
    VARIANT,
    BASE
}
