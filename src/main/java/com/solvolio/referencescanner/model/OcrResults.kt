package com.solvolio.referencescanner.model

import org.json.JSONObject

/**
 * One reference the OCR service found in a photo: {"reference": {"raw", "display"}, "contents":
 * {"resourceId", "richTextXml"}} ("contents" is optional: the passage's text in a resource).
 */
class OcrResults(
    val referenceScannerReference: Reference,
    val referenceScannerContents: Contents?
) {
    class Reference(val raw: String, val display: String)

    class Contents(val resourceId: String?, val richTextXml: String?)

    companion object {
        /**
         * Null when the entry has no reference with a raw form.
         */
        @JvmStatic
        fun createOcrResults(json: JSONObject): OcrResults? {
            val reference = json.optJSONObject("reference") ?: return null
            val raw = reference.optString("raw").takeIf { it.isNotEmpty() } ?: return null
            val display = reference.optString("display").takeIf { it.isNotEmpty() } ?: raw
            val contents = json.optJSONObject("contents")?.let {
                Contents(it.optString("resourceId").takeIf { id -> id.isNotEmpty() }, it.optString("richTextXml").takeIf { xml -> xml.isNotEmpty() })
            }
            return OcrResults(Reference(raw, display), contents)
        }
    }
}
