/*
 * Holds one passage's data type reference, title and nullable body, all reassignable.
 */
package com.solvolio.commonlogos.passagelists.model

import com.solvolio.datatypes.IDataTypeReference

data class PassageData(
    var dataType: IDataTypeReference,
    var title: String,
    var body: String?
)
