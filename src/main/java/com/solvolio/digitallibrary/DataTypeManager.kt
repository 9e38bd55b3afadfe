package com.solvolio.digitallibrary

import com.solvolio.datatypes.DataTypeUtility
import com.solvolio.datatypes.IDataTypeManager

/**
 * The app's data type manager: it shares the one set of data types that DataTypeUtility keeps, so
 * references loaded through either compare alike.
 */
class DataTypeManager : IDataTypeManager by DataTypeUtility.getDataTypeManagerInstance()
