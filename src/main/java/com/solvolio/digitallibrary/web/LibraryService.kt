package com.solvolio.digitallibrary.web

import com.solvolio.utility.net.ServiceBase

/**
 * Client of the library web services, handed to native code (through ResourceManagerWrapper), which makes its
 * requests through the connections this keeps.
 */
class LibraryService : ServiceBase()
